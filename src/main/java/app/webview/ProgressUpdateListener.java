/*
 * Copies each animated value into both the owner's progress field and its progress bar, so
 * ProgressEndListener can read how far the animation got. Kind 0 targets WebViewController and any
 * other kind targets WebViewSetup.
 */
package app.webview;

import android.animation.ValueAnimator;

/** Moves the progress bar with the animation: kind 0 for WebViewController, 1 for WebViewSetup. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ProgressUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does, or this cast
        // throws.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            WebViewController controller = (WebViewController) target;
            controller.progress = value;
            controller.progressBar.setProgress(value);
        } else {
            WebViewSetup setup = (WebViewSetup) target;
            setup.loadState = value;
            setup.progressBar.setProgress(value);
        }
    }
}
