/*
 * Runs when a progress animation ends. It reads the owner's progress field
 * (WebViewController.progress for kind 0, WebViewSetup.loadState otherwise). Only if that value
 * reached 100 does it hide the bar and reset the field to 0.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides the progress bar once its animation has reached 100: kind 0 for WebViewController, 1 for WebViewSetup. */
public final class ProgressEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public ProgressEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 0) {
            WebViewController controller = (WebViewController) target;
            // An animation that ends short of 100, such as the 0 to 95 run started on a link
            // click, leaves the bar showing.
            if (controller.progress == 100) {
                // After the reset, a later end event without a fresh 100 hides nothing.
                controller.progress = 0;
                controller.progressBar.setVisibility(View.GONE);
            }
        } else {
            WebViewSetup setup = (WebViewSetup) target;
            if (setup.loadState == 100) {
                setup.loadState = 0;
                setup.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
