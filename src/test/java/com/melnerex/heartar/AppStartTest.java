/*
 * Starts the app under Robolectric: launch resolves the launcher activity from the manifest and
 * builds MainActivity through setup. The first test checks that the home layout's carousel exists
 * and that the missing permissions open PermissionsActivity, then draws the window to a PNG; the
 * second grants both permissions first and expects nothing started.
 */
package com.melnerex.heartar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melnerex.heartar.activity.MainActivity;
import com.melnerex.heartar.activity.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes screen.draw render real pixels into the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.melnerex.heartar");
        // Null if the manifest declares no launcher activity for the package, which would make the
        // next line throw.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // setup runs create, start, resume and visible, so the window is laid out before the first
        // test measures it.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Starts the app as the phone's launcher does, and saves a picture of the screen to target/start.png. */
    @Test
    public void launcherShowsHomeAndOpensOnboarding() throws Exception {
        MainActivity main = launch();
        assertNotNull(main.findViewById(R.id.carousel));
        assertEquals(PermissionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must exist, or the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void noOnboardingOncePermissionsAreGranted() {
        // The Android permissions PermissionMapper gives for both keys, so every check in
        // MainActivity's loop passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }
}
