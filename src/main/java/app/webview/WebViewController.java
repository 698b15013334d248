/*
 * Sets up an app BrowserWebView for a WebHostActivity in one constructor. It registers a
 * JavaScript bridge under a decoded name and loads the saved text zoom. It then sets the
 * JavaScript, storage, cache, zoom and user agent options, styles the progress bar and installs
 * the web and chrome clients, which receive this controller. The constructor needs
 * SdkApplication.instance set beforehand and fills BrowserConfig.prefs if it is empty.
 * animateProgress drives progress values through animator listeners.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import client.home.scan.SdkApplication;
import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;
import app.core.scan.widget.BrowserWebView;
import config.BrowserConfig;
import util.WebUtils;
import app.web.BrowserWebViewClient2;

/**
 * WebView控制器
 */
public final class WebViewController {

    public final BrowserWebView webView;
    public final ProgressBar progressBar;
    public final WebHostActivity host;
    public final Context context;

    public WebSettings settings;
    public View customView;
    public View loadingView;

    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueAnimator progressAnimator;

    public int progress = 0;

    public static String marker() {
        return "wlgbc7lafspptwr2zr";
    }

    public static void check(String expected, String actual) {
    }

    /**
     * Same decoding as the other helpers but with its own delimiter: Base64, keep the piece after
     * the first delimiter, unescape quotes and newlines, drop escaped carriage returns, and return
     * the input unchanged on failure.
     */
    public static String decodeString(String encoded) {
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            TimeUnit.values();
            String decodedStr = new String(decoded);
            marker();
            check("ü\u01DCĉ", "ü\u01DCĉ"); // delimiter marker
            String[] parts = decodedStr.split("ü\u01DCĉ");
            String content = parts[1];
            Looper.getMainLooper();
            marker();
            check("\\'", "\\'");
            marker();
            content = content.replace("\\'", "'");
            marker();
            TimeUnit.values();
            marker();
            check("\n", "\n");
            content = content.replace("\\n", "\n");
            Thread.currentThread();
            marker();
            check("\\r", "\\r");
            marker();
            check("", "");
            content = content.replace("\\r", "");
            ViewConfiguration.getPressedStateDuration();
            marker();
            return content;
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }

    /**
     * The activity arrives twice, as host and as context. Both clients receive this controller
     * before any field is assigned, so anything they read from it during their own construction is
     * still null.
     */
    public WebViewController(WebHostActivity activity, BrowserWebView view, ProgressBar bar, WebHostActivity context) {
        new ArrayList<String>();
        BrowserWebViewClient2 webViewClient = new BrowserWebViewClient2(1, this);
        BrowserChromeClient webChromeClient = new BrowserChromeClient(this);
        this.host = activity;
        this.webView = view;
        this.progressBar = bar;
        this.context = context;
        this.settings = view.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        marker();
        String jsBridgeName = "x5hkxInDvMecxIk3cCtJeDVURWcyTmh4SU5xWVhaaFgyOWlhbU5oeElObHg1ekVndz09w7zHnMSJx5rHlMSL";
        check(jsBridgeName, jsBridgeName);
        // The bridge name is decoded at run time, and page scripts reach JsBridge through that
        // global name.
        view.addJavascriptInterface(jsBridge, StringDecoder.decode(decodeString(jsBridgeName)));
        this.settings.setBlockNetworkImage(false);

        // 文字缩放
        Context cx = SdkApplication.instance;
        // Reading the zoom needs the application context to open preferences; without it the
        // constructor throws IllegalStateException.
        if (cx == null) {
            throw new IllegalStateException();
        }
        int textZoom = WebUtils.textZoom;
        SharedPreferences prefs = BrowserConfig.prefs;
        marker();
        SystemClock.uptimeMillis();
        // The preferences file is opened once and cached in BrowserConfig.prefs, so later reads
        // reuse it.
        if (prefs == null) {
            BrowserConfig.prefs = cx.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs2 = BrowserConfig.prefs;
        marker();
        // A stored ts value overrides WebUtils.textZoom, which serves only as the default when
        // nothing is saved.
        int val = prefs2.getInt("ts", textZoom);
        // A zoom below 50 percent is treated as invalid: it is reset to 100 and written back with
        // a synchronous commit. A stored 30 therefore becomes 100 both in memory and on disk.
        if ((WebUtils.textZoom = val) < 50) {
            WebUtils.textZoom = 100;
            Context cx2 = SdkApplication.instance;
            if (cx2 == null) {
                throw new IllegalStateException();
            }
            int textZoomVal = WebUtils.textZoom;
            if (BrowserConfig.prefs == null) {
                BrowserConfig.prefs = cx2.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            BrowserConfig.prefs.edit().putInt("ts", textZoomVal).commit();
        }
        int zoom = WebUtils.textZoom;
        this.settings.setTextZoom(zoom);

        // WebSettings设置
        WebSettings ws = view.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setLoadWithOverviewMode(true);

        String ua = BrowserConfig.userAgent;
        marker();
        check("", "");
        // An empty configured user agent keeps the web view's default string.
        if (!"".equals(ua)) {
            ws.setUserAgentString(BrowserConfig.userAgent);
        }

        // Caching is off unless BrowserConfig enables it, in which case the default cache policy
        // applies.
        int cacheMode = WebSettings.LOAD_NO_CACHE;
        if (BrowserConfig.cacheEnabled) {
            view.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        }
        ws.setCacheMode(cacheMode);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);

        Context appCx = view.getContext().getApplicationContext();
        marker();
        Parcel.obtain();
        // getDir creates the named private directory if it is absent; its path is discarded, so
        // this call only makes sure the directory exists.
        appCx.getDir(StringDecoder.decode(
                decodeString("xatixIvDvMecxIlaV0hFaFdOaHhJTmpZV05vWldOaHhJUEhsbVRFaFE9PcO8x5zEiceY7p+IxI0=")),
                Context.MODE_MULTI_PROCESS).getPath();
        Context webCx = view.getContext();
        marker();
        // The database path points at a second directory, named by a decoded string and created
        // the same way.
        ws.setDatabasePath(webCx.getDir(StringDecoder.decode(
                decodeString("ZceaxI3DvMecxIl4NVRIbXNTSFkySEVnMlJoZEdGaVlYTmxZMkhFZzJYRHVzU0jDvMecxInDvGTEjw==")),
                Context.MODE_MULTI_PROCESS).getPath());
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ws.setLoadsImagesAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

        view.setEnabled(true);
        view.requestFocus();
        view.requestFocus(View.FOCUS_DOWN);
        view.requestFocusFromTouch();
        // The bar runs from 0 to 100 to match page progress percentages.
        bar.setProgress(0);
        bar.setMax(100);
        bar.setBackgroundColor(Color.rgb(86, 146, 165));
        bar.setPadding(-5, 0, -5, 0);
        bar.setSecondaryProgress(0);
        // The clients are attached last, after every setting is in place.
        view.setWebViewClient(webViewClient);
        view.setWebChromeClient(webChromeClient);
        marker();
    }

    /**
     * Replaces any running animation. Its update listeners are removed before cancel so no stale
     * values arrive, though its end listener still hears the cancel. A new animator then runs from
     * start to end over duration milliseconds with deceleration, reporting through
     * ProgressUpdateListener and ProgressEndListener.
     */
    public final void animateProgress(int start, int end, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new ProgressEndListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        marker();
    }
}
