/*
 * A ScrollView that reports each scroll change to one optional listener and can animate to a
 * position over a given time. onScrollChanged lets the platform update first, then hands the new
 * and old offsets to the listener. timedScrollTo drives scrollX and scrollY with animators, so
 * every animation frame also passes through onScrollChanged and reaches the listener.
 */
package com.LORVETRO.YOtm2.UI.CustomViews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    //********************************************************************************************************************************************
    //************************************************************************* Interfaces *******************************************************
    //********************************************************************************************************************************************
    public interface ScrollViewListener {
        /**
         * Receives the view that scrolled, the new position x, y and the previous position oldx,
         * oldy, all in pixels.
         */
        void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    //********************************************************************************************************************************************
    //*************************************************************************** Variables ******************************************************
    //********************************************************************************************************************************************
    private ScrollViewListener scrollViewListener = null;

    //********************************************************************************************************************************************
    //********************************************************************** Constructor *********************************************************
    //********************************************************************************************************************************************
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        // Only one listener is kept: a new call replaces it, and null stops the reports.
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    //********************************************************************************************************************************************
    //************************************************************************* OTHER Functions **************************************************
    //********************************************************************************************************************************************
    public void timedScrollTo(int x, int y, int milliSeconds) {
        try {
            // ObjectAnimator sets these properties through setScrollX and setScrollY. Both
            // animators start together with the same duration and the default
            // accelerate-decelerate interpolator, so the X and Y motion finish at the same moment.
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofInt(this, "scrollX", x);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofInt(this, "scrollY", y);
            // A negative duration makes setDuration throw IllegalArgumentException, which lands in
            // the catch below. For example, timedScrollTo(0, 500, -1) becomes a plain smooth
            // scroll to 0, 500.
            objectAnimatorX.setDuration(milliSeconds);
            objectAnimatorY.setDuration(milliSeconds);
            objectAnimatorX.start();
            objectAnimatorY.start();
        } catch (Exception ex) {
            // The fallback is the platform's smooth scroll, which uses its own duration instead of
            // milliSeconds.
            smoothScrollTo(x, y);
        }
    }
}
