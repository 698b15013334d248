// Stand-in for appcompat's SearchView; O is its own focus change listener.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener O;

    public SearchView(Context context) {
        super(context);
    }
}
