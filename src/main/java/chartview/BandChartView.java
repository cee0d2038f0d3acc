/*
 * Draws LineChartView's bars, then overlays the condition values as dots joined in order; series()
 * adds them to the scale so they fit, and y() grows them with the animation. The data set must be
 * a BandDataSet, or the casts throw.
 */
package chartview;

import android.content.Context;
import android.graphics.Canvas;

import chartdata.BandDataSet;
import chartdata.LineChartConfig;

/**
 * A band chart: the entries as LineChartView draws them, with a line through their condition
 * values.
 */
public class BandChartView extends LineChartView {

    public BandChartView(Context context, LineChartConfig config) {
        super(context, config);
    }

    @Override
    protected float[][] series() {
        return new float[][]{config.dataSet.max, config.dataSet.min, ((BandDataSet) config.dataSet).condition};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] condition = ((BandDataSet) config.dataSet).condition;
        // A quarter of the text size, so 12 sp text gives 3 sp dots.
        float radius = paint.getTextSize() / 4;
        for (int i = 0; i < condition.length; i++) {
            canvas.drawCircle(x(i), y(condition[i]), radius, paint);
            if (i > 0) {
                canvas.drawLine(x(i - 1), y(condition[i - 1]), x(i), y(condition[i]), paint);
            }
        }
    }
}
