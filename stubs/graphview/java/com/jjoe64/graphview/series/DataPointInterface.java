package com.jjoe64.graphview.series;

/** Stand-in for GraphView's DataPointInterface, with the modified build's position. */
public interface DataPointInterface {
    double getX();

    double getY();

    /** The index of the item the point stands for, or -1 for a point made without one. */
    int getPosition();
}
