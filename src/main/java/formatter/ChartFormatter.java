package formatter;

/**
 * The default formatter of a chart's values.
 */
public class ChartFormatter {
}
