/*
 * Stand-in for the part of support-v4 (not served here) that GraphView calls: hands on to
 * the platform.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
