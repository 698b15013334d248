/*
 * Receives the pick from the X5 web view's long-press image menu. It dismisses the dialog and
 * passes the item index and the hit result's extra string to
 * ImageLongPressMenuChoiceListener.choose, so both web view kinds share one action table.
 */
package app.browser;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import client.home.scan.WebHostActivity;

/** The X5 image menu's choice: save, open here, open in another app, share. */
public final class ImageLongPressChoiceListener implements DialogInterface.OnClickListener {
    public final ImageLongPressListener owner;
    public final WebView.HitTestResult result;

    public ImageLongPressChoiceListener(ImageLongPressListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // owner.activity must be a WebHostActivity, or this cast throws.
        ImageLongPressMenuChoiceListener.choose((WebHostActivity) owner.activity, which, result.getExtra());
    }
}
