package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for BlurView 1.6: only the members this app calls. It blurs nothing: while visible it
 * covers its area with a translucent tint, drawn under its own children.
 */
public class BlurView extends FrameLayout {
    private static final int TINT = 0x99000000;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The real view samples rootView; the stand-in only hands back the settings facade. */
    public BlurViewFacade setupWith(ViewGroup rootView) {
        return new BlurViewFacade();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(TINT);
        super.dispatchDraw(canvas);
    }
}
