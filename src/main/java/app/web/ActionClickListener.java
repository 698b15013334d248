/*
 * Reacts to the download panel's buttons on WebHostActivity. Kind 1 hides the panel. Any other
 * kind calls stop() on l1.t_2.a and flips the panel buttons so that only Start can be pressed.
 */
package app.web;

import android.view.View;

import client.home.scan.WebHostActivity;

// The download panel's buttons: kind 1 closes the panel, kind 2 stops the running download.
public class ActionClickListener implements View.OnClickListener {
    public final WebHostActivity activity;
    public final int kind;

    public ActionClickListener(WebHostActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            activity.downloadPanel.setVisibility(View.GONE);
        } else {
            l1.t_2.a.stop();
            // Start becomes the only enabled button, ready for a new download.
            activity.startButton.setEnabled(true);
            activity.stopButton.setEnabled(false);
        }
    }
}
