package com.LORVETRO.YOtm2.UI.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.style.ImageSpan;

/**
 * AppCompatImageSpan is an {@link ImageSpan} that draws centre-aligned images itself on
 * platforms older than Android Q (API 29).
 */
public class AppCompatImageSpan extends ImageSpan {
    public AppCompatImageSpan(Bitmap b) {
        super(b);
    }

    public AppCompatImageSpan(Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public AppCompatImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public AppCompatImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public AppCompatImageSpan(Drawable d) {
        super(d);
    }

    public AppCompatImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public AppCompatImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public AppCompatImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public AppCompatImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public AppCompatImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public AppCompatImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public AppCompatImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    // Override draw to centre the image prior to platform Q (2 is the ALIGN_CENTER value).
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // From API 29 the platform ImageSpan centres ALIGN_CENTER itself, so super draws it there.
        if (mVerticalAlignment == 2 && Build.VERSION.SDK_INT < 29) {
            // save and restore keep the translation from shifting whatever is drawn on the canvas
            // after this span.
            canvas.save();
            // This is the line top plus half the line height minus half the drawable height. For
            // example, with top 0, bottom 60 and a drawable 20 high, the result is 30 - 10 = 20.
            int transY = top + (bottom - top) / 2 - (getDrawable().copyBounds().height() / 2);
            canvas.translate(x, transY);
            getDrawable().draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
