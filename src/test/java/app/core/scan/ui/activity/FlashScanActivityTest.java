/*
 * Robolectric tests of the QR scan screen. They cover the live decoding of camera preview frames,
 * the flash, gallery and close buttons, the teardown on pause, and the decoding of a picked image
 * file. Test codes come from ZXing's QRCodeWriter at 300x300 and are drawn into an NV21 frame or a
 * PNG. The camera state is held in CameraManager's static fields, so reset clears them after each
 * test.
 */
package app.core.scan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import androidx.activity.IndexedTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import app.main.R;
import camera.CameraManager;

@RunWith(RobolectricTestRunner.class)
public class FlashScanActivityTest {
	private static final String TEXT = "https://example.com/scan";
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own controller.
	 */
	private final ActivityController<FlashScanActivity> controller = Robolectric.buildActivity(FlashScanActivity.class);

	@After
	public void reset() {
		CameraManager.framework = null;
		CameraManager.camera = null;
	}

	private static BitMatrix code() throws Exception {
		// 300 by 300 fits inside both the 640x480 preview frame and the PNG.
		return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 300, 300);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The check comes after the loop, so giving up after about 10 seconds fails the test.
		assertTrue(done.getAsBoolean());
	}

	private static void assertResult(FlashScanActivity activity) {
		// A found code ends the screen with RESULT_OK and the text in EXTRA_TEXT, as
		// PreviewThread.returnResult sets them.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Creates the screen and its surface; resume stops at the system service under a hidden name. */
	private FlashScanActivity scanning() {
		FlashScanActivity activity = controller.create().get();
		assertThrows(NullPointerException.class, controller::resume);
		// Surface creation is driven by hand; it opens the camera, starts the preview and creates
		// previewThread.
		activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
		assertTrue(CameraManager.framework.previewing);
		assertTrue(shadowOf(CameraManager.camera).isPreviewing());
		assertNotNull(activity.previewThread);
		return activity;
	}

	@Test
	public void previewFramesAreDecoded() throws Exception {
		FlashScanActivity activity = scanning();
		CameraManager manager = CameraManager.framework;
		ShadowCamera camera = shadowOf(CameraManager.camera);
		// A white NV21 frame of ShadowCamera's 640x480 preview size: nothing found, the next frame is asked for.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		camera.invokePreviewCallback(frame.clone());
		// The callback hands the frame to the worker and clears the buffer's handler; the handler
		// is set again only when the failed scan makes PreviewThread ask for the next frame.
		assertNull(manager.frameBuffer.handler);
		waitFor(() -> manager.frameBuffer.handler != null);
		assertFalse(activity.isFinishing());

		BitMatrix code = code();
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (code.get(x, y)) {
					// The offsets centre the code in the luminance plane: (640-300)/2 = 170 and
					// (480-300)/2 = 90, and dark modules become 0 on the white 255.
					frame[(y + 90) * 640 + x + 170] = 0;
				}
			}
		}
		camera.invokePreviewCallback(frame);
		waitFor(activity::isFinishing);
		assertResult(activity);
		// The worker added the code's result points before it reported success.
		assertFalse(activity.viewfinder.points.isEmpty());
		assertEquals(activity.getString(R.string.scan_hint), activity.viewfinder.hintText);
		activity.viewfinder.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// Drawing uses up the points and leaves fadingPoints set.
		assertTrue(activity.viewfinder.points.isEmpty());
		assertNotNull(activity.viewfinder.fadingPoints);
		// Pausing stops the worker thread and releases the shared camera.
		controller.pause();
	}

	@Test
	public void buttonsAndPause() {
		FlashScanActivity activity = scanning();
		Camera camera = CameraManager.camera;
		CameraManager manager = CameraManager.framework;
		activity.flashButton.performClick();
		// The flash button switches flashOn and applies it to the camera.
		assertTrue(activity.flashOn);
		// The flash-on mode is a hidden string: it reaches the camera as it comes out.
		assertEquals("", camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_on, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());

		// The worker is taken before pausing, because pausing sets previewThread to null.
		Thread worker = activity.previewThread.worker;
		// Pausing turns the flash off and resets its icon, stops the worker and the preview,
		// clears the frame handler, and releases the camera and sets it to null.
		controller.pause();
		assertFalse(activity.flashOn);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_off, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
		assertNull(activity.previewThread);
		assertFalse(worker.isAlive());
		assertFalse(manager.previewing);
		assertNull(manager.frameBuffer.handler);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(CameraManager.camera);

		activity.galleryButton.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The gallery button asks for an image with the request code PROCESS_IMAGE.
		assertEquals(FlashScanActivity.PROCESS_IMAGE, pick.requestCode);
		// A picked image whose path can't be found is not handed on to be decoded.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertNull(activity.progressDialog);
		assertEquals(activity.getString(R.string.scan_not_found), ShadowToast.getTextOfLatestToast());
		// Clicking the label finishes the screen.
		activity.labelView.performClick();
		assertTrue(activity.isFinishing());
	}

	private static String png(File dir, BitMatrix code) throws Exception {
		// Draws black modules on white, or an all-white image when code is null; the file is named
		// after which of the two it holds.
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				image.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = new File(dir, code == null ? "blank.png" : "code.png");
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	@Test
	public void pickedImageIsDecoded() throws Exception {
		FlashScanActivity activity = controller.create().get();
		// The dialog is shown by hand because the task closes it whether or not a code is found.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.show();
		activity.imagePath = png(activity.getCacheDir(), null);
		// IndexedTask of kind 12 decodes the file at imagePath; run is called directly on the test
		// thread.
		new IndexedTask(12, activity).run();
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(activity.getString(R.string.scan_not_found), ShadowToast.getTextOfLatestToast());
		// An image with no code shows a not-found toast and leaves the screen open.
		assertFalse(activity.isFinishing());

		activity.progressDialog.show();
		activity.imagePath = png(activity.getCacheDir(), code());
		new IndexedTask(12, activity).run();
		assertFalse(activity.progressDialog.isShowing());
		assertResult(activity);
	}
}
