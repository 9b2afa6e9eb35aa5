package com.jjoe64.graphview.helper;

import com.jjoe64.graphview.GraphView;

/**
 * Stand-in for GraphView's StaticLabelsFormatter: only the members this app calls. Its horizontal
 * labels replace the numbers under the x axis, spread evenly from the viewport's min to max x.
 */
public class StaticLabelsFormatter {
    private String[] horizontalLabels;

    public StaticLabelsFormatter(GraphView graph) {
    }

    public void setHorizontalLabels(String[] labels) {
        horizontalLabels = labels;
    }

    public String[] getHorizontalLabels() {
        return horizontalLabels;
    }
}
