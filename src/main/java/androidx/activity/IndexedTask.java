/*
 * Dispatches on kind. Kinds 10 and 11 show a short toast on the context found through the target
 * TaskRunnable's first slot: ObjectPool.owner for 10 and DownloadHandler.host for 11. Every other
 * kind treats target as a FlashScanActivity. It decodes the image file at imagePath into ARGB
 * pixels and runs ZXing's MultiFormatReader over a hybrid-binarized copy. It then hands the
 * outcome to the UI thread, which closes the progress dialog and either returns the text or shows
 * a not-found toast.
 */
package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import app.browser2.TaskRunnable;
import app.core.scan.ui.activity.FlashScanActivity;
import app.main.R;
import app.web.DownloadHandler;
import dialog.ObjectPool;
import preview.PreviewThread;

/**
 * Runs one of several tasks, selected by kind. 10 and 11 (target a TaskRunnable of kind 8 or 9)
 * tell the user that no app could open the link; 12 (target FlashScanActivity, on a background
 * thread) decodes the picked image at imagePath.
 */
public final class IndexedTask implements Runnable {
	public final int kind;
	public final Object target;

	public IndexedTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		switch (kind) {
			case 10: {
				TaskRunnable task = (TaskRunnable) target;
				Toast.makeText(((ObjectPool) task.first).owner, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
				return;
			}
			case 11: {
				TaskRunnable task = (TaskRunnable) target;
				Toast.makeText(((DownloadHandler) task.first).host, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
				return;
			}
			default: {
				FlashScanActivity activity = (FlashScanActivity) target;
				Bitmap bitmap = BitmapFactory.decodeFile(activity.imagePath);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// There is one int per pixel, packed row by row with the stride equal to width. A
				// 640×480 image needs 307,200 entries.
				int[] pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
				String text;
				try {
					// When no code is found, NotFoundException leaves text null, which the UI step
					// turns into the scan_not_found toast.
					text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (NotFoundException e) {
					text = null;
				}
				// Copied into an effectively final local so the lambda can capture it.
				String found = text;
				// The dialog and the toast must be touched on the main thread, so the result is
				// handed over there.
				activity.runOnUiThread(() -> {
					activity.progressDialog.dismiss();
					if (found != null) {
						PreviewThread.returnResult(activity, found);
					} else {
						Toast.makeText(activity, R.string.scan_not_found, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
