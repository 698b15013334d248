package app.core.scan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The main screen's system web view. */
public class BrowserWebView extends WebView {
    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
