package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GraphView (com.jjoe64.graphview, the modified build this app calls): only the
 * members this app calls. Draws the grid and labels, then its series scaled to the viewport, and
 * passes a tap to the series.
 */
public class GraphView extends View {
    private final List<Series<?>> series = new ArrayList<>();
    private final GridLabelRenderer gridLabelRenderer;
    private final Viewport viewport = new Viewport();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    /** Half a bar slot, in x units, kept free at both ends so the outer bars fit. */
    private double xPad;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridLabelRenderer = new GridLabelRenderer(this);
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public void addSeries(Series<?> s) {
        series.add(s);
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public float xToPx(double x) {
        double range = viewport.maxX - viewport.minX + 2 * xPad;
        return area.left + (float) ((x - viewport.minX + xPad) / range * area.width());
    }

    public float yToPx(double y) {
        double range = viewport.maxY - viewport.minY;
        return area.bottom - (float) ((y - viewport.minY) / range * area.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = gridLabelRenderer.textSize;
        paint.setTextSize(text);
        float left = getPaddingLeft();
        if (gridLabelRenderer.verticalLabelsVisible) {
            left += paint.measureText(GridLabelRenderer.format(viewport.maxY)) + text / 2;
        }
        // Room above for values drawn on top of the bars, below for the horizontal labels.
        area.set(left, getPaddingTop() + text * 1.5f, getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - text * 1.5f);
        xPad = 0;
        for (Series<?> s : series) {
            if (s instanceof BarGraphSeries) {
                xPad = Math.max(xPad, ((BarGraphSeries<?>) s).getSlotWidth() / 2);
            }
        }
        gridLabelRenderer.draw(canvas, area, paint);
        for (Series<?> s : series) {
            s.draw(this, canvas, area);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Series<?> s : new ArrayList<>(series)) {
                s.onTap(event.getX(), event.getY());
            }
        }
        return true;
    }
}
