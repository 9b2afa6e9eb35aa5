package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.jjoe64.graphview.GraphView;

/** Stand-in for GraphView's Series: its tap listener, and the drawing and taps GraphView passes. */
public interface Series<E extends DataPointInterface> {
    void setOnDataPointTapListener(OnDataPointTapListener listener);

    void draw(GraphView graph, Canvas canvas, RectF area);

    void onTap(float x, float y);
}
