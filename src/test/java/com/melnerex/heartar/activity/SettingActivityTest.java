/*
 * Opens SettingActivity the way the home screen does and checks its preferences by clicking rows
 * of its list. After the first two, a later heart-rate measure neither changes the torch nor
 * beeps. The third asks before deleting every stored measure, and the up button's parent is the
 * home screen.
 */
package com.melnerex.heartar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.app.NavUtils;

import com.melnerex.heartar.Phone;
import com.melnerex.heartar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The first started activity is taken off the queue, so the next one read is the intent that
     * the settings item starts.
     */
    private static SettingActivity openFromHomeMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the onboarding
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void clickPreference(SettingActivity settings, int position) {
        ListView list = settings.findViewById(android.R.id.list);
        // The list item is clicked at its position, then the looper is idled so the click's work
        // runs.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void soundAndFlashOffLeaveBeepAndTorchAlone() {
        SettingActivity settings = openFromHomeMenu();
        clickPreference(settings, 0);
        clickPreference(settings, 1);

        Phone.addBackCamera();
        HeartBeatActivity activity = Robolectric.buildActivity(HeartBeatActivity.class).setup().get();
        Phone.addTorch(activity.camera);
        // The flash mode is read once the torch is listed, before start, and must be the same
        // after start and after stop.
        String flash = activity.camera.getParameters().getFlashMode();
        activity.findViewById(R.id.startmain).performClick();
        Phone.feed(activity.camera, 4000, 800);
        assertEquals(flash, activity.camera.getParameters().getFlashMode());
        // No rate sound was played, though 4 s of 75 beats a minute was fed.
        assertFalse(shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool")).wasResourcePlayed(R.raw.sound_rate));
        activity.findViewById(R.id.startmain).performClick();
        assertEquals(flash, activity.camera.getParameters().getFlashMode());
        activity.finish();
    }

    @Test
    public void deleteAnsweredYesRemovesEveryMeasureAndNoKeepsThem() {
        // Two measures, from yesterday and from today, to delete.
        Phone.store(1, 70, false, "");
        Phone.store(0, 80, false, "");
        SettingActivity settings = openFromHomeMenu();

        // The third row opens a confirmation: the negative button keeps both rows, and the
        // positive one then removes them all.
        clickPreference(settings, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Phone.rows().size());

        clickPreference(settings, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), Phone.rows());
    }

    @Test
    public void upReturnsHome() {
        SettingActivity settings = openFromHomeMenu();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // Robolectric leaves navigateUpTo to a system it has not: the parent it goes up to is checked.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
    }
}
