/*
 * Builds a pulse chart's settings: six frame sizes, a maximum and a step, the labels and series,
 * plus an animation, a formatter and an animated flag set afterwards.
 */
package graph;

import java.util.ArrayList;

import animation.ChartAnimation;
import formatter.ChartFormatter;

/**
 * The settings of a pulse chart as StatisticsActivity.setupPulseGraph builds them; it keeps what
 * it is given, and nothing shows it.
 */
public class ChartView {

    private final int[] frame;
    private final int max;
    private final int step;
    private final String[] labels;
    private final ArrayList<ChartSeries> series;
    /**
     * These three stay null or false until their setters run.
     */
    private ChartAnimation animation;
    private ChartFormatter formatter;
    private boolean animated;

    public ChartView(int width, int height, int spacing, int paddingLeft, int paddingTop, int paddingBottom,
                     int max, int step, String[] labels, ArrayList<ChartSeries> series) {
        // Packed in the constructor's order, so frame[0] is the width and frame[3] the left
        // padding.
        this.frame = new int[]{width, height, spacing, paddingLeft, paddingTop, paddingBottom};
        this.max = max;
        this.step = step;
        this.labels = labels;
        this.series = series;
    }

    public void setAnimation(ChartAnimation animation) {
        this.animation = animation;
    }

    public void setFormatter(ChartFormatter formatter) {
        this.formatter = formatter;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
