/*
 * Robolectric tests of the web screen's download panel against a local HttpServer. The server has
 * three paths: one serves a small body, one answers 404, and one sends half its announced body and
 * then waits until released. Each test opens the screen with a VIEW intent and starts the download
 * through BrowserHelper.setupControls. It then polls the main looper until a dialog or toast
 * appears. Together the tests check the start and stop buttons, both buttons of the
 * finished-download dialog, the toast for an HTTP error and that a stopped download shows neither
 * a dialog nor a toast.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.main.R;
import client.home.scan.WebHostActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadPanelTest {
    static final byte[] BODY = "downloaded bytes".getBytes();
    final CountDownLatch sent = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;
    WebHostActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port; open reads the real port back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/data.txt", ex -> {
            ex.sendResponseHeaders(200, BODY.length);
            ex.getResponseBody().write(BODY);
            ex.close();
        });
        server.createContext("/missing.txt", ex -> {
            // A length of -1 sends the status with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.createContext("/slow.bin", ex -> {
            // Announces twice the body's length but sends only one copy before counting sent down,
            // so the client sees an unfinished download until release opens.
            ex.sendResponseHeaders(200, BODY.length * 2L);
            OutputStream out = ex.getResponseBody();
            out.write(BODY);
            out.flush();
            sent.countDown();
            try {
                // Waits at most 10 seconds, so a test that never releases still lets this handler
                // finish.
                release.await(10, TimeUnit.SECONDS);
                out.write(BODY);
            } catch (Exception ignored) {
            }
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Releases a waiting slow handler so it can write and close before the server stops.
        release.countDown();
        server.stop(0);
    }

    void open(String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        activity = Robolectric.buildActivity(WebHostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        BrowserHelper.setupControls(activity, url);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds and idles the main looper each time, so posted UI
        // work such as dialogs and toasts gets to run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadSavesFileAndItsDialogOpensOrClosesIt() throws Exception {
        open("/files/data.txt");
        assertEquals(View.VISIBLE, activity.downloadPanel.getVisibility());
        // While the download runs, start is disabled and stop is enabled.
        assertFalse(activity.startButton.isEnabled());
        assertTrue(activity.stopButton.isEnabled());

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(activity.startButton.isEnabled());
        assertFalse(activity.stopButton.isEnabled());
        assertTrue(first.isShowing());
        // The negative button only dismisses the dialog.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());

        activity.startButton.performClick();
        // Start begins a second download; waiting for a dialog other than first picks out this
        // download's own dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the saved file with a VIEW intent of type text/plain.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        File file = new File(view.getData().getPath());
        assertEquals("data.txt", file.getName());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // The dialog shows the path relative to the working directory.
        File saved = Paths.get("").toAbsolutePath().relativize(file.toPath()).toFile();
        assertEquals(activity.getString(R.string.dialog_message_format, saved),
                shadowOf(second).getMessage().toString());

        // Close hides the panel.
        activity.closeButton.performClick();
        assertEquals(View.GONE, activity.downloadPanel.getVisibility());
    }

    @Test
    public void downloadErrorIsToasted() throws Exception {
        open("/missing.txt");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is "HTTP" followed by the status code.
        assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void stopEndsDownloadAndReenablesStart() throws Exception {
        open("/slow.bin");
        // Waits until the first half has been sent, so stop lands in the middle of the download.
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        activity.stopButton.performClick();
        assertTrue(activity.startButton.isEnabled());
        assertFalse(activity.stopButton.isEnabled());

        release.countDown();
        // Gives the download thread time to see the rest of the body after release; no dialog and
        // no toast may follow a stopped download.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
