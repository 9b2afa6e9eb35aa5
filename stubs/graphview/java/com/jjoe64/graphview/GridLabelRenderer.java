package com.jjoe64.graphview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.jjoe64.graphview.helper.StaticLabelsFormatter;

/**
 * Stand-in for GraphView's GridLabelRenderer: only the members this app calls. Draws the grid
 * lines and the labels of the x and y axes; text size and colours are also used for the values
 * drawn on top of bars.
 */
public class GridLabelRenderer {
    /** Only the style this app uses; with none set, no grid lines are drawn. */
    public enum GridStyle { HORIZONTAL }

    private final GraphView graph;
    float textSize;
    private int labelsColor = Color.BLACK;
    private int gridColor = Color.LTGRAY;
    /**
     * gridStyle starts as null, unlike GraphView, whose default style draws both horizontal and
     * vertical grid lines.
     */
    private GridStyle gridStyle;
    boolean verticalLabelsVisible = true;
    private int numHorizontalLabels = 5;
    private int numVerticalLabels = 5;
    private StaticLabelsFormatter labelFormatter;

    GridLabelRenderer(GraphView graph) {
        this.graph = graph;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                graph.getResources().getDisplayMetrics());
    }

    /** The stand-in tells empty slots apart by their data, so the count needs no more. */
    public void setNumberOfNotEmptyColumns(int count) {
    }

    public void setTextSize(int unit, float size) {
        textSize = TypedValue.applyDimension(unit, size, graph.getResources().getDisplayMetrics());
    }

    public void setHorizontalLabelsColor(int color) {
        labelsColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setGridStyle(GridStyle style) {
        gridStyle = style;
    }

    public void setVerticalLabelsVisible(boolean visible) {
        verticalLabelsVisible = visible;
    }

    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = count;
    }

    public void setNumVerticalLabels(int count) {
        numVerticalLabels = count;
    }

    /**
     * Takes only a StaticLabelsFormatter and uses only its horizontal labels, where GraphView
     * accepts any LabelFormatter and its StaticLabelsFormatter can also set the vertical labels.
     */
    public void setLabelFormatter(StaticLabelsFormatter formatter) {
        labelFormatter = formatter;
    }

    public float getTextSize() {
        return textSize;
    }

    public static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    void draw(Canvas canvas, RectF area, Paint paint) {
        Viewport vp = graph.getViewport();
        paint.setTextAlign(Paint.Align.CENTER);
        String[] labels = labelFormatter == null ? null : labelFormatter.getHorizontalLabels();
        int n = labels != null ? labels.length : numHorizontalLabels;
        for (int i = 0; i < n; i++) {
            double x = n == 1 ? vp.minX : vp.minX + i * (vp.maxX - vp.minX) / (n - 1);
            String label = labels != null ? labels[i] : format(x);
            paint.setColor(labelsColor);
            if (label != null) {
                canvas.drawText(label, graph.xToPx(x), area.bottom + textSize * 1.2f, paint);
            }
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < numVerticalLabels; i++) {
            double y = numVerticalLabels == 1 ? vp.minY
                    : vp.minY + i * (vp.maxY - vp.minY) / (numVerticalLabels - 1);
            float py = graph.yToPx(y);
            if (gridStyle == GridStyle.HORIZONTAL) {
                paint.setColor(gridColor);
                canvas.drawLine(area.left, py, area.right, py, paint);
            }
            if (verticalLabelsVisible) {
                paint.setColor(labelsColor);
                canvas.drawText(format(y), area.left - textSize / 4, py + textSize / 3, paint);
            }
        }
    }
}
