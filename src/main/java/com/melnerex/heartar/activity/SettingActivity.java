/*
 * Hosts the app's preference screen: a themed toolbar with up navigation, plus a framework
 * PreferenceFragment that builds its entries from R.xml.preferences. The fragment goes through the
 * platform fragment manager rather than the support one, because PreferenceFragment is a platform
 * fragment.
 */
package com.melnerex.heartar.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.melnerex.heartar.R;

import util.ActivityStyler;

/**
 * Settings Activity
 *
 * Shows the application preferences.
 */
public class SettingActivity extends AppCompatActivity {

    public SettingActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before the layout is inflated for the views to pick it up.
        ActivityStyler.applyTheme(this);

        setContentView(R.layout.activity_settings);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // The toolbar is styled after it becomes the support action bar, and the up arrow is
        // enabled below once the bar is available.
        ActivityStyler.styleToolbar(toolbar);

        // Attach the preference fragment to Layout
        getFragmentManager().beginTransaction().replace(R.id.preferences, new SettingsFragment()).commit();

        // Enable up navigation in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes to the parent activity declared for this screen.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the preferences layout from XML
     */
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Only calls the superclass; no extra setup happens here.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Builds the preference hierarchy from XML; PreferenceFragment saves the changed
            // values to the default shared preferences.
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
