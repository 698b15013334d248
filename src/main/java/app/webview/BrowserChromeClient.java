/*
 * Routes page events from a WebView into the shared WebViewController. Fullscreen video views are
 * attached to and removed from the activity's decor view. JavaScript alert and confirm calls
 * become MessageDialog instances whose buttons settle the JsResult through JsResultListener. Load
 * progress switches the progress bar and WebView visibility, titles go to the host's URL field,
 * and file chooser requests hand their callback to the WebHostActivity. The controller's context
 * is cast to Activity and WebHostActivity in several callbacks, so it must be that activity.
 * onShowCustomView stores customView and customViewCallback in the controller, and
 * onHideCustomView reads and clears them.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.R;

import app.web.MessageDialog;

import app.browser.StatEvent;

import app.browser2.TaskRunnable;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import config.BrowserConfig;

import org.greenrobot.eventbus.EventBus;

import client.home.scan.SdkApplication;
import client.home.scan.WebHostActivity;

public final class BrowserChromeClient extends WebChromeClient {
    public static final int NONE;

    /**
     * Shared controller whose fields (context, webView, customView, customViewCallback,
     * loadingView, progress, progressBar, host) every callback reads or writes.
     */
    public final WebViewController state;

    static {
        NONE = 0;
    }

    public BrowserChromeClient(WebViewController controller) {
        super();
        this.state = controller;
        new ArrayList();
        marker();
    }

    public static String marker() {
        return "fpesrviczvmwrzxwio7sc41w7hra3zj";
    }

    // Decodes the Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String str) {
        String part;
        try {
            Executors.defaultThreadFactory();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            String decoded = new String(bytes);
            marker();
            placeholder("\u01d6\u00f9\u010d", "\u01d6\u00f9\u010d");
            // When the decoded text has no separator, split yields one element and split[1]
            // throws; the catch then returns the input unchanged, as it also does for invalid
            // Base64.
            String[] split = decoded.split("\u01d6\u00f9\u010d");
            ViewConfiguration.getPressedStateDuration();
            part = split[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        placeholder("\\'", "\\'");
        marker();
        placeholder("'", "'");
        String replace = part.replace("\\'", "'");
        System.currentTimeMillis();
        marker();
        placeholder("\\n", "\\n");
        marker();
        placeholder("\n", "\n");
        String replace2 = replace.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        marker();
        placeholder("\\r", "\\r");
        marker();
        TimeUnit.values();
        // Escaped carriage returns are dropped rather than turned into characters; the quote and
        // newline replacements run first, in that order.
        String replace3 = replace2.replace("\\r", "");
        Thread.currentThread();
        marker();
        return replace3;
    }

    public static void placeholder(String str, String str2) {
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The loading view is inflated once with no parent and cached on the controller, so later
        // calls return the same instance.
        if (this.state.loadingView == null) {
            this.state.loadingView = LayoutInflater.from(this.state.context).inflate(R.layout.video_loading, null);
        }
        View loadingView = this.state.loadingView;
        marker();
        return loadingView;
    }

    @Override
    public final void onHideCustomView() {
        // With video fullscreen disabled, onShowCustomView never attached a view, so there is
        // nothing to undo.
        if (!BrowserConfig.disableVideoFullscreen) {
            // Covers a hide call when no custom view is showing, such as a second hide in a row.
            if (this.state.customView == null) {
                marker();
                return;
            }
            Activity activity = (Activity) this.state.context;
            String setting = BrowserConfig.orientationSetting;
            marker();
            placeholder("x5xkxI/HlsO5xI1mYWxzZceWw7nEjWLHnMSP", "x5xkxI/HlsO5xI1mYWxzZceWw7nEjWLHnMSP");
            // Landscape is requested only when the configured orientation equals the decoded
            // value; any other setting restores portrait.
            activity.setRequestedOrientation(!setting.equals(decodeText("x5xkxI/HlsO5xI1mYWxzZceWw7nEjWLHnMSP"))
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.state.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) this.state.context).getWindow().getDecorView()).removeView(this.state.customView);
            // The field is cleared so that a later onShowCustomView attaches its new view instead
            // of rejecting it as a duplicate.
            this.state.customView = null;
            this.state.customViewCallback.onCustomViewHidden();
            this.state.webView.setVisibility(View.VISIBLE);
            // Restores the host's configured fullscreen state, undoing the applyFullScreen(true)
            // made when the view was shown.
            if (this.state.context instanceof WebHostActivity) {
                ((WebHostActivity) this.state.context).applyFullScreen(BrowserConfig.fullScreenEnabled);
            }
        }
        marker();
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Uses the default behaviour, which does not open a new window.
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // If building or showing the dialog throws, the result is cancelled so the page's script
        // is not left waiting; returning true tells WebView the client handles the alert.
        try {
            Context context = this.state.context;
            MessageDialog dialog = new MessageDialog(context);
            dialog.message = context.getString(R.string.prompt_title);
            dialog.bodyHtml = message;
            dialog.secondButtonText = context.getString(R.string.btn_cancel);
            // Alert uses codes 0 and 1 and confirm uses 2 and 3; JsResultListener decides what
            // each code does with the result.
            dialog.cancelListener = new JsResultListener(jsResult, 1);
            dialog.firstButtonText = context.getString(R.string.btn_ok);
            dialog.confirmListener = new JsResultListener(jsResult, 0);
            dialog.show();
        } catch (Exception e) {
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        Context context = this.state.context;
        MessageDialog dialog = new MessageDialog(context);
        dialog.message = context.getString(R.string.confirm_title);
        dialog.bodyHtml = message;
        dialog.secondButtonText = context.getString(R.string.btn_cancel);
        dialog.cancelListener = new JsResultListener(jsResult, 3);
        dialog.firstButtonText = context.getString(R.string.btn_ok);
        dialog.confirmListener = new JsResultListener(jsResult, 2);
        dialog.show();
        // Returning true keeps WebView from showing its own confirm dialog.
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity) this.state.context).runOnUiThread(new TaskRunnable(this, 10, permissionRequest));
        marker();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // Finishes the bar once the controller's progress is near the end, e.g. progress 96 and
        // newProgress 50 call animateProgress(96, 100, 100).
        if (this.state.progress >= 95 && newProgress >= 40) {
            this.state.animateProgress(this.state.progress, 100, 100);
        }
        // The bar hides at 40 and the WebView appears at 60, so newProgress 50 hides the bar while
        // the WebView keeps its current visibility.
        if (newProgress >= 40 && this.state.progressBar.getVisibility() == View.VISIBLE) {
            this.state.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && this.state.webView.getVisibility() != View.VISIBLE) {
            this.state.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        marker();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebHostActivity hostActivity = this.state.host;
        // host may be null, in which case the title is not shown anywhere.
        if (hostActivity != null) {
            hostActivity.showInUrlField(title);
        }
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        marker();
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        boolean wasEnabled = SdkApplication.enabled;
        // The stat event and both SdkApplication flags are set before the fullscreen check, so
        // they happen even when fullscreen video is disabled.
        StatEvent event = new StatEvent(332341);
        EventBus.getDefault().post(event);
        SdkApplication.enabled = true;
        SdkApplication.ready = true;
        if (this.state.context instanceof WebHostActivity) {
            ((WebHostActivity) this.state.context).applyFullScreen(true);
        }
        if (BrowserConfig.disableVideoFullscreen) {
            // Telling WebView at once that the view is hidden keeps the page from staying in
            // fullscreen mode.
            customViewCallback.onCustomViewHidden();
        } else {
            this.state.webView.setVisibility(View.GONE);
            // A second custom view while one is showing is rejected through its own callback, and
            // the popup step below is skipped.
            if (this.state.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                marker();
                return;
            } else if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.state.customView = view;
            ((ViewGroup) ((Activity) this.state.context).getWindow().getDecorView()).addView(this.state.customView, params);
            this.state.customViewCallback = customViewCallback;
        }
        // Requires the context to be a WebHostActivity with a non-null menuPopup; PopupAutoHide is
        // started with the popup window after showing it.
        if (BrowserConfig.popupMenuEnabled) {
            WebHostActivity activity = (WebHostActivity) this.state.context;
            PopupWindow window = activity.menuPopup;
            window.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            new PopupAutoHide(window).start();
        }
        super.onShowCustomView(view, customViewCallback);
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        ((WebHostActivity) this.state.context).systemFileCallback = valueCallback;
        ((WebHostActivity) this.state.context).showMenuDialog();
        return true;
    }
}
