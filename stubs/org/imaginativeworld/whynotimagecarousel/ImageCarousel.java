/*
 * Stand-in for the image carousel view (the library is not served here): shows the items'
 * images side by side, in list order, in a row that scrolls sideways.
 */
package org.imaginativeworld.whynotimagecarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import carousel.CarouselItem;

public class ImageCarousel extends HorizontalScrollView {

    private final LinearLayout row;

    public ImageCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setData(List<CarouselItem> items) {
        row.removeAllViews();
        for (CarouselItem item : items) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(item.imageDrawable);
            // Captions are not drawn here, unlike the library's carousel.
            image.setContentDescription(item.caption);
            image.setAdjustViewBounds(true);
            row.addView(image, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }
}
