package util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.melnerex.heartar.R;

/**
 * Loads the settings every screen and the service read (sound, flash) and paints the screens in
 * the theme's colours.
 */
public class ActivityStyler {

    /**
     * Both stay at these defaults until applyTheme first runs.
     */
    private static boolean soundEnabled = true;
    private static boolean flashEnabled = true;

    /**
     * Reloads the sound and flash settings of res/xml/preferences.xml (both on by default); given
     * an Activity, also sets the app's theme, so it must come before setContentView.
     */
    public static void applyTheme(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        soundEnabled = settings.getBoolean("sound", true);
        flashEnabled = settings.getBoolean("flash", true);
        if (context instanceof Activity) {
            // Only an Activity gets its theme set here; a service context only reloads the
            // settings.
            context.setTheme(R.style.AppTheme);
        }
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static boolean isFlashEnabled() {
        return flashEnabled;
    }

    /**
     * The theme's colours: index 0 the screen and graph background, 1 the bars, 5 the charts.
     * The caller recycles it or leaves it to the collector.
     */
    public static TypedArray getThemeColors(Resources resources) {
        return resources.obtainTypedArray(R.array.theme_colors);
    }

    public static void styleScreen(View screen) {
        // Falls back to 0, transparent, when index 0 is not a colour.
        screen.setBackgroundColor(getThemeColors(screen.getResources()).getColor(0, 0));
    }

    public static void styleToolbar(Toolbar toolbar) {
        // Index 1 is the bar colour.
        toolbar.setBackgroundColor(getThemeColors(toolbar.getResources()).getColor(1, 0));
    }
}
