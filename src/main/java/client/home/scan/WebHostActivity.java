/*
 * Builds the browser's main screen. onCreate binds the top bar and the download panel, then uses
 * BrowserConfig.webViewMode to set up either the system web view (mode 0) or the X5 view (other
 * modes). It hides the other view and stores the chosen one in currentWebView. The navigation
 * methods branch on that field, so it must be set before they run. File picks started by
 * showMenuDialog come back through onActivityResult to whichever pending file callbacks are set.
 */
package client.home.scan;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;

import app.browser.ImageLongPressListener;
import app.browser.ImageLongPressMenu;
import app.browser2.ActionClickListener;
import app.browser2.FocusChangeListener;
import app.browser2.TaskRunnable;
import app.browser.scan.widget.BrowserWebView;
import app.main.R;
import app.web.BrowserWebViewClient;
import app.web.DownloadHandler;
import app.web.FileChooserClient;
import app.web.X5ButtonBridge;
import app.webview.WebViewController;
import app.webview.WebViewSetup;
import compat.PermissionHelper;
import config.BrowserConfig;
import dialog.ObjectPool;

/** The main screen: a top bar with the URL field over one of two web views. */
public class WebHostActivity extends Activity {
    /**
     * This request code is how onActivityResult recognizes the picker's answer; other codes are
     * passed over.
     */
    public static final int PICK_FILE = 2;

