/*
 * Drives the system web view's page lifecycle for the WebViewController held in target. When a
 * page starts, its URL goes into the host's URL field. When it finishes, the progress bar is
 * hidden, the web view is shown and the page title replaces the URL. Link clicks with a non-web
 * scheme go to an external app. Web links reset the progress bar and animate it from 0 to 95, so
 * the bar keeps moving until onPageFinished.
 */
package app.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.WebViewController;
import client.home.scan.WebHostActivity;

/** The system web view's client for WebViewController; twin of BrowserWebViewClient mode 1. */
public final class BrowserWebViewClient2 extends WebViewClient {
    public final int mode;
    public final Object target;

    public BrowserWebViewClient2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // host can be null, and then the URL field update is skipped.
        WebHostActivity host = ((WebViewController) target).host;
        if (host != null) {
            host.showInUrlField(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewController controller = (WebViewController) target;
        controller.progressBar.setVisibility(View.GONE);
        controller.webView.setVisibility(View.VISIBLE);
        if (controller.host != null) {
            // The title replaces the URL once loading ends, unless the user is typing in the
            // field.
            controller.host.showInUrlField(view.getTitle());
        }
        super.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the web view fetch every resource itself.
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewController controller = (WebViewController) target;
        Uri uri = Uri.parse(url);
        // Web links and links without a scheme load here; others go to the app that handles them, if any.
        if (!TextUtils.isEmpty(uri.getScheme()) && !WebHostActivity.isWebScheme(controller.context, url)) {
            // For example, "tel:123" has the scheme tel, so it is handed out and true stops the
            // load here. "example.com/page" has no scheme and loads in this view.
            WebHostActivity.openExternalUri(controller.context, url);
            return true;
        }
        // Resetting to 0 matters because ProgressEndListener hides the bar only when the value is
        // exactly 100, so a stale 100 must not remain.
        controller.progress = 0;
        controller.progressBar.setProgress(0);
        controller.progressBar.setVisibility(View.VISIBLE);
        controller.animateProgress(0, 95, 400);
        // false lets the web view load the URL itself.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request form delegates to the string form, so both callback versions follow one
        // rule.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load, so the page is not shown.
        handler.cancel();
    }
}
