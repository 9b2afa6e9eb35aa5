/*
 * An AppCompatEditText that loads its typeface from the assets fonts folder, using the file named
 * by the first attribute of the com_mes_CustomTextView styleable. It can also keep an enclosing
 * scrolling parent from taking its touch gestures, so the text field scrolls on its own.
 */
package com.LORVETRO.YOtm2.UI.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.LORVETRO.YOtm2.R;

public class CustomEditText extends AppCompatEditText {

    //**********************************************************************************************************************************************
    //************************************************************************* Constructors *********************************************************
    //**********************************************************************************************************************************************
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomEditText(Context context) {
        super(context);
        // With no attributes, the default typeface is kept.
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_mes_CustomTextView);
            // Index 0 is the first attribute declared in the styleable; the value is null when the
            // layout does not set it.
            String fontName = a.getString(0);
            if (fontName != null) {
                Typeface typeface;
                // createFromAsset throws a RuntimeException when the file is not in assets, so a
                // wrong name fails when the view is inflated.
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(typeface);
            }
            // The TypedArray must be recycled after obtainStyledAttributes so it can be reused; it
            // must not be read afterwards.
            a.recycle();
        }
    }

    public void setTouchScrollingEnabled(boolean enabled) {
        if (enabled) {
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keep the parent from intercepting touch events while this view is touched.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // release the parent once the finger is lifted
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    // Masking removes the pointer index bits from the action. The parent is
                    // released only on ACTION_UP, and every other event leaves it blocked.
                    if (action == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Returning false lets the EditText handle the event too, so cursor placement
                    // and its own scrolling still work.
                    return false;
                }
            });
        } else {
            // This removes any touch listener on the view, not just the one set above.
            this.setOnTouchListener(null);
        }
    }
}
