package com.jjoe64.graphview.series;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.ValueDependentColor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GraphView's BarGraphSeries (the modified build this app calls): only the members
 * this app calls. Draws one bar per point from the x axis up to its value, coloured by the
 * ValueDependentColor, with the value on top of points that have a position, and tells the tap
 * listener which bar was tapped.
 */
public class BarGraphSeries<E extends DataPointInterface> implements Series<E> {
    private static final long ANIMATION_MS = 333;
    private static final int DEFAULT_COLOR = 0xff0077cc;

    private final E[] data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RectF> barRects = new ArrayList<>();
    private final List<E> barPoints = new ArrayList<>();
    private ValueDependentColor<E> valueDependentColor;
    private OnDataPointTapListener tapListener;
    private Integer valuesOnTopColor;
    private int spacing;
    private double dataWidth;
    private boolean animated;
    private long animationStart = -1;

    /** Takes the activity and screen size as the modified build did; bars fit the view. */
    public BarGraphSeries(E[] data, Activity activity, int widthPixels, int heightPixels) {
        this.data = data;
    }

    public void setValueDependentColor(ValueDependentColor<E> color) {
        valueDependentColor = color;
    }

    /** Gap between bars, in percent of a bar's slot. */
    public void setSpacing(int percent) {
        spacing = percent;
    }

    /** Width of a bar's slot in x units; by default the smallest gap between x values. */
    public void setDataWidth(double width) {
        dataWidth = width;
    }

    public void setValuesOnTopColor(int color) {
        valuesOnTopColor = color;
    }

    /** Bars grow from the axis when first drawn. */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public void setOnDataPointTapListener(OnDataPointTapListener listener) {
        tapListener = listener;
    }

    public double getSlotWidth() {
        if (dataWidth > 0) {
            return dataWidth;
        }
        double gap = Double.MAX_VALUE;
        for (int i = 1; i < data.length; i++) {
            gap = Math.min(gap, Math.abs(data[i].getX() - data[i - 1].getX()));
        }
        return gap == Double.MAX_VALUE || gap == 0 ? 1 : gap;
    }

    @Override
    public void draw(GraphView graph, Canvas canvas, RectF area) {
        float progress = 1;
        if (animated) {
            long now = SystemClock.uptimeMillis();
            if (animationStart < 0) {
                animationStart = now;
            }
            progress = Math.min(1f, (now - animationStart) / (float) ANIMATION_MS);
            if (progress < 1) {
                graph.postInvalidateOnAnimation();
            }
        }
        float slotPx = graph.xToPx(getSlotWidth()) - graph.xToPx(0);
        float halfBar = slotPx * (100 - spacing) / 200f;
        float base = clamp(graph.yToPx(0), area.top, area.bottom);
        GridLabelRenderer labels = graph.getGridLabelRenderer();
        paint.setTextSize(labels.getTextSize());
        barRects.clear();
        barPoints.clear();
        paint.setTextAlign(Paint.Align.CENTER);
        for (E point : data) {
            float cx = graph.xToPx(point.getX());
            float full = clamp(graph.yToPx(point.getY()), area.top, area.bottom);
            float top = base + (full - base) * progress;
            RectF rect = new RectF(cx - halfBar, Math.min(top, base), cx + halfBar,
                    Math.max(top, base));
            paint.setColor(valueDependentColor != null
                    ? valueDependentColor.get(point) : DEFAULT_COLOR);
            canvas.drawRect(rect, paint);
            barRects.add(rect);
            barPoints.add(point);
            if (valuesOnTopColor != null && point.getPosition() >= 0) {
                paint.setColor(valuesOnTopColor);
                canvas.drawText(GridLabelRenderer.format(point.getY()), cx,
                        rect.top - labels.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public void onTap(float x, float y) {
        OnDataPointTapListener listener = tapListener;
        for (int i = 0; listener != null && i < barRects.size(); i++) {
            if (barRects.get(i).contains(x, y)) {
                listener.onTap(this, barPoints.get(i));
                return;
            }
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
