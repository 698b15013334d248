package util;

import app.main.R;
import client.home.scan.WebHostActivity;

public final class WebUtils {
    /** The web views' text zoom in percent. */
    public static int textZoom = 100;

    private WebUtils() {
    }

    /** Colours the main screen's top bar. */
    public static void applyPixel(WebHostActivity activity, int color) {
        activity.findViewById(R.id.top_bar).setBackgroundColor(color);
    }
}
