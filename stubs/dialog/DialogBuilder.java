// Stand-in for the outside alert-dialog builder: builds a real AlertDialog from its params.
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {
    public final DialogParams params = new DialogParams();
    private DialogInterface.OnClickListener secondaryListener;

    public DialogBuilder(Context context) {
        params.context = context;
    }

    public void setSecondaryListener(DialogInterface.OnClickListener listener) {
        secondaryListener = listener;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(android.R.string.cancel, secondaryListener)
                .create();
    }
}
