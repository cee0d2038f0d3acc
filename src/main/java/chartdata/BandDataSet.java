package chartdata;

/**
 * A band of entries with the health condition value of each, drawn as a line over them.
 */
public class BandDataSet extends BarDataSet {

    public final float[] condition;

    /**
     * Holds one condition value per entry, at the same index as max and min.
     */
    public BandDataSet(String name, int color, float[] max, float[] min, float[] condition) {
        super(name, color, max, min);
        this.condition = condition;
    }
}
