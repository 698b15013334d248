/*
 * Tests the web screen's long-press menu for images, in both the system web view (mode 0) and the
 * X5 web view (mode 1), using a hit-test result set on the shadow web view. longPress returns the
 * menu dialog only when the listener says it handled the press, and it asserts that a new dialog
 * appeared exactly in that case. The tests cover the menu's four items, the hit types that show
 * nothing, and what happens when storage permission is missing.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.main.R;
import client.home.scan.WebHostActivity;
import client.home.scan.WebHostActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ImageLongPressTest {
    /**
     * Serves only as the hit's extra and as the URL that later checks compare against.
     */
    static final String IMAGE = "http://127.0.0.1:9/cat.png";

    @After
    public void reset() {
        // Clears state left by the launch through WebHostActivityTest's own reset.
        new WebHostActivityTest().reset();
    }

    /** Long-presses the shown web view over a hit of the given type and answers the menu's dialog. */
    static AlertDialog longPress(WebHostActivity activity, int type) {
        WebView engine = WebHostActivityTest.engine(activity);
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(type, IMAGE));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        boolean handled = shadowOf(engine).getOnLongClickListener().onLongClick(engine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A press that returns true must show a new dialog, and a press that returns false must
        // not.
        assertEquals(handled, dialog != before);
        return handled ? dialog : null;
    }

    static WebHostActivity launch(int mode) {
        WebHostActivity activity = WebHostActivityTest.launch(mode, WebHostActivityTest.PAGE);
        // Granting write storage lets the menu show; without the grant the screen asks for
        // permission instead, as the last test checks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    @Test
    public void x5ImageMenuOpensImageInPageOrSavesIt() {
        WebHostActivity activity = launch(1);
        AlertDialog dialog = longPress(activity, WebView.HitTestResult.IMAGE_TYPE);
        assertEquals(activity.getString(R.string.image_options_title), shadowOf(dialog).getTitle().toString());
        assertEquals(4, shadowOf(dialog).getItems().length);
        // Item 1 loads the image in the same X5 view and closes the dialog.
        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
        assertEquals(IMAGE, activity.x5WebView.getUrl());

        // Item 0 of the menu for an image inside a link starts the download panel.
        shadowOf(longPress(activity, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)).clickOnItem(0);
        assertEquals(View.VISIBLE, activity.downloadPanel.getVisibility());
        // A plain link is not handled.
        assertSame(null, longPress(activity, WebView.HitTestResult.ANCHOR_TYPE));
    }

    @Test
    public void systemImageMenuOpensElsewhereOrShares() {
        WebHostActivity activity = launch(0);
        // In the system view, item 2 opens the image elsewhere with a VIEW intent and item 3
        // shares it through a chooser.
        shadowOf(longPress(activity, WebView.HitTestResult.IMAGE_TYPE)).clickOnItem(2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(IMAGE, opened.getDataString());
        shadowOf(longPress(activity, WebView.HitTestResult.IMAGE_TYPE)).clickOnItem(3);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertSame(null, longPress(activity, WebView.HitTestResult.EDIT_TEXT_TYPE));
    }

    @Test
    public void withoutStoragePermissionNothingShows() {
        WebHostActivity activity = WebHostActivityTest.launch(0, WebHostActivityTest.PAGE);
        assertSame(null, longPress(activity, WebView.HitTestResult.IMAGE_TYPE));
        // Without the grant no menu shows, and a permission request is made instead.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
    }
}
