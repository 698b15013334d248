// Stand-in for the outside alert-dialog builder's parameters.
package dialog;

import android.content.Context;
import android.content.DialogInterface;

public class DialogParams {
    public Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
}
