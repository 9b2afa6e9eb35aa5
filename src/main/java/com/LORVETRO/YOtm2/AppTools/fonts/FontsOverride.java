package com.LORVETRO.YOtm2.AppTools.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static typefaces (e.g. DEFAULT, MONOSPACE) with a font from the assets,
 * so views that use that typeface show the app's font.
 */
public final class FontsOverride {

    private static final String TAG = "FontsOverride";

    /**
     * A missing asset or a field that cannot be replaced is only logged, and the system font stays.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, typeface);
        } catch (Exception e) {
            FBLog.e(TAG, "Could not replace " + staticTypefaceFieldName + " with " + fontAssetName + ": " + e);
        }
    }
}
