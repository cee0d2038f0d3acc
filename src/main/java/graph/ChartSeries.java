package graph;

/**
 * A named series of values in one colour, for ChartView.
 */
public class ChartSeries {

    private final String name;
    private final int color;
    private final float[] values;

    /**
     * Keeps all three as given, unchecked and uncopied.
     */
    public ChartSeries(String name, int color, float[] values) {
        this.name = name;
        this.color = color;
        this.values = values;
    }
}
