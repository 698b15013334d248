/*
 * Handles the system web view's long-press image menu. onClick dismisses the dialog and forwards
 * the item index, with the hit result's extra string, to choose. The X5 listener in this package
 * calls choose as well.
 */
package app.browser;

import android.content.DialogInterface;
import android.webkit.WebView;

import app.browser2.TaskRunnable;
import client.home.scan.WebHostActivity;

/** The system web view's image menu choice: save, open here, open in another app, share. */
public final class ImageLongPressMenuChoiceListener implements DialogInterface.OnClickListener {
    public final ImageLongPressMenu owner;
    public final WebView.HitTestResult result;

    public ImageLongPressMenuChoiceListener(ImageLongPressMenu owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        choose((WebHostActivity) owner.activity, which, result.getExtra());
    }

    /**
     * Maps the menu index to an action: 0 passes the URL to BrowserHelper.setupControls, 1 loads
     * it through TaskRunnable kind 7, 2 hands it to another app, and any other index opens a share
     * chooser.
     */
    static void choose(WebHostActivity activity, int which, String url) {
        switch (which) {
            case 0:
                BrowserHelper.setupControls(activity, url);
                return;
            case 1:
                // run() is called directly rather than posted, so the task executes before choose
                // returns.
                new TaskRunnable(activity, 7, url).run();
                return;
            case 2:
                activity.openUrlInBrowser(activity, url);
                return;
            default:
                WebHostActivity.openShareChooser(activity, url);
        }
    }
}
