/*
 * Walks PermissionsActivity's pager of permission pages under Robolectric. grant plays the user:
 * it clicks a page's grant button, checks that the requested permission is the one the page is
 * for, grants it in the shadow application, hands the result to the page's fragment and idles the
 * main looper.
 */
package com.melnerex.heartar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melnerex.heartar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import adapter.PermissionPagerAdapter;
import heartrate.camera.PageOffsetAware;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /** Taps the page's grant button and answers the system's dialog with a grant. */
    private static void grant(PermissionsActivity activity, int page) {
        // The fragment is taken from the adapter's own list, by page index.
        PageOffsetAware fragment = (PageOffsetAware) ((PermissionPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter()).fragments.get(page);
        fragment.getView().findViewById(R.id.permission_grant).performClick();
        String permission = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        assertEquals(fragment.getPermission(), permission);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The system's answer is delivered to the fragment by hand, with request code 1.
        fragment.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageEachMissingPermissionUntilDone() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Button next = activity.findViewById(R.id.btnNextFinish);
        PermissionPagerAdapter pages = (PermissionPagerAdapter) pager.getAdapter();
        // With nothing granted there are two pages, the camera's first, and the next button is
        // hidden.
        assertEquals(2, pages.getCount());
        assertEquals(activity.getString(R.string.permission_explanation_camera_new),
                ((TextView) pages.fragments.get(0).getView().findViewById(R.id.permission_explanation)).getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());

        grant(activity, 0);
        // Granting the camera moves the pager to the second page.
        assertEquals(1, pager.getCurrentItem());
        // A second of the looper lets the slide finish, and computeScroll applies its last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the frame the phone draws once the page has slid in
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ((PageOffsetAware) pages.fragments.get(1)).getPermission());
        // The page left behind has faded out with the pager.
        assertEquals(0f, pages.fragments.get(0).getView().getAlpha(), 0);
        assertEquals(activity.getString(R.string.next), next.getText().toString());

        // Once the last permission is granted, the pager is hidden behind the well-done view and
        // the button turns to done, which finishes the screen.
        grant(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wellDone).getVisibility());
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals(activity.getString(R.string.done), next.getText().toString());
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextGoesToTheFirstMissingPermission() {
        // With the camera already granted, next is shown from the start and goes straight to the
        // storage page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        Button next = activity.findViewById(R.id.btnNextFinish);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
