package chartdata;

/**
 * What a chart view draws: the labels along its bottom, one data set over them, and how.
 */
public class BarChartConfig {

    public final String[] labels;
    /**
     * Zero or less draws the chart whole at once.
     */
    public long animationDuration;
    public boolean showValues;
    public boolean showGrid;
    public BarDataSet dataSet;

    /**
     * The number of labels is the number of entries. The views index max and min by label, so each
     * needs at least labels.length values.
     */
    public BarChartConfig(String[] labels) {
        this.labels = labels;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setShowValues(boolean showValues) {
        this.showValues = showValues;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setDataSet(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }
}
