package preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

import app.core.scan.ui.activity.FlashScanActivity;
import app.main.R;
import camera.CameraManager;

/**
 * Runs the scan on the main thread: asks the camera for frames, which PreviewWorker decodes.
 * state: 1 previewing, 2 a code was found, 3 stopped (set by the screen).
 */
public final class PreviewThread extends Handler {
	public final FlashScanActivity activity;
	public final PreviewWorker worker;
	public int state;

	public PreviewThread(FlashScanActivity activity, Collection<BarcodeFormat> formats, String charset) {
		super(Looper.getMainLooper());
		this.activity = activity;
		worker = new PreviewWorker(activity, this, formats, charset);
		worker.start();
		try {
			worker.latch.await();
		} catch (InterruptedException e) {
		}
		state = 1;
		requestFrame();
	}

	/** Returns text to the screen's caller and closes the screen. */
	public static void returnResult(Activity activity, String text) {
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	public void requestFrame() {
		CameraManager.framework.requestPreviewFrame(worker.handler, R.id.decode);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.scan_succeeded) {
			state = 2;
			returnResult(activity, (String) message.obj);
		} else if (message.what == R.id.scan_failed && state == 1) {
			requestFrame();
		}
	}
}
