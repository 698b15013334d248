// Stand-in for the library's options menu callback.
package menu;

public interface MenuCallback {
    void onMenuModeChange(OptionsMenu menu);
}
