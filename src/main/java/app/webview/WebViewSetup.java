/*
 * Configures an X5 browser view, its settings and a progress bar for a hosting activity, then
 * attaches web and chrome clients that get this object back so they can reach its shared fields.
 * The constructor does all setup in one pass: it registers a JavaScript bridge, restores and
 * checks the saved text zoom, applies settings, and tunes the X5 extension when present.
 * animateProgress drives the progress bar through a single replaceable animator, and decodeText
 * turns the encoded strings used as keys and names into text.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import client.home.scan.SdkApplication;
import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;
import app.browser.scan.widget.BrowserWebView;
import app.web.BrowserWebViewClient;
import config.BrowserConfig;
import util.WebUtils;

public final class WebViewSetup {

    public final WebHostActivity host;

    public final BrowserWebView webView;

    public WebSettings webSettings;

    public final Context context;

    public final ProgressBar progressBar;

    public ValueAnimator progressAnimator;

    public View customView;

    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Starts at 0 and is never written by the code in this class.
     */
    public int loadState = 0;

    public View videoContainer;

    public WebViewSetup(WebHostActivity host, BrowserWebView webView, ProgressBar progressBar,
            WebHostActivity context) {
        // Both clients get this object before any field is set, so their constructors would see
        // null fields if they read them.
        BrowserWebViewClient webViewClient = new BrowserWebViewClient(1, this);
        ChromeClient webChromeClient = new ChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        webSettings = webView.getSettings();
        // The bridge object and its JavaScript name are both set up before any page loads.
        webView.addJavascriptInterface(new JsBridge2(this), StringDecoder.decode(decodeText("")));
        webSettings.setBlockNetworkImage(false);

        // Throws if the application singleton is not set yet, so this object must be built after
        // the application has started.
        Context appContext = SdkApplication.instance;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The current in-memory zoom is the fallback when nothing is saved, and the preferences
        // object is created lazily on first use.
        int defaultZoom = WebUtils.textZoom;
        if (BrowserConfig.prefs == null) {
            BrowserConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        WebUtils.textZoom = BrowserConfig.prefs.getInt("", defaultZoom);
        // A stored value below 50 is reset to 100 and written back at once with commit, so a saved
        // 30 becomes 100 for this and later runs.
        if (WebUtils.textZoom < 50) {
            WebUtils.textZoom = 100;
            Context zoomContext = SdkApplication.instance;
            if (zoomContext == null) {
                throw new IllegalStateException();
            }
            int zoom = WebUtils.textZoom;
            if (BrowserConfig.prefs == null) {
                BrowserConfig.prefs = zoomContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            BrowserConfig.prefs.edit().putInt("", zoom).commit();
        }
        webSettings.setTextZoom(WebUtils.textZoom);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgent = BrowserConfig.userAgent;
        // An empty configured user agent keeps the engine's default string.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(BrowserConfig.userAgent);
        }
        // The one cache flag sets both the HTTP cache mode and the app cache below.
        settings.setCacheMode(BrowserConfig.cacheEnabled
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(BrowserConfig.cacheEnabled);
        // Long.MAX_VALUE sets no app-side limit on the app cache size.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir creates the directory if it is missing; the app cache uses the application
        // context and the database path uses the view's context.
        settings.setAppCachePath(
                webView.getContext().getApplicationContext().getDir(
                        StringDecoder.decode(decodeText("")),
                        Context.MODE_MULTI_PROCESS).getPath());
        settings.setDatabasePath(
                webView.getContext().getDir(StringDecoder.decode(decodeText("")),
                        Context.MODE_MULTI_PROCESS).getPath());
        // 2: compatibility mode, insecure scripts and frames are blocked on secure pages
        settings.setMixedContentMode(2);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // getX5WebViewExtension can return null, so the bundle call is made only when the
        // extension exists.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean(StringDecoder.decode(decodeText("")), true);
            data.putBoolean(StringDecoder.decode(decodeText("")), false);
            data.putInt(StringDecoder.decode(decodeText("")), 1);
            webView.getX5WebViewExtension().invokeMiscMethod(
                    StringDecoder.decode(decodeText("")), data);
        }
        IX5WebViewExtension ex = webView.getX5WebViewExtension();
        if (ex != null) {
            ex.setScrollBarFadingEnabled(false);
        }
        // Enabling the view and asking for focus lets touch and key input reach the page.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // A range of 0 to 100 matches the integer values that animateProgress feeds in.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached last, after all settings are applied.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

    }

    /**
     * Base64-decodes the input with the platform charset, takes the second element of the split
     * and unescapes it. Any failure, such as bad Base64 or fewer than two elements, returns the
     * input unchanged.
     */
    public static String decodeText(String s) {
        String text;
        try {
            // 简单base64解码，混淆字符串
            byte[] data = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
            String base64String = new String(data);
            text = base64String.split("")[1];
        } catch (Exception e) {
            return s;
        }
        return text.replace("\\'", "'").replace("", "\n").replace("", "");
    }

    // Animates the progress bar between two values.
    public final void animateProgress(int fromPro, int toPro, int duration) {
        // Removing the update listeners before cancel stops the old animator from writing stale
        // values. cancel still notifies its end listener.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // Each call builds a new animator. For example, (20, 80, 300) steps the value from 20 to
        // 80 over 300 ms, moving fast at first and slowing near 80.
        progressAnimator = ValueAnimator.ofInt(fromPro, toPro);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new ProgressEndListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();

    }


}
