package permission;

import android.Manifest;

import util.RequiredPermissions;

public class PermissionMapper {

    /**
     * @return the Android permission of a key of RequiredPermissions, null for any other key
     */
    public static String map(String key) {
        // Switching on a null key throws NullPointerException.
        switch (key) {
            case RequiredPermissions.CAMERA:
                return Manifest.permission.CAMERA;
            case RequiredPermissions.STORAGE:
                // The storage key maps to the write permission.
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return null;
        }
    }
}
