/*
 * Acts as a command-line entry point that runs its own test method through JUnit with the
 * Robolectric runner. JUnit creates the test instance itself, so main passes the first argument
 * through a system property, then prints every failure's trace and exits with 0 or 1. The test
 * either builds FlashScanActivity and dumps its visible view tree, or starts WebHostActivity with
 * an ACTION_VIEW intent. In the second case it drains the main looper and then prints the active
 * web view's class, the URL field text and the loaded URL.
 */
package client.home.scan;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.core.scan.ui.activity.FlashScanActivity;

/**
 * Starts the app under Robolectric, its host here. With a URL it launches the main screen on it
 * and prints what the screen then holds; with "scan" it launches the scan screen and prints its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Start {
    public static void main(String[] args) {
        // A missing argument becomes an empty string, so getProperty never returns null in the
        // test.
        System.setProperty("start.arg", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        String arg = System.getProperty("start.arg");
        if ("scan".equals(arg)) {
            FlashScanActivity scan = Robolectric.buildActivity(FlashScanActivity.class).create().start().get();
            printViews(scan.getWindow().getDecorView().findViewById(android.R.id.content), "");
            return;
        }
        WebHostActivity host = Robolectric.buildActivity(WebHostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(arg))).setup().get();
        // Runs the tasks queued on the main looper before any state is printed.
        ShadowLooper.idleMainLooper();
        boolean x5 = host.currentWebView == host.x5WebView;
        System.out.println("web view: " + host.currentWebView.getClass().getName());
        System.out.println("URL field: " + host.urlInput.getText());
        // The URL is read from whichever view is active, since onCreate hid the other one.
        System.out.println("loaded: " + (x5 ? host.x5WebView.getUrl() : host.systemWebView.getUrl()));
    }

    private static void printViews(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no positive id print with an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getName() + " " + name);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indent, so a direct child of the content frame
                // prints two spaces in.
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
