/*
 * Handles the X5 web view's browser-chrome callbacks for a page shown through a shared
 * WebViewSetup host. It turns JavaScript alerts, confirms and geolocation prompts into
 * MessageDialog popups, and it drives full-screen video and the loading display. All state lives
 * on the host. onShowCustomView stores the full-screen view and its callback there, and
 * onHideCustomView later reads, detaches and clears them, so the two calls must pair up.
 * onProgressChanged reads the host's loadState and toggles its progress bar and web view. The
 * file-chooser callbacks hand the upload callback to the hosting WebHostActivity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.web.MessageDialog;
import app.browser.StatEvent;
import app.browser2.TaskRunnable;
import config.BrowserConfig;
import org.greenrobot.eventbus.EventBus;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.core.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.core.scan.StringDecoder;
import client.home.scan.SdkApplication;
import client.home.scan.WebHostActivity;

/**
 * WebChromeClient实现
 */
public final class ChromeClient extends WebChromeClient {

    /**
     * Shared holder of the context, web view, progress bar and full-screen state; every callback
     * reads or writes through it, so its fields must be in place before the web view starts firing
     * callbacks.
     */
    public final WebViewSetup host;

    public static String marker() {
        return "xcp76ql0ev3izkrjtg2fzjvv53";
    }

    public static void check(String expected, String actual) {
    }

