/*
 * Holds an x, y pair and an item position, which is -1 when none is given.
 */
package com.jjoe64.graphview.series;

/** Stand-in for GraphView's DataPoint, with the modified build's position. */
public class DataPoint implements DataPointInterface {
    private final double x;
    private final double y;
    private final int position;

    public DataPoint(double x, double y) {
        this(x, y, -1);
    }

    public DataPoint(double x, double y, int position) {
        this.x = x;
        this.y = y;
        this.position = position;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public int getPosition() {
        return position;
    }
}
