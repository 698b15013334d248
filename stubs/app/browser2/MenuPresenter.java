// Stand-in for the library's menu presenter that TaskRunnable kind 0 opens the overflow of.
package app.browser2;

import android.view.View;

import menu.OptionsMenu;

public class MenuPresenter {
    public OptionsMenu menu;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Object pendingOpen;
}
