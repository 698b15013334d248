// Stand-in for the library's menu item made from a context and a title.
package i;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

public class a_2 extends ActionMenuItem {
    public a_2(Context context, CharSequence title) {
        super(context, 0, 0, 0, 0, title);
    }
}
