/*
 * Describes the camera permission by overriding three PageOffsetAware methods, returning its icon
 * drawable, its Android permission name and its explanation string resource ID.
 */
package permissions;

import android.Manifest;

import com.melnerex.heartar.R;

import heartrate.camera.PageOffsetAware;

public class CameraPermission extends PageOffsetAware {
    @Override
    public int getIcon() {
        return R.drawable.camera_icon;
    }

    @Override
    public String getPermission() {
        // The value is the Android Manifest permission name as a string, not a resource ID.
        return Manifest.permission.CAMERA;
    }

    @Override
    public int getExplanation() {
        return R.string.permission_explanation_camera_new;
    }
}
