/*
 * Routes the SDK web view's page callbacks to one of two hosts chosen by mode. Mode 0 treats
 * target as a WebHostActivity. After each page load it samples a pixel, schedules a timeout
 * message, refreshes navigation buttons and runs configured and decoded scripts, and its URL
 * overrides check web schemes and a comma-separated host list from BrowserConfig. The other
 * branches treat target as a WebViewSetup: they toggle its progress bar and URL field and hand
 * some URLs to an Intent. Decoded strings come from decodeText followed by StringDecoder.decode.
 */
package app.web;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.webview.WebViewSetup;

import util.WebUtils;

import config.BrowserConfig;

import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;

public final class BrowserWebViewClient extends WebViewClient {
    /**
     * Picks the branch in each callback; 0 and 1 are the values with dedicated cases, and the
     * chosen value fixes which type target must have, or the casts throw ClassCastException.
     */
    public final int mode;
    /**
     * Host read by the callbacks: cast to WebHostActivity in the mode-0 branches and to
     * WebViewSetup in the other branches, so it must match mode.
     */
    public final Object target;

    public BrowserWebViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        blank();
    }

    /**
     * Returns an empty string with no side effect; neither its calls nor those to ignore change
     * any result below.
     */
    public static String blank() {
        return "";
    }

    public static void ignore(String a, String b) {
    }

    // Base64-decodes the input and takes the second element of the split text; the input is returned on failure.
    public static String decodeText(String input) {
        String second;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch then
            // returns the input unchanged.
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Collections.emptyList();
            String text = new String(bytes);
            blank();
            ignore("", "");
            // array[1] throws when the split yields fewer than two elements, and that failure is
            // caught the same way, returning the input.
            String[] array = text.split("");
            Runtime.getRuntime();
            second = array[1];
        } catch (Exception e) {
            blank();
            return input;
        }
        TimeUnit.values();
        blank();
        blank();
        Parcel.obtain();
        // Turns backslash-escaped single quotes into plain ones, so the text it\'s becomes it's.
        String unescaped = second.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        blank();
        SystemClock.elapsedRealtime();
        blank();
        ignore("\n", "\n");
        // String.replace with an empty target inserts the replacement before every character and
        // at the end, so "ab" becomes "\na\nb\n".
        String withBreaks = unescaped.replace("", "\n");
        Locale.getDefault();
        blank();
        blank();
        ViewConfiguration.getLongPressTimeout();
        // Replacing the empty target with an empty string leaves the text as it was, so result
        // equals withBreaks.
        String result = withBreaks.replace("", "");
        Runtime.getRuntime();
        blank();
        return result;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Mode 1 shows the new URL in the host's URL field when a host is attached; other modes
        // only run the default callback.
        switch (this.mode) {
            case 1:
                WebHostActivity host = ((WebViewSetup) this.target).host;
                if (host != null) {
                    host.showInUrlField(url);
                }
                blank();
                return;
            default:
                super.onPageStarted(view, url, favicon);
                blank();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (this.mode) {
            case 0:
                super.onPageFinished(view, url);
                String customTitle = BrowserConfig.customTitle;
                blank();
                String suffix = "";
                ignore("", "");
                // A pixel is sampled only when no custom title is configured; getDrawingCache can
                // return null when drawing caching is off, hence the null check.
                if ("".equals(customTitle)) {
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        // getPixel(100, 3) throws IllegalArgumentException when the bitmap is
                        // narrower than 101 pixels or shorter than 4.
                        WebUtils.applyPixel((WebHostActivity) this.target, bitmap.getPixel(100, 3));
                    }
                }
                WebHostActivity webHostActivity = (WebHostActivity) this.target;
                // Message 0 reaches timeoutHandler 5000 ms later; each finished page posts
                // another, so several can be queued at once.
                webHostActivity.timeoutHandler.sendEmptyMessageDelayed(0, 5000L);
                // updateNavButtons runs only on API level 16 (Jelly Bean) or newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webHostActivity.updateNavButtons();
                }
                // The configured script runs after every page load; the empty string means none is
                // set.
                if (!"".equals(BrowserConfig.injectScript)) {
                    webHostActivity.x5WebView.evaluateJavascript(BrowserConfig.injectScript, null);
                }
                // When useDefaultScript is false, an extra decoded script is evaluated before the
                // combined one below.
                if (!BrowserConfig.useDefaultScript) {
                    blank();
                    ignore("", "");
                    webHostActivity.x5WebView.evaluateJavascript(StringDecoder.decode(decodeText("")), null);
                }
                WebView webView = webHostActivity.x5WebView;
                blank();
                ignore("", "");
                // The combined script is a decoded base, then a decoded suffix only when
                // showBottomBar is set (otherwise the empty suffix), then a decoded tail, all sent
                // in one evaluateJavascript call.
                String script = StringDecoder.decode(decodeText(""));
                StringBuilder stringBuilder = new StringBuilder(script);
                if (BrowserConfig.showBottomBar) {
                    blank();
                    suffix = StringDecoder.decode(decodeText(""));
                }
                stringBuilder = stringBuilder.append(suffix);
                blank();
                VelocityTracker.obtain();
                webView.evaluateJavascript(stringBuilder.append(StringDecoder.decode(decodeText(""))).toString(), null);
                blank();
                return;
            default:
                // Other modes hide the progress bar, reveal the web view and show the page title,
                // not the URL, in the host's URL field.
                WebViewSetup webViewSetup = (WebViewSetup) this.target;
                webViewSetup.progressBar.setVisibility(View.GONE);
                webViewSetup.webView.setVisibility(View.VISIBLE);
                WebHostActivity host = webViewSetup.host;
                if (host != null) {
                    host.showInUrlField(view.getTitle());
                }
                super.onPageFinished(view, url);
                blank();
                return;
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Both branches only forward to the default callback.
        switch (this.mode) {
            case 1:
                super.onLoadResource(view, url);
                blank();
                return;
            default:
                super.onLoadResource(view, url);
                blank();
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null in mode 1 lets the web view fetch every resource itself; other modes
        // defer to the default.
        switch (this.mode) {
            case 1:
                blank();
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                blank();
                return response;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebHostActivity self;
        switch (this.mode) {
            case 0:
                self = (WebHostActivity) this.target;
                // The scheme check gets a lower-cased URL; a non-web scheme is opened outside this
                // view, and returning true stops the web view from loading it.
                if (!WebHostActivity.isWebScheme(self, url.toLowerCase())) {
                    WebHostActivity.openExternalUri(self, url);
                    return true;
                }
                String blockedHosts = BrowserConfig.blockedHosts;
                blank();
                ignore("", "");
                // With an empty list every web URL loads in this view (false).
                if (!blockedHosts.equals("")) {
                    blank();
                    ignore(",", ",");
                    // Web URLs that match no entry of the list are passed on instead of loading here.
                    boolean matched = false;
                    for (String block : BrowserConfig.blockedHosts.split(",")) {
                        // Entries match as case-insensitive substrings of the whole URL, so an
                        // entry shop matches a URL containing SHOP anywhere; an empty entry, as
                        // from a doubled comma, matches every URL.
                        if (url.toLowerCase().contains(block.toLowerCase())) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        // The URL goes to a share chooser built from self.self, and true keeps the
                        // web view from loading it.
                        WebHostActivity.openShareChooser(self.self, url);
                        return true;
                    }
                }
                return false;
            default:
                // Every break out of this block lets the web view load the URL itself.
                loadInWebView: {
                    Uri uri;
                    boolean startsWith;
                    try {
                        blank();
                        ignore("", "");
                        // URLs starting with either decoded prefix or with ftp, and URLs whose
                        // parsed scheme is empty, break out to load in place.
                        if (url.startsWith(StringDecoder.decode(decodeText("")))) {
                            break loadInWebView;
                        }
                        blank();
                        ignore("", "");
                        if (url.startsWith(StringDecoder.decode(decodeText("")))) {
                            break loadInWebView;
                        }
                        blank();
                        ignore("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        blank();
                        SystemClock.elapsedRealtime();
                        startsWith = url.startsWith(StringDecoder.decode(decodeText("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }
                    blank();
                    ignore("", "");
                    // prefix is used twice below, while startsWith holds the result of a test
                    // against another decoded prefix.
                    String prefix = StringDecoder.decode(decodeText(""));
                    try {
                        if (!startsWith) {
                            blank();
                            ignore("", "");
                            if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                blank();
                                Resources.getSystem();
                                if (!url.startsWith("")) {
                                    blank();
                                    ignore("", "");
                                    if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                        blank();
                                        if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                            blank();
                                            VelocityTracker.obtain();
                                            if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                                blank();
                                                SystemClock.uptimeMillis();
                                                if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                                    blank();
                                                    ignore("", "");
                                                    if (!url.startsWith(StringDecoder.decode(decodeText("")))
                                                            && !url.startsWith(prefix)) {
                                                        blank();
                                                        Calendar.getInstance();
                                                        if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(prefix);
                        blank();
                        ignore("", "");
                        String action = StringDecoder.decode(decodeText(""));
                        // The decoded action and the parsed uri form the Intent started from the
                        // setup's context; true keeps the web view off the URL, and a failed
                        // launch, such as ActivityNotFoundException, is swallowed and still
                        // returns true.
                        Intent intent = new Intent(action, uri);
                        ((WebViewSetup) this.target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
                // Loading in place resets loadState and shows the progress bar from 0 before
                // animateProgress runs, then returns false so the web view loads the URL.
                WebViewSetup webViewSetup = (WebViewSetup) this.target;
                webViewSetup.loadState = 0;
                webViewSetup.progressBar.setProgress(0);
                webViewSetup.progressBar.setVisibility(View.VISIBLE);
                webViewSetup.animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.mode) {
            case 1:
                // In mode 1 the request is reduced to its URL string so both overloads share the
                // checks above; other modes use the default.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both branches only forward to the default callback.
        switch (this.mode) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                blank();
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                blank();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Mode 1 cancels the load on any certificate error; other modes use the default handling.
        switch (this.mode) {
            case 1:
                handler.cancel();
                blank();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                blank();
                return;
        }
    }
}
