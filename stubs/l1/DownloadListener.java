// Stand-in for the outside downloader's listener; called on the main thread.
package l1;

import java.io.File;

public interface DownloadListener {
    void onProgress(long done, long total);

    void onComplete(File file);

    void onError(String message);
}
