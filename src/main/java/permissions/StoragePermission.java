/*
 * Describes the external storage permission in the same way, returning its icon, permission name
 * and explanation resource through the same three overrides.
 */
package permissions;

import android.Manifest;

import com.melnerex.heartar.R;

import heartrate.camera.PageOffsetAware;

public class StoragePermission extends PageOffsetAware {
    @Override
    public int getIcon() {
        return R.drawable.storage_icon;
    }

    @Override
    public String getPermission() {
        // Only write access is named here, and no separate read permission is returned.
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    @Override
    public int getExplanation() {
        return R.string.permission_explanation_storage;
    }
}
