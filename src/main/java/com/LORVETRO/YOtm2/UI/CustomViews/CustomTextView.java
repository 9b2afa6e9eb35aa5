/*
 * An AppCompatTextView whose typeface is read from the first attribute of the
 * com_mes_CustomTextView styleable and loaded from the assets fonts folder; CustomTextViewLink
 * builds on it.
 */
package com.LORVETRO.YOtm2.UI.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.LORVETRO.YOtm2.R;

public class CustomTextView extends AppCompatTextView {

    //**********************************************************************************************************************************************
    //************************************************************************* Constructors *********************************************************
    //**********************************************************************************************************************************************
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_mes_CustomTextView);
            // The value is null when the layout gives no font name, which leaves the default
            // typeface.
            String fontName = a.getString(0);
            if (fontName != null) {
                Typeface typeface;
                // The name is used as a file path under fonts, so it must include the file
                // extension. A missing file makes createFromAsset throw during inflation.
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(typeface);
            }
            // This releases the TypedArray back to its pool, and it must not be read afterwards.
            a.recycle();
        }
    }
}
