/*
 * Walks the user through each required permission, one pager page per permission key, until all
 * are granted. The key list comes from the saved state when the activity is recreated, or from
 * RequiredPermissions on first start, and the activity, the pager adapter and the grant checks all
 * share it. A local "PERMISSION_GRANTED_BROADCAST" refreshes the UI and jumps to the first key
 * still missing. The next button jumps the same way, or closes the activity once nothing is
 * missing. onResume appends newly required keys, and onSaveInstanceState keeps the list across
 * recreation.
 */
package com.melnerex.heartar.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.melnerex.heartar.R;

import adapter.PermissionPagerAdapter;
import heartrate.camera.PageOffsetAware;
import permission.PermissionChecker;
import permission.PermissionMapper;
import util.RequiredPermissions;

import java.util.ArrayList;

/**
 * Shows fragments of all required permissions
 */
public class PermissionsActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private Button nextButton;
    private ImageView wellDoneImage;
    private PermissionPagerAdapter pagerAdapter;
    /**
     * Ordered permission keys; a key's index is its pager page, so entries are only appended,
     * never removed or reordered.
     */
    private ArrayList<String> necessaryPermissions; // array containing the requested permissions

    /**
     * Receive broadcasts when a permission is granted
     */
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh the button and completion view first, then move to the earliest page still
            // missing; when every key is granted, the pager stays where it is.
            updateUi();
            Integer firstMissingPermission = findFirstMissingPermission();
            if (firstMissingPermission != null) {
                viewPager.setCurrentItem(firstMissingPermission);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissions); // Set permission layout

        // Restoring the saved list keeps page indices the same as before recreation instead of
        // rebuilding them from the current requirements.
        necessaryPermissions = savedInstanceState != null ? savedInstanceState.getStringArrayList("KEY_NECESSARY_PERMISSIONS") : new ArrayList<>(RequiredPermissions.getRequiredPermissions(this));

        // Views must be looked up before setupViewPager, which uses viewPager and nextButton.
        initViews();

        setupViewPager();

        // Registered after the pager exists because onReceive moves the pager; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, new IntentFilter("PERMISSION_GRANTED_BROADCAST"));
    }

    /**
     * Initialises view
     */
    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.btnNextFinish);
        wellDoneImage = findViewById(R.id.wellDone);
    }

    /**
     * Updates visibility of next/done button
     */
    private void updateNextButtonVisibility() {
        int currentItem = viewPager.getCurrentItem();
        // The current item indexes necessaryPermissions directly, so the pager's page count has to
        // match the list's size.
        boolean isCurrentPermissionGranted = isPermissionGranted(necessaryPermissions.get(currentItem));
        // Hidden but still taking layout space until the current page's permission is granted, so
        // the user cannot skip an ungranted page.
        nextButton.setVisibility(isCurrentPermissionGranted ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Find the first permission that has not yet been accepted by the user
     *
     * @return the integer of the first non accepted permission
     */
    @TargetApi(Build.VERSION_CODES.M)
    private Integer findFirstMissingPermission() {
        for (int i = 0; i < necessaryPermissions.size(); i++) {
            String permission = necessaryPermissions.get(i);

            // The overlay key is checked through Settings.canDrawOverlays rather than the runtime
            // permission checker; below API 23 it never counts as missing.
            if (permission.equals("PERMISSION_OVERLAY")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    return i;
                }
            } else {
                // Other keys are translated by PermissionMapper before PermissionChecker checks
                // them.
                if (!PermissionChecker.isGranted(this, PermissionMapper.map(permission))) {
                    return i;
                }
            }
        }
        // Null means every key is granted; callers treat it as "done".
        return null;
    }

    /**
     * Check if permission is granted
     *
     * @param permission the permission key
     * @return true if the permission is granted
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isPermissionGranted(String permission) {
        if (permission.equals("PERMISSION_OVERLAY")) {
            // Below API 23 the first operand is true, so overlay counts as granted there and
            // canDrawOverlays, which those systems lack, is not called.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getApplicationContext());
        } else {
            // Same split as findFirstMissingPermission, applied to a single key.
            return PermissionChecker.isGranted(this , PermissionMapper.map(permission));
        }
    }

    /**
     * Setting up viewpager
     */
    private void setupViewPager (){
        nextButton.setOnClickListener(this);

        pagerAdapter = new PermissionPagerAdapter(necessaryPermissions, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Let the fragments know about the page offset so that they can animate accordingly
                if (pagerAdapter.fragments.get(position - 1) instanceof PageOffsetAware) {
                    ((PageOffsetAware) pagerAdapter.fragments.get(position - 1)).setPageOffset(offset);
                }
                // The neighbouring pages get offset and the current page gets 1 - offset; for
                // example, an offset of 0.25 sends 0.75 to the current page and 0.25 to its
                // neighbours.
                if (pagerAdapter.fragments.get(position + 1) instanceof PageOffsetAware) {
                    ((PageOffsetAware) pagerAdapter.fragments.get(position + 1)).setPageOffset(offset);
                }
                if (pagerAdapter.fragments.get(position) instanceof PageOffsetAware) {
                    ((PageOffsetAware) pagerAdapter.fragments.get(position)).setPageOffset(1f - offset);
                }
            }

            @Override public void onPageSelected(int i) {}

            @Override
            public void onPageScrollStateChanged(int i) {
                // Runs on every scroll state change, so the button text and visibility follow
                // whichever page the pager settles on.
                updateUi();
            }
        });

        // Reverse drawing order is off; the transformer runs for each page as it is laid out
        // during a scroll.
        viewPager.setPageTransformer(false, (page, offset) -> PermissionsActivity.resetLayerType(page, offset));
    }

    private static void resetLayerType(View page, float offset) {
        // Sets each page back to LAYER_TYPE_NONE.
        page.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    private void updateUi() {
        // Once nothing is missing, the pager is hidden and the completion image is shown; the
        // button then reads done.
        if (findFirstMissingPermission() == null) {
            viewPager.setVisibility(View.INVISIBLE);
            wellDoneImage.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.done);
        } else {
            nextButton.setText(R.string.next);
        }
        // Visibility is applied after the text, for both outcomes.
        updateNextButtonVisibility();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            Integer firstMissingPermission = findFirstMissingPermission();
            if (firstMissingPermission == null) {
                // Only reached when the button is pressed with no missing key left.
                finish(); // All permissions are granted, close
            } else {
                viewPager.setCurrentItem(firstMissingPermission);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /** update the fragments */
        boolean didAddFragments = false;
        // Required keys can change while the activity is in the background; contains() prevents
        // duplicates, and new keys are appended after existing ones so earlier pages keep their
        // indices.
        for (String permission : RequiredPermissions.getRequiredPermissions(this)) {
            if (!necessaryPermissions.contains(permission)) {
                necessaryPermissions.add(permission);
                didAddFragments = true;
            }
        }
        if (didAddFragments) {
            // The adapter is refreshed only when pages were added.
            pagerAdapter.refresh();
        }

        // Re-evaluated on every resume, since grants made in system settings produce no broadcast
        // here.
        updateUi();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate under the same key.
        outState.putStringArrayList("KEY_NECESSARY_PERMISSIONS", necessaryPermissions);
        super.onSaveInstanceState(outState);
    }
}
