// Stand-in for the library's options menu.
package menu;

public class OptionsMenu {
    public MenuCallback callback;
}
