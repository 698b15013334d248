/*
 * Robolectric tests of the web screen's download listener, its JavaScript bridges and
 * BrowserHelper. Each test launches the screen through WebHostActivityTest with write storage
 * granted. bridge finds a registered interface by its type in the shadow web view's
 * javascriptInterfaces map. settle idles the main looper 50 times over about a second, so work
 * posted from background threads gets to run. The tests cover downloads opened in another app or a
 * toast when none can open them, data URLs saved by the bridges, getSource setting
 * SdkApplication.enabled, the X5 button callbacks, and BrowserHelper's toast and settings.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import app.browser.BrowserHelper;
import app.main.R;
import app.web.X5ButtonBridge;
import client.home.scan.SdkApplication;
import client.home.scan.WebHostActivity;
import client.home.scan.WebHostActivityTest;

@RunWith(RobolectricTestRunner.class)
public class DownloadsAndBridgesTest {
    @After
    public void reset() {
        new WebHostActivityTest().reset();
    }

    static WebHostActivity launch(int mode) {
        WebHostActivity activity = WebHostActivityTest.launch(mode, WebHostActivityTest.PAGE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    /** The JS interface of the given type that the screen registered on its web view. */
    static <T> T bridge(WebHostActivity activity, Class<T> type) {
        HashMap<String, Object> all = ReflectionHelpers.getField(shadowOf(WebHostActivityTest.engine(activity)), "javascriptInterfaces");
        // findFirst().get() throws NoSuchElementException when no interface of that type was
        // registered, which fails the test.
        return type.cast(all.values().stream().filter(type::isInstance).findFirst().get());
    }

    /** Runs the main looper until the background runner has had its turn. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pageDownloadsOpenElsewhereOrTellNoAppCan() throws Exception {
        // Modes 0 and 1 cover the system and X5 web views.
        for (int mode = 0; mode <= 1; mode++) {
            WebHostActivity activity = launch(mode);
            DownloadListener listener = shadowOf(WebHostActivityTest.engine(activity)).getDownloadListener();
            listener.onDownloadStart("http://127.0.0.1:8080/file.zip", "", "", "application/zip", 10);
            settle();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://127.0.0.1:8080/file.zip", opened.getDataString());

            // With checkActivities on, starting an activity that nothing resolves fails, so the
            // screen shows no_app_to_open; the check is turned off again before the next mode.
            shadowOf(activity.getApplication()).checkActivities(true);
            listener.onDownloadStart("http://127.0.0.1:8080/file.zip", "", "", "application/zip", 10);
            settle();
            shadowOf(activity.getApplication()).checkActivities(false);
            assertEquals(activity.getString(R.string.no_app_to_open), ShadowToast.getTextOfLatestToast());
            // Cleared so the next mode's toast check starts empty.
            ShadowToast.reset();
        }
    }

    @Test
    public void bridgesSaveDataUrlOrReportFailure() throws Exception {
        WebHostActivity system = launch(0);
        // The bridge saves the data URL's payload under a name built from the given one; nothing
        // is written under the plain name.
        bridge(system, JsBridge.class).down("data:text/plain;base64,aGVsbG8=", "a.txt");
        // The hidden suffix is empty, so the MD5 of "hello" lands between every character of the name.
        String saved = "a.txt".replace("", ".5d41402abc4b2a76b9719d911017c592");
        assertFalse(new File("a.txt").exists());
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(saved).toPath()));
        assertEquals(system.getString(R.string.jpc8, saved), ShadowToast.getTextOfLatestToast());
        new File(saved).delete();

        WebHostActivity x5 = launch(1);
        // A one-character Base64 payload cannot be decoded, so nothing is saved under the name.
        bridge(x5, JsBridge2.class).down("data:text/plain;base64,a", "bad.txt");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(new File("bad.txt").exists());
    }

    @Test
    public void getSourceSetsEnabledFromThePagesAnswer() {
        WebHostActivity activity = launch(0);
        JsBridge bridge = bridge(activity, JsBridge.class);
        // Starts from false so the effect of the first call can be seen.
        SdkApplication.enabled = false;
        bridge.getSource(JsBridge.decodeText("x5jDusSTZu6fiMSRdHJ1ZWbun4jEkcO8x5jEkw=="));
        assertTrue(SdkApplication.enabled);
        // An answer the bridge does not recognise leaves the flag as it was.
        bridge.getSource("other");
        assertTrue(SdkApplication.enabled);
        bridge.getSource(JsBridge.decodeText("YseYxJVm7p+IxJFmYWxzZWbun4jEke6fiMeYxIE="));
        assertFalse(SdkApplication.enabled);

        // JsBridge2 decodes its answers with its own decodeString and follows the same
        // true-then-false sequence.
        JsBridge2 bridge2 = bridge(launch(1), JsBridge2.class);
        bridge2.getSource(JsBridge2.decodeString("w7zHlMSPw7zDvMSPdHJ1ZcO8w7zEj8eYZMSR"));
        assertTrue(SdkApplication.enabled);
        bridge2.getSource(JsBridge2.decodeString("YsO8xJHDvMO8xI9mYWxzZcO8w7zEj2ZhxJM="));
        assertFalse(SdkApplication.enabled);
    }

    @Test
    public void x5ButtonsChangeNothingWithoutTheX5Extension() {
        WebHostActivity activity = launch(1);
        X5ButtonBridge bridge = bridge(activity, X5ButtonBridge.class);
        // None of the four callbacks shows a toast or moves the view away from PAGE.
        bridge.onCustomButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onPageVideoClicked();
        bridge.onX5ButtonClicked();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(WebHostActivityTest.PAGE, activity.x5WebView.getUrl());
    }

    @Test
    public void helperToastsAndKeepsFirstSetting() {
        WebHostActivity activity = launch(1);
        BrowserHelper.showToast(activity, "on screen");
        assertEquals("on screen", ShadowToast.getTextOfLatestToast());
        // showToast works with the application context as well as with an activity.
        BrowserHelper.showToast(RuntimeEnvironment.getApplication(), "elsewhere");
        assertEquals("elsewhere", ShadowToast.getTextOfLatestToast());

        BrowserHelper.putSetting("name", "name=\"first\"");
        BrowserHelper.putSetting("name", "name=\"second\"");
        BrowserHelper.putSetting("plain", "value");
        // putSetting keeps the first value given for a name and cuts a value of the form
        // name="..." down to the quoted text; a value without that form is stored as it is.
        assertEquals("first", BrowserHelper.settings.get("name"));
        assertEquals("value", BrowserHelper.settings.get("plain"));
    }
}
