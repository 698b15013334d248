// Stand-in for the library's overflow menu popup.
package app.browser2;

import android.view.View;

public class OverflowPopup {
    public View anchorView;

    public boolean isShowing() {
        return false;
    }

    public void show(int x, int y, boolean a, boolean b) {
    }
}
