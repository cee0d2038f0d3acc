package util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media scanner about a new file, so that galleries show it; the scanner's connection
 * is closed once the scan is done.
 */
public class MediaScanNotifier {

    public MediaScanNotifier(Context context, File file) {
        // A null MIME type lets the scanner infer it from the extension. With a null callback,
        // nothing hears when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
