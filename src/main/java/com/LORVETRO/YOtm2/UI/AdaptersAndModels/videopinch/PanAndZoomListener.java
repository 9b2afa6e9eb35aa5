/*
 * Lets the user pan and pinch-zoom a video shown in a TextureView by rebuilding the view's
 * transform matrix on move events. The constructor reads the view's laid-out size and the fitted
 * video size once, so it must run after layout. onTouch hands each event to performMovement, which
 * tracks pointer counts. On move events it computes the deltas, clamps the offset and applies the
 * matrix, in that order. Scale and centre offset are the only state carried between events.
 */
package com.LORVETRO.YOtm2.UI.AdaptersAndModels.videopinch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragVideoDecorator;

public class PanAndZoomListener implements View.OnTouchListener {
    /**
     * Fitted video size at scale 1; currentWidth and currentHeight are these values times scale.
     */
    private final float initialWidth;
    private final float initialHeight;
    private float currentWidth;
    private float currentHeight;
    /**
     * Laid-out size of the TextureView, read once; it is 0 if the view has not been measured yet.
     */
    private final float parentWidth;
    private final float parentHeight;
    private float minCenterPositionX;
    private float minCenterPositionY;
    private float maxCenterPositionX;
    private float maxCenterPositionY;
    private float pointersAveragePositionX;
    private float pointersAveragePositionY;
    private Float lastPointersAveragePositionX;
    private Float lastPointersAveragePositionY;
    /**
     * Distance between the two pointers of the latest two-finger move; the previous value is kept
     * so that their ratio gives the zoom step.
     */
    private float pointersAverageDistances;
    private float lastPointersAverageDistances;
    /**
     * Accumulated zoom and pan offset; each move rebuilds the matrix from these values.
     */
    private float scale = 1;
    private float scalePositionX = 0;
    private float scalePositionY = 0;
    private float centerPositionX = 0;
    private float centerPositionY = 0;
    private float deltaScale = 1;
    private float deltaX = 0;
    private float deltaY = 0;
    private TextureView textureView;
    private int pointerCount = 0;
    private int lastPointerCount = 0;

    private String TAG = "PanAndZoomListener";

    public PanAndZoomListener(TextureView textureView){
        this.textureView = textureView;

        this.parentWidth = textureView.getWidth();
        this.parentHeight = textureView.getHeight();
        // getVideoSize returns the fitted size as [width, height].
        float[] size = FragVideoDecorator.getVideoSize(parentWidth, parentHeight);
        this.initialWidth = size[0];
        this.initialHeight = size[1];
        this.currentWidth = initialWidth;
        this.currentHeight = initialHeight;

        FBLog.i(TAG, "initialWidth: " + initialWidth);
        FBLog.i(TAG, "parentWidth: " + parentWidth);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        resetVariables();
        performMovement(event);
        // Every event is consumed; performClick on release keeps click handling and accessibility notified.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return true;
    }
    private void resetVariables() {

    }

