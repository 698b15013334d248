/*
 * Denies a page's geolocation request from the X5 prompt. The click invokes the stored callback
 * for origin with allow false and retain false, so the refusal is not remembered and the page may
 * ask again.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Refuses a page's geolocation request. */
public final class PromptCancelListener implements DialogInterface.OnClickListener {
    public final ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public PromptCancelListener(ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, false, false);
    }
}
