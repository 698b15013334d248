package app.webview;

import android.content.DialogInterface;

/** Agrees to a page's geolocation request by closing the prompt. */
public final class PromptConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ChromeClient client;

    public PromptConfirmListener(int kind, ChromeClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