    private void performMovement(MotionEvent event) {
        pointerCount = event.getPointerCount();
        for (int pointer = 0; pointer < pointerCount; pointer++){
            FBLog.d(TAG, String.format("pointerPosition[%d]: (%.1f, %.1f)", pointer, event.getX(pointer), event.getY(pointer)));
        }
        // Forces a mismatch on the first move after a finger is added. After ACTION_UP both counts
        // are 0, so the next gesture's first move raises pointerCount from 1 to 2.
        // calculateDeltaPosition stores that 2 as lastPointerCount and reads the real count 1, so
        // no delta is taken against the previous gesture's stale average. A second finger likewise
        // skips the first two-finger move, whose saved distance would be 0 or old.
        if (event.getPointerCount() > lastPointerCount){
            pointerCount++;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                FBLog.d(TAG, "ACTION_DOWN");
                break;
            }
            case MotionEvent.ACTION_UP:{
                FBLog.d(TAG, "ACTION_UP");
                pointerCount = 0;
                lastPointerCount = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                performPanMovement(event);
                break;
            }
        }
    }

    private void performPanMovement(MotionEvent event) {
        // Order matters: the deltas come from the pointers, the clamp uses the updated scale, and
        // then the matrix is applied.
        calculateDeltaPosition(event);
        calculatePositionBoundaries();
        calculatePositionCenter();
        changePositionAndZoom(scale, scale, centerPositionX, centerPositionY, scalePositionX, scalePositionY);
    }

    private void performZoomAndPanMovement() {
    }

    /**
     * Order matters: base fit, then translate, then scale. postScale after the translation scales
     * the offset too. Scaling is always about the view centre.
     */
    private void changePositionAndZoom(float scaleX, float scaleY, float centerPositionX, float centerPositionY, float scalePositionX, float scalePositionY) {
        // Rebuilt from the base each time so that transforms never compound.
        Matrix matrix = getBaseMatrix();
        matrix.postTranslate(centerPositionX, centerPositionY);
        matrix.postScale(scaleX, scaleY, scalePositionX + parentWidth / 2, scalePositionY + parentHeight / 2);
        FBLog.i(TAG, "centerPositionX: "+centerPositionX);
        FBLog.i(TAG, "centerPositionY: "+centerPositionY);
        textureView.setTransform(matrix);
    }

    private void calculateDeltaPosition(MotionEvent event) {
        lastPointersAveragePositionX = pointersAveragePositionX;
        lastPointersAveragePositionY = pointersAveragePositionY;
        lastPointerCount = pointerCount;
        pointerCount = event.getPointerCount();
        float newPositionX = 0;
        float newPositionY = 0;
        for (int pointer = 0; pointer < pointerCount; pointer++){
            newPositionX += event.getX(pointer);
            newPositionY += event.getY(pointer);
        }
        pointersAveragePositionX = newPositionX / pointerCount;
        pointersAveragePositionY = newPositionY / pointerCount;
        // Distance is measured only with exactly two pointers; with three or more fingers the zoom
        // stays at 1.
        if (pointerCount == 2){
            lastPointersAverageDistances = pointersAverageDistances;
            double distanceX = event.getX(1) - event.getX(0);
            double distanceY = event.getY(1) - event.getY(0);
            pointersAverageDistances = (float)Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
        }
        // Zeroed first, so an event whose pointer count changed neither moves nor zooms. Fingers
        // going from 200 px to 220 px apart give a deltaScale of 1.1.
        deltaX = 0;
        deltaY = 0;
        deltaScale = 1;
        if (pointerCount == lastPointerCount) {
            deltaX = pointersAveragePositionX - lastPointersAveragePositionX;
            deltaY = pointersAveragePositionY - lastPointersAveragePositionY;
            if (pointerCount == 2){
                deltaScale = pointersAverageDistances / lastPointersAverageDistances;
            }
        }
    }

    private void calculatePositionBoundaries() {
        minCenterPositionX = (parentWidth - currentWidth) / 2.0f;
        minCenterPositionY = (parentHeight - currentHeight) / 2.0f;
        maxCenterPositionX = -minCenterPositionX;
        maxCenterPositionY = -minCenterPositionY;
    }

    private void calculatePositionCenter() {
        //Zoom
        scale *= deltaScale;
        // The clamp below uses this size, so it must be updated before the offset is bounded.
        currentWidth = initialWidth * scale;
        currentHeight = initialHeight * scale;

        //Center
        centerPositionX += deltaX;
        centerPositionY += deltaY;
        // The offset is scaled with the picture, so its screen bound is divided by the scale.
        float boundX = Math.abs(parentWidth - currentWidth) / 2.0f / scale;
        float boundY = Math.abs(parentHeight - currentHeight) / 2.0f / scale;
        // Parent 1000 px, video 1000 px, scale 2: the picture is 2000 px, and boundX 250 becomes
        // 500 px on screen, exactly the overflow on each side. A picture narrower than the parent
        // keeps a positive bound through abs and slides within the gap: 800 px at scale 1 moves up
        // to 100 px each way.
        centerPositionX = Math.max(-boundX, Math.min(boundX, centerPositionX));
        centerPositionY = Math.max(-boundY, Math.min(boundY, centerPositionY));

        //Scale Position
        scalePositionX = 0;
        scalePositionY = 0;
    }

    private Matrix getBaseMatrix() {
        float centerX = parentWidth / 2.0f;
        float centerY = parentHeight / 2.0f;
        Matrix matrix1 = new Matrix();

        // By default the content fills the view's bounds. Rotating that rectangle 90° about the
        // centre makes it parentHeight wide and parentWidth tall, and the scale factors bring it
        // to initialWidth by initialHeight. For a 1080×1920 view the rotated content spans 1920 px
        // across and is scaled by initialWidth/1920.
        matrix1.postRotate(90, centerX, centerY);
        matrix1.postScale(initialWidth / parentHeight, initialHeight / parentWidth, centerX, centerY);
        return matrix1;
    }
}
