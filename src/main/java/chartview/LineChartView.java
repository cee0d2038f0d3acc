package chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import chartdata.BarChartConfig;
import chartdata.BarDataSet;

/**
 * Draws a data set over its labels in the set's colour, each entry from its min to its max, with
 * grid lines and value labels when the configuration asks for them, growing in over the
 * configured duration.
 */
public class LineChartView extends View {

    protected final BarChartConfig config;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means not yet drawn; the first onDraw starts the clock.
     */
    private long startTime = -1;
    private float low;
    private float high;
    private float top;
    private float bottom;
    private float progress;

    public LineChartView(Context context, BarChartConfig config) {
        super(context);
        this.config = config;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The series the vertical scale must fit, along with 0 and 1.
     */
    protected float[][] series() {
        return new float[][]{config.dataSet.max, config.dataSet.min};
    }

    /**
     * The height of a value, grown in by the animation's progress.
     */
    protected float y(float value) {
        // e.g. low 0, high 100, top 30, bottom 270, value 50, progress 1 gives 270 - 0.5 * 240 =
        // 150. At progress 0 every value sits on bottom.
        return bottom - (value - low) / (high - low) * (bottom - top) * progress;
    }

    /**
     * The middle of entry i.
     */
    protected float x(int i) {
        // e.g. width 600 with 3 labels puts entry 1 at 600 * 1.5 / 3 = 300.
        return getWidth() * (i + 0.5f) / config.labels.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        // e.g. a duration of 1000 ms, 250 ms after the first frame, gives 0.25.
        progress = config.animationDuration > 0 ? Math.min(1f, (now - startTime) / (float) config.animationDuration) : 1f;
        // Starting from 0 and 1 keeps the baseline in view and high - low at least 1, so y never
        // divides by zero.
        low = 0;
        high = 1;
        for (float[] values : series()) {
            for (float value : values) {
                low = Math.min(low, value);
                high = Math.max(high, value);
            }
        }
        float text = paint.getTextSize();
        // The space above holds the set's name and the value labels; the space below holds the
        // bottom labels.
        top = 2.5f * text;
        bottom = getHeight() - 1.5f * text;

        BarDataSet set = config.dataSet;
        paint.setColor(set.color);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(set.name, 0, text, paint);
        if (config.showGrid) {
            // 80 of 255 fades the grid lines; full alpha is restored before the bars.
            paint.setAlpha(80);
            for (int i = 0; i <= 4; i++) {
                float gridY = top + (bottom - top) * i / 4;
                canvas.drawLine(0, gridY, getWidth(), gridY, paint);
            }
            paint.setAlpha(255);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // Each bar is 60 % of its slot, e.g. 60 px wide in a 100 px slot.
        float half = 0.3f * getWidth() / config.labels.length;
        float labelsEnd = 0;
        for (int i = 0; i < config.labels.length; i++) {
            float x = x(i);
            float maxY = y(set.max[i]);
            // A height of at least a quarter of the text keeps an entry with min equal to max
            // visible.
            canvas.drawRect(x - half, maxY, x + half, Math.max(y(set.min[i]), maxY + text / 4), paint);
            if (config.showValues) {
                canvas.drawText(String.valueOf(Math.round(set.max[i])), x, maxY - text / 4, paint);
            }
            // A label that would overlap the one before is left out.
            float labelHalf = paint.measureText(config.labels[i]) / 2;
            if (x - labelHalf >= labelsEnd) {
                canvas.drawText(config.labels[i], x, getHeight() - text / 2, paint);
                labelsEnd = x + labelHalf;
            }
        }
        // Keeps asking for frames until the growth is complete.
        if (progress < 1f) {
            postInvalidateOnAnimation();
        }
    }
}
