/*
 * Builds a fixed-width, two-button dialog whose texts and button labels come from public fields.
 * These fields must be set before the first show, because onCreate reads them once when it builds
 * the view. The one-argument constructor uses MessageDialogTheme and blocks cancelling, while the
 * themed constructor lets an outside tap or back cancel it. Sizing failures are reported through a
 * separate error alert from showError. show does nothing while the host activity is finishing or
 * destroyed, and dismiss ignores exceptions.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.main.R;

public final class MessageDialog extends Dialog {
    /**
     * These start at 0 and 300, and the constructors replace them with the dialog_width pixel size
     * and WRAP_CONTENT unless sizing throws first.
     */
    public int width = 0;
    public int height = 300;
    public CharSequence message = null;
    public String bodyHtml = null;
    /**
     * secondButtonText labels the confirm button and firstButtonText the cancel button.
     */
    public String secondButtonText = null;
    public String firstButtonText = null;
    public DialogInterface.OnClickListener cancelListener = null;
    public DialogInterface.OnClickListener confirmListener = null;
    public final Context context;

    public MessageDialog(Context context) {
        super(context, R.style.MessageDialogTheme);
        this.context = context;
        try {
            context.getResources();
            Window dialogWindow = getWindow();
            width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
            height = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width;
            lp.height = height;
            dialogWindow.setAttributes(lp);
            // In this variant neither an outside tap nor back closes the dialog.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
            // If sizing throws, width and height keep whatever values they had reached, and an
            // alert shows the exception text.
            showError(context, e.getLocalizedMessage());
        }
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        try {
            context.getResources();
            Window dialogWindow = getWindow();
            width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
            height = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width;
            lp.height = height;
            dialogWindow.setAttributes(lp);
            // In the themed variant, an outside tap or back cancels the dialog.
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception e) {
            showError(context, e.getLocalizedMessage());
        }
    }

    public static void showError(final Context context, String msg) {
        if (context == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.error_title)).setMessage(msg).setIcon(R.drawable.dialog_icon).setPositiveButton(context.getString(R.string.confirm), new DismissListener());
        AlertDialog alertDialog = builder.create();
        // A non-Activity context has no window token, so the alert is given the system alert
        // window type instead.
        if (!(context instanceof Activity)) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public final void dismiss() {
        try {
            // Any exception from closing is ignored, so calling dismiss twice or late does not
            // crash.
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final View view = View.inflate(context, R.layout.message_dialog, null);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final TextView textMessage = view.findViewById(R.id.text_message);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        final TextView textContent = view.findViewById(R.id.text_content);
        // The fields are read only here, so changing them after the view is built does not update
        // it.
        textContent.setText(Html.fromHtml(bodyHtml));
        textMessage.setText(message);
        // Cancel gets 0 and confirm gets 1, and both listeners hold this dialog.
        btnCancel.setOnClickListener(new DialogButtonListener2(this, 0));
        btnConfirm.setOnClickListener(new DialogButtonListener2(this, 1));
        btnCancel.setText(firstButtonText);
        btnConfirm.setText(secondButtonText);
        // The view is sized with the width and height settled in the constructor.
        this.addContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public final void show() {
        // The context must be an Activity, because any other Context fails this cast.
        final Activity host = (Activity) context;
        if (host != null) {
            // Showing is skipped over a finishing or destroyed activity, since adding a window
            // there would fail.
            if (host.isFinishing()) {
                return;
            }
            if (host.isDestroyed()) {
                return;
            }
        }
        super.show();
    }
}
