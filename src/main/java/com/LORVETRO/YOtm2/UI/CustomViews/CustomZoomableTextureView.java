package com.LORVETRO.YOtm2.UI.CustomViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragVideoDecorator;

/**
 * A TextureView the user can pinch-zoom (1x to MAX_SCALE) and pan. The zoom is applied on top of a
 * base matrix that places the video (setMatrix); the picture is kept from leaving gaps at the edges
 * it covers, and a picture smaller than the view is kept inside it.
 */
public class CustomZoomableTextureView extends TextureView {

    private static final float MAX_SCALE = 4f;

    private Matrix baseMatrix;
    private final Matrix zoomMatrix = new Matrix();
    private boolean isRotated = false;
    private float scale = 1f;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;

    public CustomZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                zoomMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                applyTransform();
                return true;
            }
        });
    }

    /**
     * Until setMatrix is called, a rotated view zooms from the default 90° fit of
     * FragVideoDecorator.
     */
    public void setIsRotated(boolean isRotated) {
        this.isRotated = isRotated;
    }

    /**
     * Sets the base matrix (the caller applies it with setTransform) and drops any zoom and pan.
     */
    public void setMatrix(Matrix matrix) {
        baseMatrix = new Matrix(matrix);
        zoomMatrix.reset();
        scale = 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // Pans by the move of the pointers' average; a lifting pointer is left out of it.
        int action = event.getActionMasked();
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == lifted) continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        x /= count;
        y /= count;
        if (action == MotionEvent.ACTION_MOVE) {
            zoomMatrix.postTranslate(x - lastX, y - lastY);
            applyTransform();
        } else if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void applyTransform() {
        Matrix matrix = new Matrix(getBaseMatrix());
        matrix.postConcat(zoomMatrix);
        RectF picture = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(picture);
        float dx = edgeCorrection(picture.left, picture.right, getWidth());
        float dy = edgeCorrection(picture.top, picture.bottom, getHeight());
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setTransform(matrix);
    }

    /**
     * The shift that keeps a picture larger than the view covering it, or a smaller one inside it.
     */
    private static float edgeCorrection(float start, float end, float size) {
        boolean covers = end - start >= size;
        if (covers ? start > 0 : start < 0) return -start;
        if (covers ? end < size : end > size) return size - end;
        return 0;
    }

    private Matrix getBaseMatrix() {
        if (baseMatrix != null) return baseMatrix;
        Matrix matrix = new Matrix();
        if (isRotated) {
            float width = getWidth();
            float height = getHeight();
            float[] size = FragVideoDecorator.getVideoSize(width, height);
            matrix.postRotate(90, width / 2f, height / 2f);
            matrix.postScale(size[0] / height, size[1] / width, width / 2f, height / 2f);
        }
        return matrix;
    }
}
