package media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class MediaScanner {
    /** Image loading mode of the web views; 0 loads images. */
    public static int blockImages = 0;

    private MediaScanner() {
    }

    /** Tells the media store of a saved file. */
    public static void isLegacy(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
