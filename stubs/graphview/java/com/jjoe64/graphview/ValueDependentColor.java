package com.jjoe64.graphview;

import com.jjoe64.graphview.series.DataPointInterface;

/** Stand-in for GraphView's ValueDependentColor: gives the colour of one data point's bar. */
public interface ValueDependentColor<T extends DataPointInterface> {
    int get(T data);
}
