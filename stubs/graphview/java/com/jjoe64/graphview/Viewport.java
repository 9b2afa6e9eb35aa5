package com.jjoe64.graphview;

/**
 * Stand-in for GraphView's Viewport: only the members this app calls. The bounds set here are the
 * ones drawn; the stand-in neither scrolls nor computes bounds from the data.
 */
public class Viewport {
    double minX = 0, maxX = 1, minY = 0, maxY = 1;

    public void setScrollable(boolean scrollable) {
    }

    public void setXAxisBoundsManual(boolean manual) {
    }

    public void setYAxisBoundsManual(boolean manual) {
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }
}
