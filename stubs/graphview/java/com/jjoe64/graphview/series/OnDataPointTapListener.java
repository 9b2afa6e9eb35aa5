package com.jjoe64.graphview.series;

/** Stand-in for GraphView's OnDataPointTapListener: called with the series and its tapped point. */
public interface OnDataPointTapListener {
    void onTap(Series series, DataPointInterface dataPoint);
}
