package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for BlurView's settings facade: only the members this app calls. The stand-in draws no
 * blur, so the settings are accepted and each setter returns the facade for chaining.
 */
public class BlurViewFacade {
    BlurViewFacade() {
    }

    public BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable) {
        return this;
    }

    public BlurViewFacade setBlurAlgorithm(RenderScriptBlur algorithm) {
        return this;
    }

    public BlurViewFacade setBlurRadius(float radius) {
        return this;
    }

    public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
        return this;
    }

    public BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }
}
