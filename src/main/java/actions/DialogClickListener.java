/*
 * Handles a dialog button click. For kind 1 it reads the File from task.first and the Context from
 * task.second, then asks the system to view the file with a MIME type guessed from its extension.
 * Every other kind only dismisses the dialog.
 */
package actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.browser2.TaskRunnable;

// The saved-file dialog's buttons: kind 1 opens the file, kind 0 closes the dialog.
public class DialogClickListener implements DialogInterface.OnClickListener {
    public final TaskRunnable task;
    public final int kind;

    public DialogClickListener(TaskRunnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            // task.first must hold a File and task.second a Context, or these casts throw.
            File file = (File) task.first;
            Context context = (Context) task.second;
            Uri uri = Uri.fromFile(file);
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // An unknown extension gives a null type, so the intent is sent with the URI alone.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type));
        } else {
            dialog.dismiss();
        }
    }
}
