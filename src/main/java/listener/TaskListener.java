/*
 * The owner's source must be a WebHostActivity, or both callbacks throw ClassCastException.
 */
package listener;

import java.io.File;

import app.browser.BrowserHelper;
import app.browser2.ActionClickListener;
import app.browser2.TaskRunnable;
import client.home.scan.WebHostActivity;
import l1.DownloadListener;

// Hears the download panel's download: resets the buttons and shows the saved file, or the error.
public class TaskListener implements DownloadListener {
    public final ActionClickListener owner;

    public TaskListener(ActionClickListener owner) {
        this.owner = owner;
    }

    /**
     * Progress is ignored, so the panel shows no progress while the bytes arrive.
     */
    @Override
    public void onProgress(long done, long total) {
    }

    @Override
    public void onComplete(File file) {
        WebHostActivity activity = (WebHostActivity) owner.source;
        // The buttons are reset before the saved file goes to the UI thread, so start is enabled
        // again as soon as the download completes.
        activity.startButton.setEnabled(true);
        activity.stopButton.setEnabled(false);
        // A TaskRunnable of kind 12 carries the file and the screen to the UI thread.
        activity.runOnUiThread(new TaskRunnable(file, 12, activity));
    }

    @Override
    public void onError(String message) {
        BrowserHelper.showToast((WebHostActivity) owner.source, message);
    }
}
