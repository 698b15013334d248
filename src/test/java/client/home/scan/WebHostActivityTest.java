/*
 * Launches WebHostActivity under Robolectric with a view intent and checks four things: start-up
 * loading in each engine mode, the address field's go action and focus handling, back-key history,
 * and delivery of picked files to waiting callbacks. launch and engine are public static so
 * PageEventsTest builds and inspects its activities the same way. reset restores the static
 * BrowserConfig values that both test classes change.
 */
package client.home.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import config.BrowserConfig;

@RunWith(RobolectricTestRunner.class)
public class WebHostActivityTest {
    public static final String PAGE = "http://127.0.0.1:8080/index.html";

    public static WebHostActivity launch(int mode, String url) {
        // The mode is static config read while the activity is created, so it must be set before
        // building. setup runs the activity through to resumed.
        BrowserConfig.webViewMode = mode;
        return Robolectric.buildActivity(WebHostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
    }

    /** The android.webkit.WebView that the shown view loads into. */
    public static WebView engine(WebHostActivity activity) {
        // The x5 view's inner view is cast to the platform WebView so Robolectric's WebView shadow
        // can read what either engine loaded.
        return activity.currentWebView == activity.x5WebView
                ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    @After
    public void reset() {
        // Puts the mode back to 1 and drops prefs, both static, so later tests start from the same
        // values.
        BrowserConfig.webViewMode = 1;
        BrowserConfig.prefs = null;
    }

    @Test
    public void startUrlLoadsInEachMode() {
        for (int mode = 0; mode <= 2; mode++) {
            WebHostActivity activity = launch(mode, PAGE);
            // Mode 0 selects the system WebView and modes 1 and 2 the x5 view. Each loads the
            // intent's URL with mixed content in compatibility mode.
            assertSame(mode == 0 ? activity.systemWebView : activity.x5WebView, activity.currentWebView);
            assertEquals(PAGE, shadowOf(engine(activity)).getLastLoadedUrl());
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, engine(activity).getSettings().getMixedContentMode());
        }
    }

    @Test
    public void goActionLoadsTypedText() {
        WebHostActivity activity = launch(1, PAGE);
        activity.urlInput.setText("file:///sdcard/other.html");
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The loaded URL is read only after idling, so work the go action posts has run.
        ShadowLooper.idleMainLooper();
        assertEquals("file:///sdcard/other.html", activity.x5WebView.getUrl());
    }

    @Test
    public void focusClearsFieldAndLosingItShowsShortTitleBeforeHiddenServicesFail() {
        WebHostActivity activity = launch(1, PAGE);
        activity.urlInput.setText(PAGE);
        // Gaining focus empties the field.
        activity.urlInput.getOnFocusChangeListener().onFocusChange(activity.urlInput, true);
        assertEquals("", activity.urlInput.getText().toString());
        // The keyboard's service is asked for under a hidden name, which answers null here.
        assertThrows(NullPointerException.class,
                () -> activity.urlInput.getOnFocusChangeListener().onFocusChange(activity.urlInput, false));
        assertEquals(PAGE.substring(0, 14) + "...", activity.urlInput.getText().toString());
        // The copy button asks for the clipboard under a hidden name too.
        assertThrows(NullPointerException.class, () -> activity.findViewById(app.main.R.id.copy_button).performClick());
    }

    @Test
    public void backKeyGoesBackInPageHistoryFirst() {
        WebHostActivity activity = launch(0, PAGE);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two history entries let the first back press go back inside the page and return true.
        shadowOf(activity.systemWebView).pushEntryToHistory(PAGE);
        shadowOf(activity.systemWebView).pushEntryToHistory("http://127.0.0.1:8080/second.html");
        assertEquals(true, activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());
        // The second press does not call goBack again, so the count stays 1. Its return value is
        // not checked.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());
    }

    @Test
    public void pickedFileReachesWaitingCallbackAndCancelGivesNull() {
        WebHostActivity activity = launch(1, PAGE);
        List<Object> received = new ArrayList<>();
        activity.fileCallback = received::add;
        // showMenuDialog starts the ACTION_GET_CONTENT picker for a result.
        activity.showMenuDialog();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri file = Uri.parse("content://media/1");
        // A picked file reaches fileCallback and that field is cleared. A cancelled pick then
        // gives null to systemFileCallback, which is cleared too.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        activity.systemFileCallback = value -> received.add(value);
        activity.showMenuDialog();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(file, received.get(0));
        assertNull(received.get(1));
        assertNull(activity.fileCallback);
        assertNull(activity.systemFileCallback);
    }
}