    /**
     * Set to this in onCreate, and null before that.
     */
    public Context self;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** Message 0 hides the progress bar. */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 0) {
            this.progressBar.setVisibility(View.GONE);
        }
        // Returning true marks every message as handled, so messages other than 0 are dropped.
        return true;
    });
    public EditText urlInput;
    public Button backButton;
    public Button forwardButton;
    public ProgressBar progressBar;
    public BrowserWebView x5WebView;
    public app.core.scan.widget.BrowserWebView systemWebView;
    /**
     * Holds either x5WebView or systemWebView; every navigation helper compares it against
     * x5WebView to choose.
     */
    public ViewGroup currentWebView;
    public PopupWindow menuPopup;
    /** The download panel with its Start, Stop and Close buttons (layout ids button1, button2, button3). */
    public View downloadPanel;
    public Button startButton;
    public Button stopButton;
    public Button closeButton;
    /**
     * These are pending file-chooser callbacks, one per callback shape. onActivityResult answers
     * and clears each non-null one.
     */
    public android.webkit.ValueCallback<Uri[]> systemFileCallback;
    public ValueCallback<Uri[]> fileCallbackLegacy;
    public ValueCallback<Uri> fileCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.activity_web_host);
        urlInput = findViewById(R.id.url_input);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        progressBar = findViewById(R.id.progress_bar);
        x5WebView = findViewById(R.id.x5_web_view);
        systemWebView = findViewById(R.id.system_web_view);
        downloadPanel = findViewById(R.id.download_panel);
        startButton = findViewById(R.id.button1);
        stopButton = findViewById(R.id.button2);
        closeButton = findViewById(R.id.button3);
        TextView popupText = new TextView(this);
        popupText.setText(R.string.popup_text);
        menuPopup = new PopupWindow(popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.copy_button).setOnClickListener(new ActionClickListener(this, urlInput));
        backButton.setOnClickListener(v -> goBack());
        forwardButton.setOnClickListener(v -> {
            if (currentWebView == x5WebView) x5WebView.goForward(); else systemWebView.goForward();
        });
        urlInput.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        urlInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Go action is taken; returning false leaves other actions to the field.
            if (actionId != EditorInfo.IME_ACTION_GO) {
                return false;
            }
            // The typed text goes to TaskRunnable kind 7, the same task the image menu's second
            // item runs, but it is posted to the main thread instead of run inline.
            uiHandler.post(new TaskRunnable(this, 7, v.getText().toString()));
            return true;
        });

        // Mode 0 selects the system web view, and any other value selects X5.
        if (BrowserConfig.webViewMode == 0) {
            // The controller is not stored; only its constructor's setup is needed here.
            new WebViewController(this, systemWebView, progressBar, this);
            systemWebView.setDownloadListener(new DownloadHandler(this));
            systemWebView.setOnLongClickListener(new ImageLongPressMenu(this, systemWebView));
            x5WebView.setVisibility(View.GONE);
            currentWebView = systemWebView;
        } else {
            new WebViewSetup(this, x5WebView, progressBar, this);
            if (BrowserConfig.webViewMode == 2) {
                // Only mode 2 gives the X5 view this page client and FileChooserClient; other
                // non-zero modes skip both.
                x5WebView.setWebViewClient(new BrowserWebViewClient(0, this));
                // That client colours the top bar from the page's drawing cache.
                x5WebView.setDrawingCacheEnabled(true);
                x5WebView.setWebChromeClient(new FileChooserClient(this));
            }
            // X5 downloads go to ObjectPool, whose owner field IndexedTask kind 10 reads for its
            // toast.
            x5WebView.setDownloadListener(new ObjectPool(this));
            x5WebView.setOnLongClickListener(new ImageLongPressListener(this, x5WebView));
            // Page scripts reach this object under the name X5ButtonBridge.
            x5WebView.addJavascriptInterface(new X5ButtonBridge(this), "X5ButtonBridge");
            systemWebView.setVisibility(View.GONE);
            currentWebView = x5WebView;
        }
        // This call comes after currentWebView is set, because canGoBack branches on it.
        updateNavButtons();
        // The data URI of an ACTION_VIEW intent, as Start builds, becomes the first page; without
        // data nothing loads.
        Uri start = getIntent().getData();
        if (start != null) {
            loadUrl(start.toString());
        }
    }

    public void loadUrl(String url) {
        if (currentWebView == x5WebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    /** Shows the text in the URL field unless the user is editing it. */
    public void showInUrlField(String text) {
        // Keeps page loads from overwriting text the user is typing; BrowserWebViewClient2 calls
        // this on page start and finish.
        if (!urlInput.hasFocus()) {
            urlInput.setText(text);
        }
    }

    public void updateNavButtons() {
        boolean x5 = currentWebView == x5WebView;
        backButton.setEnabled(canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    public void applyFullScreen(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Whether storage may be written; asks for it when not. */
    public boolean checkStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Returns true at once when permission is granted. Otherwise it starts the request and
        // returns false, and the user's answer arrives later.
        if (PermissionHelper.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionHelper.requestPermissions(this, new String[]{permission});
        return false;
    }

    /** Opens the URL in another app; false when none can. */
    public boolean openUrlInBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isWebScheme(Context context, String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * Behaves like openUrlInBrowser but reports nothing: when no app handles the URI, nothing
     * happens.
     */
    public static void openExternalUri(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void openShareChooser(Context context, String url) {
        // A null chooser title leaves the system's default title.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(send, null));
    }

    /** Lets the user pick a file for the page that waits for one. */
    public void showMenuDialog() {
        // Any openable file type may be picked, and the result comes back under PICK_FILE.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(pick, PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE) {
            return;
        }
        // A cancelled pick and missing data both give null, which each callback receives so the
        // page stops waiting.
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // Array callbacks get a one-element array or null, never an empty array.
        Uri[] pickedAll = picked == null ? null : new Uri[]{picked};
        if (systemFileCallback != null) {
            systemFileCallback.onReceiveValue(pickedAll);
            // Clearing after use keeps a later result from reaching a callback that has already
            // answered.
            systemFileCallback = null;
        }
        if (fileCallbackLegacy != null) {
            fileCallbackLegacy.onReceiveValue(pickedAll);
            fileCallbackLegacy = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(picked);
            fileCallback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the active view's history first; only at its start does the activity handle
        // the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean canGoBack() {
        return currentWebView == x5WebView ? x5WebView.canGoBack() : systemWebView.canGoBack();
    }

    private void goBack() {
        if (currentWebView == x5WebView) {
            x5WebView.goBack();
        } else {
            systemWebView.goBack();
        }
    }
}
