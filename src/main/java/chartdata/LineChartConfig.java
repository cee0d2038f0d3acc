package chartdata;

/**
 * The configuration of a band chart, whose data set is a BandDataSet.
 */
public class LineChartConfig extends BarChartConfig {

    /**
     * BandChartView casts the data set to BandDataSet, so any other set throws there.
     */
    public LineChartConfig(String[] labels) {
        super(labels);
    }
}
