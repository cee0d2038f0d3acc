package util;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The keys of the permissions the app needs, in the order the onboarding shows them.
 */
public class RequiredPermissions {

    public static final String CAMERA = "PERMISSION_CAMERA";
    public static final String STORAGE = "PERMISSION_STORAGE";

    public static List<String> getRequiredPermissions(Context context) {
        // The same fixed list for any context; its order sets the page order.
        return Arrays.asList(CAMERA, STORAGE);
    }
}
