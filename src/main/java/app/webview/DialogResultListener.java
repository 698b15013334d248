/*
 * Settles a pending X5 JsResult from its dialog's button. Only the parity of kind decides the
 * outcome: even kinds confirm and odd kinds cancel. The which argument is ignored.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** Answers an X5 web view's JS dialog: kinds 0 and 2 confirm, 1 and 3 cancel. */
public final class DialogResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public DialogResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind % 2 == 0) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
