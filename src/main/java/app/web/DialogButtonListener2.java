/*
 * Wires a MessageDialog's own buttons. A click picks confirmListener for kind 0 and cancelListener
 * otherwise. It calls that listener with the dialog and the matching BUTTON_POSITIVE or
 * BUTTON_NEGATIVE code, then closes the dialog.
 */
package app.web;

import android.content.DialogInterface;
import android.view.View;

/** A MessageDialog button: kind 0 runs the confirm listener, 1 the cancel listener; then closes. */
public final class DialogButtonListener2 implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int kind;

    public DialogButtonListener2(MessageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        DialogInterface.OnClickListener listener = kind == 0 ? dialog.confirmListener : dialog.cancelListener;
        // A null listener is skipped, and the dialog still closes.
        if (listener != null) {
            listener.onClick(dialog, kind == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        dialog.dismiss();
    }
}