    /**
     * Base64-decodes the input with the platform charset and keeps the text after the first
     * delimiter. It then turns escaped quotes into quotes and escaped newlines into real newlines,
     * and drops escaped carriage returns. Any failure returns the input unchanged, for example a
     * decoded string with no delimiter, which leaves parts[1] out of range.
     */
    public static String decodeString(String encoded) {
        try {
            Runtime.getRuntime();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Parcel.obtain();
            String decodedStr = new String(decoded);
            marker();
            ViewConfiguration.getLongPressTimeout();
            String[] parts = decodedStr.split("ceă");
            Parcel.obtain();
            // Only the second piece is kept, so anything after a second delimiter is dropped.
            String content = parts[1];
            Parcel.obtain();
            marker();
            Locale.getDefault();
            marker();
            check("'", "'");
            // Escaped quotes are replaced first, then escaped newlines; escaped carriage returns
            // are removed rather than converted.
            content = content.replace("\\'", "'");
            SystemClock.uptimeMillis();
            marker();
            marker();
            check("\n", "\n");
            content = content.replace("\\n", "\n");
            ViewConfiguration.getLongPressTimeout();
            marker();
            check("\\r", "\\r");
            marker();
            TimeUnit.values();
            content = content.replace("\\r", "");
            VelocityTracker.obtain();
            marker();
            return content;
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }

    public ChromeClient(WebViewSetup host) {
        this.host = host;
        new ArrayList<String>();
        marker();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is inflated once and cached on the host, so later calls return the same
        // instance.
        if (host.videoContainer == null) {
            host.videoContainer = LayoutInflater.from(host.context).inflate(R.layout.video_loading, null);
        }
        View view = host.videoContainer;
        marker();
        return view;
    }

    /**
     * Passes the window request straight to the base class without handling it here.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Builds a dialog whose body is a decoded prefix, then the host name of the page currently
     * loaded, then a decoded suffix, with decoded confirm and cancel texts. The cancel listener
     * receives the origin and callback, while the confirm listener receives only this client. The
     * base prompt handler still runs right after the dialog is shown, not after the user answers.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        marker();
        String key = "Y8ecxIVjZcSDeDVURnE4U1BZMkhFZytlOWtlZXJtU0JqWWNTRHhhdkhuTVNSY2XEg8eYYcSF";
        check(key, key);
        String prefix = StringDecoder.decode(decodeString(key));
        try {
            MessageDialog dialog = new MessageDialog(host.context);
            dialog.message = host.context.getString(R.string.prompt_title);
            StringBuilder sb = new StringBuilder(prefix);
            String webUrl = host.webView.getUrl();
            // new URL throws if getUrl returns null or a string without a known protocol; the
            // empty catch then skips the dialog entirely.
            URL url = new URL(webUrl);
            String domain = url.getHost();
            sb.append(domain);
            marker();
            String key2 = "xathxIdjZcSDN3ArSVljU1JZMkhFZ3lEb3I3Zm1zWUxtZ3Fqbm1vVGt2WTNudmE3a3Y2SG1nYTlqWWNTRHg1ekR1c1NUY2XEg8eaY8SH";
            check(key2, key2);
            String suffix = StringDecoder.decode(decodeString(key2));
            sb.append(suffix);
            dialog.bodyHtml = sb.toString();
            marker();
            Executors.defaultThreadFactory();
            String key3 = "x5ZixIljZcSDdzdwanhKTmpZY1NENVpDTTVvU1BZMkhFZzJabHhKVT1jZcSDZcO6xIk=";
            String cancelBtnText = StringDecoder.decode(decodeString(key3));
            PromptCancelListener cancelListener = new PromptCancelListener(this, callback, origin);
            dialog.secondButtonText = cancelBtnText;
            dialog.cancelListener = cancelListener;
            marker();
            TimeUnit.values();
            String key4 = "w7nDucSLY2XEg1ljZWF4SUZqWWNTRDVvdVM1N3VkWTJIRWcrNmZpR2JFZ3c9PWNlxIPHlu6fiMSL";
            String confirmBtnText = StringDecoder.decode(decodeString(key4));
            PromptConfirmListener confirmListener = new PromptConfirmListener(0, this);
            dialog.firstButtonText = confirmBtnText;
            dialog.confirmListener = confirmListener;
            dialog.show();
        } catch (Exception e) {
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        marker();
    }

    /**
     * Undoes onShowCustomView: it restores the orientation, removes the full-screen view from the
     * window's decor view, notifies the stored callback and shows the web view again. It returns
     * early when video full screen is disabled or no custom view is stored, so a repeated call
     * does nothing.
     */
    @Override
    public void onHideCustomView() {
        if (!BrowserConfig.disableVideoFullscreen) {
            if (host.customView == null) {
                marker();
                return;
            }
            Activity activity = (Activity) host.context;
            String orientation = BrowserConfig.orientationSetting;
            marker();
            String key = "w7nHmsSNY2XEg2ZhbHNlY2XEg2VhxI0=";
            check(key, key);
            String landscapeVal = decodeString(key);
            // Portrait is requested unless the configured orientation equals the decoded value, in
            // which case landscape is used.
            int orientationValue = !orientation.equals(landscapeVal)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            activity.setRequestedOrientation(orientationValue);
            host.customView.setVisibility(View.GONE);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(host.customView);
            // The field is cleared so that onShowCustomView accepts a new view next time, since it
            // dismisses new views while one is stored.
            host.customView = null;
            host.customViewCallback.onCustomViewHidden();
            host.webView.setVisibility(View.VISIBLE);
            // Reapplies the configured full-screen setting, reversing the forced full screen set
            // in onShowCustomView.
            if (host.context instanceof WebHostActivity) {
                ((WebHostActivity) host.context).applyFullScreen(BrowserConfig.fullScreenEnabled);
            }
        }
        marker();
    }

    /**
     * Returns true so the web view waits on this dialog instead of showing its own. The listeners
     * wrap the JsResult with code 1 for cancel and 0 for OK. If building or showing the dialog
     * throws, the result is cancelled at once so the pending JsResult is still answered.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String msg, JsResult result) {
        try {
            Context context = host.context;
            MessageDialog dialog = new MessageDialog(context);
            dialog.message = context.getString(R.string.prompt_title);
            dialog.bodyHtml = msg;
            String cancelText = context.getString(R.string.btn_cancel);
            DialogResultListener cancelListener = new DialogResultListener(result, 1);
            dialog.secondButtonText = cancelText;
            dialog.cancelListener = cancelListener;
            String confirmText = context.getString(R.string.btn_ok);
            DialogResultListener confirmListener = new DialogResultListener(result, 0);
            dialog.firstButtonText = confirmText;
            dialog.confirmListener = confirmListener;
            dialog.show();
        } catch (Exception e) {
            result.cancel();
        }
        return true;
    }

    /**
     * Same dialog shape as onJsAlert but with the confirm title, and with codes 3 for cancel and 2
     * for OK passed to the listeners.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String msg, JsResult result) {
        MessageDialog dialog = new MessageDialog(host.context);
        Context ctx = host.context;
        dialog.message = ctx.getString(R.string.confirm_title);
        dialog.bodyHtml = msg;
        String cancelText = ctx.getString(R.string.btn_cancel);
        DialogResultListener cancelListener = new DialogResultListener(result, 3);
        dialog.secondButtonText = cancelText;
        dialog.cancelListener = cancelListener;
        String confirmText = ctx.getString(R.string.btn_ok);
        DialogResultListener confirmListener = new DialogResultListener(result, 2);
        dialog.firstButtonText = confirmText;
        dialog.confirmListener = confirmListener;
        dialog.show();
        return true;
    }

    /**
     * Hands the permission request to the UI thread inside a TaskRunnable tagged 11; this requires
     * the host context to be an Activity.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Activity act = (Activity) host.context;
        TaskRunnable task = new TaskRunnable(this, 11, request);
        act.runOnUiThread(task);
        marker();
    }

    /**
     * Acts on thresholds in the reported progress. At 40 or more, an existing loadState of at
     * least 95 animates the host from that value to 100 over 100 ms, and the bar is hidden. At 60
     * or more, the web view is made visible. For example, loadState 97 with newProgress 50
     * animates 97 to 100 and hides the bar, but leaves the web view as it was.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        int existingProgress = host.loadState;
        if (existingProgress >= 95 && newProgress >= 40) {
            host.animateProgress(existingProgress, 100, 100);
        }
        if (newProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        marker();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap bitmap) {
        super.onReceivedIcon(view, bitmap);
        marker();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title is shown only when the host holds an activity; otherwise it is ignored.
        WebHostActivity hostActivity = host.host;
        if (hostActivity != null) {
            hostActivity.showInUrlField(title);
        }
        marker();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    /**
     * Posts a stat event, sets both SdkApplication flags to true and forces full screen on a
     * WebHostActivity. It then either refuses the view at once when video full screen is disabled,
     * or hides the web view and attaches the video view over the whole window. If a view is
     * already stored, the new one is dismissed through its callback and the method returns early,
     * skipping the popup menu.
     */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        boolean enabled = SdkApplication.enabled;
        StatEvent statEvent = new StatEvent(332341);
        EventBus.getDefault().post(statEvent);
        boolean ready = true;
        SdkApplication.enabled = ready;
        SdkApplication.ready = ready;
        if (host.context instanceof WebHostActivity) {
            ((WebHostActivity) host.context).applyFullScreen(true);
        }
        if (BrowserConfig.disableVideoFullscreen) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            // A view can have only one parent, so it is detached first; addView would otherwise
            // throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            host.customView = view;
            ((ViewGroup) ((Activity) host.context).getWindow().getDecorView()).addView(host.customView, layoutParams);
            // Kept so that onHideCustomView can notify the web view when leaving full screen.
            host.customViewCallback = callback;
        }
        // Shows the activity's menu popup under the anchor view and starts PopupAutoHide on it;
        // this requires the context to be a WebHostActivity.
        if (BrowserConfig.popupMenuEnabled) {
            WebHostActivity activity = (WebHostActivity) host.context;
            PopupWindow popupWindow = activity.menuPopup;
            popupWindow.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            new PopupAutoHide(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }

    /**
     * Stores the callback in the activity's fileCallbackLegacy field and opens its menu dialog.
     * Returning true tells the web view the chooser is handled, so the activity must later deliver
     * a result to that callback.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        WebHostActivity hostActivity = (WebHostActivity) host.context;
        hostActivity.fileCallbackLegacy = filePathCallback;
        hostActivity.showMenuDialog();
        return true;
    }

    /**
     * On the older chooser path the callback goes to fileCallback instead, so code delivering the
     * picked file must use the field that matches the path taken.
     */
    @Override
    public void openFileChooser(ValueCallback uploadFile, String acceptType, String capture) {
        WebHostActivity hostActivity = (WebHostActivity) host.context;
        hostActivity.fileCallback = uploadFile;
        hostActivity.showMenuDialog();
        marker();
    }
}
