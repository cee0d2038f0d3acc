/*
 * Stand-in for the image carousel's item (the carousel library is not served here): a
 * drawable and its caption.
 */
package carousel;

public class CarouselItem {

    public final int imageDrawable;
    public final String caption;

    public CarouselItem(int imageDrawable, String caption) {
        this.imageDrawable = imageDrawable;
        this.caption = caption;
    }
}
