/*
 * Passes each X5 web view download start to the event bus as a TaskRunnable of kind 8 that carries
 * only this listener and the URL; the user agent, content disposition, MIME type and length are
 * dropped.
 */
package dialog;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser.EventBus;
import app.browser2.TaskRunnable;
import client.home.scan.WebHostActivity;

/** Download listener of the X5 web view. */
public final class ObjectPool implements DownloadListener {
    public final WebHostActivity owner;

    public ObjectPool(WebHostActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        EventBus.getInstance().post(new TaskRunnable(this, 8, url));
    }
}
