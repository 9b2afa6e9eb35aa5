package com.LORVETRO.YOtm2.UI.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop, scaled to fit the view and centred. A resource that is
 * not a GIF is drawn as a plain drawable.
 */
public class GifImageView extends View {
    private final String TAG = "GifImageView";

    private Movie movie;
    private Drawable drawable;
    private long movieStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageResource(int resId) {
        movie = null;
        drawable = null;
        try (InputStream stream = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(stream);
        } catch (Throwable e) {
            // Movie decodes natively; where it cannot, the drawable below is used.
            FBLog.w(TAG, "Could not decode the GIF: " + e);
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            drawable = getContext().getDrawable(resId);
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    // the image's own size; 0 when there is none
    private int contentWidth() {
        return Math.max(movie != null ? movie.width() : drawable != null ? drawable.getIntrinsicWidth() : 0, 0);
    }

    private int contentHeight() {
        return Math.max(movie != null ? movie.height() : drawable != null ? drawable.getIntrinsicHeight() : 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(contentWidth(), widthMeasureSpec), resolveSize(contentHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = contentWidth();
        int height = contentHeight();
        if (width == 0 || height == 0) {
            // no intrinsic size: a drawable fills the view, nothing else to draw
            if (drawable != null) {
                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(canvas);
            }
            return;
        }

        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        canvas.save();
        canvas.translate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        canvas.scale(scale, scale);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) movieStart = now;
            // a GIF without a duration shows its first frame
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            movie.draw(canvas, 0, 0);
            postInvalidateOnAnimation();
        } else {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        canvas.restore();
    }
}
