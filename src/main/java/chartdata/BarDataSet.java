package chartdata;

/**
 * A named series of entries, each spanning from its min to its max value, drawn in one colour.
 */
public class BarDataSet {

    public final String name;
    public final int color;
    public final float[] max;
    public final float[] min;

    /**
     * The arrays are kept, not copied. max[i] and min[i] belong to entry i.
     */
    public BarDataSet(String name, int color, float[] max, float[] min) {
        this.name = name;
        this.color = color;
        this.max = max;
        this.min = min;
    }
}
