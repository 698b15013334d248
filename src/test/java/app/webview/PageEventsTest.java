/*
 * Drives the page callbacks of WebHostActivity under Robolectric by calling the web and chrome
 * clients each launched activity installed, then checking the activity's views, dialogs, started
 * intents and stored callbacks. Mode 0 gives the system WebView and modes 1 and 2 the x5 view, so
 * most behaviours are checked once per engine. The fake handlers and callbacks passed in append to
 * the shared calls list, which records which answers reached the page and in what order.
 * BrowserConfig switches are static; tests set them and they are put back after each test.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Logger;
import org.robolectric.util.ReflectionHelpers;
import java.util.logging.Level;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.browser.StatEvent;
import app.main.R;
import app.web.MessageDialog;
import client.home.scan.WebHostActivity;
import client.home.scan.WebHostActivityTest;
import config.BrowserConfig;

@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {
    /**
     * Shared with WebHostActivityTest, so pages finished here match the URL the activity was
     * started with.
     */
    static final String PAGE = WebHostActivityTest.PAGE;
    /**
     * Filled by the fake handlers and callbacks each test passes in. JUnit makes a new test
     * instance for every test, so the list starts empty each time.
     */
    final List<Object> calls = new ArrayList<>();

    /**
     * BrowserConfig fields are static and outlive a test, so the switches these tests flip are
     * cleared here. The mode and prefs are then restored through WebHostActivityTest's own reset.
     */
    @After
    public void reset() {
        BrowserConfig.blockedHosts = "";
        BrowserConfig.customTitle = "";
        BrowserConfig.popupMenuEnabled = false;
        BrowserConfig.disableVideoFullscreen = false;
        new WebHostActivityTest().reset();
    }

    /**
     * Starts the activity on PAGE with the given engine mode.
     */
    static WebHostActivity launch(int mode) {
        return WebHostActivityTest.launch(mode, PAGE);
    }

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds and advances the
     * looper's clock, so delayed progress and timeout steps are reached without real waiting.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The page's link started, the progress ran to 95, then the engine reported 50%. */
    private void assertProgressRunsAndHides(WebHostActivity activity, boolean handledHere, Runnable reportProgress) {
        // handledHere is the result of shouldOverrideUrlLoading, which was already evaluated when
        // the caller built the arguments. False means the link stays in the view.
        assertFalse(handledHere);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // After half a second of looper time the animation has reached 95 without any report from
        // the engine.
        idle(500);
        assertEquals(95, activity.progressBar.getProgress());
        // The report is deferred through a Runnable so it arrives only after the 95 check. A
        // report of 50 still ends at 100 and hides the bar within 200 ms.
        reportProgress.run();
        idle(200);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void x5PageShowsUrlThenTitleAnimatesProgressAndCancelsSslErrors() {
        WebHostActivity activity = launch(1);
        WebViewClient client = activity.x5WebView.getWebViewClient();
        ChromeClient chrome = (ChromeClient) activity.x5WebView.getWebChromeClient();
        // The started URL fills the address field before any title arrives.
        client.onPageStarted(activity.x5WebView, "http://127.0.0.1:8080/a", null);
        assertEquals("http://127.0.0.1:8080/a", activity.urlInput.getText().toString());
        assertProgressRunsAndHides(activity,
                client.shouldOverrideUrlLoading(activity.x5WebView, "http://127.0.0.1:8080/b"),
                () -> chrome.onProgressChanged(activity.x5WebView, 50));
        chrome.onReceivedTitle(activity.x5WebView, "Title");
        assertEquals("Title", activity.urlInput.getText().toString());
        // On finish the x5 path shows the view's own title, while the system test below expects
        // the finished URL instead.
        client.onPageFinished(activity.x5WebView, PAGE);
        assertEquals(activity.x5WebView.getTitle(), activity.urlInput.getText().toString());
        // Only cancel is recorded, so proceed is never called for an SSL error.
        client.onReceivedSslError(activity.x5WebView, new SslErrorHandler() {
            public void proceed() { calls.add("proceed"); }
            public void cancel() { calls.add("cancel"); }
        }, null);
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void systemPageShowsUrlThenTitleAnimatesProgressAndCancelsSslErrors() {
        WebHostActivity activity = launch(0);
        // Robolectric's shadow returns the clients the activity set on the system WebView.
        android.webkit.WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        client.onPageStarted(activity.systemWebView, "http://127.0.0.1:8080/a", null);
        assertEquals("http://127.0.0.1:8080/a", activity.urlInput.getText().toString());
        assertProgressRunsAndHides(activity,
                client.shouldOverrideUrlLoading(activity.systemWebView, "http://127.0.0.1:8080/b"),
                () -> chrome.onProgressChanged(activity.systemWebView, 50));
        chrome.onReceivedTitle(activity.systemWebView, "Title");
        assertEquals("Title", activity.urlInput.getText().toString());
        client.onPageFinished(activity.systemWebView, PAGE);
        // Unlike the x5 path, finishing puts the page URL back in the field.
        assertEquals(PAGE, activity.urlInput.getText().toString());
        client.onReceivedSslError(activity.systemWebView, new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                calls.add("cancel");
            }
        }, null);
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void ownClientFinishesPageAndRoutesLinksByScheme() {
        // Mode 2 runs the x5 view with the client whose finish, timeout and link rules are checked
        // here.
        WebHostActivity activity = launch(2);
        WebViewClient client = activity.x5WebView.getWebViewClient();
        client.onPageFinished(activity.x5WebView, PAGE);
        // The top bar takes the colour of the pixel at (100, 3) in the page's drawing cache.
        assertEquals(activity.x5WebView.getDrawingCache().getPixel(100, 3),
                ((ColorDrawable) activity.findViewById(R.id.top_bar).getBackground()).getColor());
        // Finishing schedules message 0 on the timeout handler. Five seconds of looper time later
        // the progress bar is gone.
        assertTrue(activity.timeoutHandler.hasMessages(0));
        idle(5000);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // A tel: link is handled here and leaves as an intent carrying the same URI. An http link
        // to another host stays in the view while no hosts are listed.
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, "http://other.net/x"));

        // With a custom title the top bar is not coloured on finish; this is checked on a freshly
        // launched activity.
        BrowserConfig.customTitle = "Own title";
        WebHostActivity titled = launch(2);
        titled.x5WebView.getWebViewClient().onPageFinished(titled.x5WebView, PAGE);
        assertNull(titled.findViewById(R.id.top_bar).getBackground());

        BrowserConfig.blockedHosts = "example.org,127.0.0.1";
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, "http://EXAMPLE.org/x"));
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "http://other.net/x"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://other.net/x",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Checks the shown MessageDialog and clicks the view that runs its confirm or cancel listener. */
    static void answer(String title, String text, boolean confirm) {
        // Takes the latest dialog Robolectric saw, so it must be called right after the step that
        // shows one.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // With confirm true this clicks the btn_cancel view, and with false the btn_confirm view.
        // The recorded calls in the tests show that the first confirms the page's result and the
        // second cancels it.
        dialog.findViewById(confirm ? R.id.btn_cancel : R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void x5AlertAndConfirmAnswerThePage() {
        WebHostActivity activity = launch(1);
        ChromeClient chrome = (ChromeClient) activity.x5WebView.getWebChromeClient();
        // Each fake JsResult records which of its two methods the dialog called.
        chrome.onJsAlert(activity.x5WebView, PAGE, "Hello", new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void cancel() { calls.add("cancel"); }
            public void confirm() { calls.add("confirm"); }
        });
        // An alert's dialog is titled with the prompt_title string, a confirm's with
        // confirm_title.
        answer(activity.getString(R.string.prompt_title), "Hello", true);
        chrome.onJsConfirm(activity.x5WebView, PAGE, "Sure?", new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void cancel() { calls.add("cancel"); }
            public void confirm() { calls.add("confirm"); }
        });
        answer(activity.getString(R.string.confirm_title), "Sure?", false);
        // The order shows the alert was confirmed and the confirm was cancelled.
        assertEquals(List.of("confirm", "cancel"), calls);
    }

    @Test
    public void systemAlertAndConfirmAnswerThePage() {
        WebHostActivity activity = launch(0);
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        // A real JsResult with a receiver. Only the alert's confirm reaches the receiver, with
        // true, so the confirm's cancel is checked through the shadow's cancelled flag instead.
        JsResult alert = new JsResult(result -> calls.add(result.getResult()));
        chrome.onJsAlert(activity.systemWebView, PAGE, "Hello", alert);
        answer(activity.getString(R.string.prompt_title), "Hello", true);
        JsResult confirm = new JsResult(result -> calls.add(result.getResult()));
        chrome.onJsConfirm(activity.systemWebView, PAGE, "Sure?", confirm);
        answer(activity.getString(R.string.confirm_title), "Sure?", false);
        assertEquals(List.of(true), calls);
        assertFalse(shadowOf(alert).wasCancelled());
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void showErrorShowsMessageThatItsButtonCloses() {
        WebHostActivity activity = launch(1);
        // showError builds a plain AlertDialog, not a MessageDialog, so its message is read
        // through the shadow.
        MessageDialog.showError(activity, "broken");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("broken", shadowOf(dialog).getMessage().toString());
        // The window must be of the ordinary application type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismissal is only seen after idling the looper.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void geolocationPromptNamesHostAndRefusingDeniesIt() {
        WebHostActivity activity = launch(1);
        ChromeClient chrome = (ChromeClient) activity.x5WebView.getWebChromeClient();
        // The fake callback records the origin and allow flag of each call it receives.
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:8080",
                (origin, allow, retain) -> calls.add(origin + " " + allow));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt text names the host taken from the origin.
        assertTrue(((TextView) dialog.findViewById(R.id.text_content)).getText().toString().contains("127.0.0.1"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The engine's own handler has already granted it when the dialog is shown.
        assertEquals(List.of("http://127.0.0.1:8080 true", "http://127.0.0.1:8080 false"), calls);

        // On a second prompt, clicking btn_cancel only closes the dialog, and this callback
        // records nothing.
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:8080", (origin, allow, retain) -> { });
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionRequestsAreGrantedAsAsked() {
        // One array instance serves both requests. List.equals compares arrays by identity, so
        // each grant must pass back this same array, not a copy.
        String[] asked = {android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        WebHostActivity x5 = launch(1);
        ((ChromeClient) x5.x5WebView.getWebChromeClient()).onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(PAGE); }
            public String[] getResources() { return asked; }
            public void grant(String[] granted) { calls.add(granted); }
            public void deny() { calls.add("deny"); }
        });
        WebHostActivity system = launch(0);
        shadowOf(system.systemWebView).getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(PAGE); }
            public String[] getResources() { return asked; }
            public void grant(String[] granted) { calls.add(granted); }
            public void deny() { calls.add("deny"); }
        });
        // Idling runs any grant posted to the main looper before the list is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(asked, asked), calls);
    }

    @Test
    public void x5VideoGoesFullScreenWithPopupAndBack() throws Exception {
        BrowserConfig.popupMenuEnabled = true;
        // EventBus lets the default bus be installed only while none exists, so the static is
        // cleared first. The installed logger copies each message into calls.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EventBus.builder().logger(new Logger() {
            public void log(Level level, String msg) { calls.add(msg); }
            public void log(Level level, String msg, Throwable th) { }
        }).installDefaultEventBus();
        WebHostActivity activity = launch(1);
        ChromeClient chrome = (ChromeClient) activity.x5WebView.getWebChromeClient();
        View video = new View(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Showing the custom view moves it into the window's decor view, hides the x5 view and
        // sets the fullscreen flag. With popupMenuEnabled it also shows the menu popup.
        chrome.onShowCustomView(video, () -> calls.add("hidden"));
        assertSame(decor, video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        assertTrue(isFullScreen(activity));
        assertTrue(activity.menuPopup.isShowing());
        // Waits real time past the auto-hide delay, then idles the looper so work posted meanwhile
        // runs and closes the popup.
        Thread.sleep(PopupAutoHide.DELAY_MS + 300);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.menuPopup.isShowing());

        // Hiding reverses each step, asks for orientation 1 (the portrait value of ActivityInfo)
        // and calls the engine's hidden callback.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertEquals(1, activity.getRequestedOrientation());
        assertFalse(isFullScreen(activity));
        // The StatEvent went to the default bus, which has no subscriber here.
        assertEquals("No subscribers registered for event class " + StatEvent.class.getName(), calls.get(0));
        // The callback's mark comes last, after any bus log lines.
        assertEquals("hidden", calls.get(calls.size() - 1));
    }

    @Test
    public void systemVideoGoesFullScreenAndBackOrIsRefused() {
        WebHostActivity activity = launch(0);
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> calls.add("hidden"));
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertTrue(isFullScreen(activity));
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertEquals(List.of("hidden"), calls);

        // With fullscreen video switched off, onShowCustomView hands the callback straight back
        // without attaching the view.
        BrowserConfig.disableVideoFullscreen = true;
        chrome.onShowCustomView(video, () -> calls.add("refused"));
        assertNull(video.getParent());
        assertEquals(List.of("hidden", "refused"), calls);
        // The loading view offered while video buffers is a ProgressBar.
        assertTrue(chrome.getVideoLoadingProgressView() instanceof android.widget.ProgressBar);
    }

    static boolean isFullScreen(WebHostActivity activity) {
        // Tests only the FLAG_FULLSCREEN bit of the window's flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void fileChooserRequestsReachTheMainScreen() {
        WebHostActivity x5 = launch(1);
        ChromeClient chrome = (ChromeClient) x5.x5WebView.getWebChromeClient();
        com.tencent.smtt.sdk.ValueCallback<Uri[]> many = value -> { };
        com.tencent.smtt.sdk.ValueCallback<Uri> one = value -> { };
        // The Uri[] callback lands in fileCallbackLegacy and the single-Uri one in fileCallback.
        // The x5 path also starts an ACTION_GET_CONTENT picker for a result.
        chrome.onShowFileChooser(x5.x5WebView, many, null);
        chrome.openFileChooser(one, "*/*", "");
        assertSame(many, x5.fileCallbackLegacy);
        assertSame(one, x5.fileCallback);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(x5).getNextStartedActivityForResult().intent.getAction());

        WebHostActivity own = launch(2);
        // Mode 2 stores the callbacks in the same two fields.
        own.x5WebView.getWebChromeClient().onShowFileChooser(own.x5WebView, many, null);
        own.x5WebView.getWebChromeClient().openFileChooser(one, "*/*", "");
        assertSame(many, own.fileCallbackLegacy);
        assertSame(one, own.fileCallback);

        WebHostActivity system = launch(0);
        android.webkit.ValueCallback<Uri[]> systemMany = value -> { };
        // The system engine keeps its callback in its own field, systemFileCallback.
        shadowOf(system.systemWebView).getWebChromeClient()
                .onShowFileChooser(system.systemWebView, systemMany, null);
        assertSame(systemMany, system.systemFileCallback);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(system).getNextStartedActivityForResult().intent.getAction());
    }
}
