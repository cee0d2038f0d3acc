package animation;

/**
 * A chart's animation: its kind and its duration in milliseconds.
 */
public class ChartAnimation {

    private final int type;
    private final int duration;

    /**
     * Both values are kept as given and neither is checked.
     */
    public ChartAnimation(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }
}
