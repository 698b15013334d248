package app.browser.scan.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/** The main screen's X5 web view. */
public class BrowserWebView extends WebView {
    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
