// Stand-in for the library's menu item holder that ActionClickListener kind 1 reads.
package app.browser2;

import android.view.View;
import android.view.Window;

public class b4 {
    public View a;
    public CharSequence h;
    public Window.Callback k;
    public boolean l;
}
