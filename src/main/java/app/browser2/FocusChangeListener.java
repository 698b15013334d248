/*
 * Reacts to focus changes for either a SearchView or the WebHostActivity address field, chosen by
 * kind. Kind 0 passes the event on to the SearchView's own listener. Any other kind treats the
 * target as a WebHostActivity and updates its urlInput according to whichever web view is active.
 * Gaining focus clears the field when the page has a URL; losing focus shows the page title, cut
 * to 14 characters, then hides the soft keyboard.
 */
package app.browser2;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;
import app.browser.scan.widget.BrowserWebView;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    /**
     * 0 selects the SearchView branch and every other value selects the WebHostActivity branch;
     * target is cast to match on each focus change.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    public FocusChangeListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
        getTag();
    }

    public static String getTag() {
        return "rkig9ottsr9m9w1ij3theq4j3cwi5qeqpmg";
    }

    // Base64-decodes the text, keeps the part after the marker and unescapes it; returns the input on failure.
    public static String decodeText(String text) {
        String decoded;
        try {
            // Invalid Base64, or a decoded string without the marker, throws, and the catch
            // returns the input unchanged.
            String raw = new String(Base64.decode(text, Base64.DEFAULT));
            getTag();
            noOp("e\u01d6\u010d", "e\u01d6\u010d");
            // The payload is the second segment, between the first and second occurrence of the
            // marker.
            decoded = raw.split("e\u01d6\u010d")[1];
        } catch (Exception e) {
            getTag();
            return text;
        }

        getTag();
        noOp("\\'", "\\'");
        getTag();
        TimeUnit.values();
        // Unescaping runs in the same order as in ActionClickListener: quote, then newline, then
        // literal backslash-r removed.
        decoded = decoded.replace("\\'", "'");
        Collections.emptyList();
        getTag();
        noOp("\\n", "\\n");
        getTag();
        noOp("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        getTag();
        noOp("\\r", "\\r");
        getTag();
        noOp("", "");
        decoded = decoded.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        getTag();
        return decoded;
    }

    public static void noOp(String left, String right) {
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                SearchView searchView = (SearchView) target;
                // The SearchView's field O holds its own focus listener; when it is null the event
                // is dropped, and when set it receives the SearchView rather than the view that
                // changed focus.
                View.OnFocusChangeListener listener = searchView.O;
                if (listener != null) {
                    listener.onFocusChange(searchView, hasFocus);
                }
                getTag();
                return;
            default:
                WebHostActivity activity = (WebHostActivity) target;
                ViewGroup webView = activity.currentWebView;
                // With no current web view, nothing happens for either focus direction.
                if (webView != null) {
                    String title;
                    boolean hasContent;
                    TextView input;
                    if (hasFocus) {
                        // A BrowserWebView means x5WebView is the active view, otherwise
                        // systemWebView; the field is cleared only when that view has a URL, so
                        // without one any typed text is kept.
                        if ((webView instanceof BrowserWebView) ? activity.x5WebView.getUrl() != null : activity.systemWebView.getUrl() != null) {
                            input = activity.urlInput;
                            getTag();
                            noOp("", "");
                            input.setText("");
                        }
                    } else {
                        if ((webView instanceof BrowserWebView)) {
                            title = activity.x5WebView.getTitle();
                        } else {
                            title = activity.systemWebView.getTitle();
                        }
                        if (title != null) {
                            // Titles over 14 characters are shortened: a 20-character title
                            // becomes its first 14 characters plus "...", 17 in all, while a title
                            // of exactly 14 is shown whole and a null title is passed to setText
                            // as is.
                            hasContent = title.length() > 14;
                        } else {
                            hasContent = false;
                        }
                        if (hasContent) {
                            input = activity.urlInput;
                            CharSequence sub = title.subSequence(0, 14);
                            getTag();
                            Thread.currentThread();
                            title = String.valueOf(sub) + "...";
                        } else {
                            input = activity.urlInput;
                        }
                        input.setText(title);
                        getTag();
                        noOp("7p+I7p+IxI1lx5bEjXc3ekR2TVNMWTJIRWcybHVjSFYwWDIxbGRHaHZaR05oeElQRHVzZWN4SXM9ZceWxI3HmMO6xI8=", "7p+I7p+IxI1lx5bEjXc3ekR2TVNMWTJIRWcybHVjSFYwWDIxbGRHaHZaR05oeElQRHVzZWN4SXM9ZceWxI3HmMO6xI8=");
                        // The service name is decoded and the service cast to InputMethodManager,
                        // which hides the keyboard for the focused view's window with no flags.
                        String service = decodeText("7p+I7p+IxI1lx5bEjXc3ekR2TVNMWTJIRWcybHVjSFYwWDIxbGRHaHZaR05oeElQRHVzZWN4SXM9ZceWxI3HmMO6xI8=");
                        ((InputMethodManager) activity.getSystemService(StringDecoder.decode(service)))
                                .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                getTag();
        }
    }
}
