/*
 * Sleeps DELAY_MS (3 seconds) on its own thread, then posts dismiss to the popup's content view so
 * the popup closes on the UI thread.
 */
package app.webview;

import android.widget.PopupWindow;

/** Closes a popup after a delay. */
public final class PopupAutoHide extends Thread {
    public static final long DELAY_MS = 3000L;

    public final PopupWindow popup;

    public PopupAutoHide(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            // An interrupt during the wait cancels the hide, and the popup stays open.
            return;
        }
        popup.getContentView().post(popup::dismiss);
    }
}
