package com.melnerex.heartar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnerex.heartar.R;
import com.melnerex.heartar.service.HeartARService;

import permission.PermissionChecker;
import permission.PermissionMapper;
import util.ActivityStyler;
import util.RequiredPermissions;

/**
 * The launcher: shows the home screen (HomeFragment, which handles the menu's settings item) and
 * opens the permissions onboarding while a required permission is missing.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The check runs on every creation, rotation included.
        super.onCreate(savedInstanceState);

        ActivityStyler.applyTheme(this);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ActivityStyler.styleToolbar(toolbar);

        // The first missing permission opens the onboarding; break keeps it to a single start.
        for (String permission : RequiredPermissions.getRequiredPermissions(this)) {
            if (!PermissionChecker.isGranted(this, PermissionMapper.map(permission))) {
                // The onboarding opens on top, and this screen stays beneath it.
                startActivity(new Intent(this, PermissionsActivity.class));
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Stops the background measure, so that the measure screen can have the camera.
     */
    public void prepareHeartBeat() {
        // Stopping a service that is not running does nothing.
        stopService(new Intent(this, HeartARService.class));
    }
}
