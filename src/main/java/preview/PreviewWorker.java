/*
 * Decodes barcodes on a thread with its own looper. The constructor turns the optional formats and
 * charset into ZXing hints. run creates handler and then releases latch, so the PreviewThread
 * constructor can wait for it. Each decode message with a camera frame becomes a scan_succeeded or
 * scan_failed message to the owner, and a quit message ends the loop.
 */
package preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.core.scan.ui.activity.FlashScanActivity;
import app.main.R;
import geometry.ScanPoint;

/** Decodes camera frames on its own looper and tells the PreviewThread what it found. */
public final class PreviewWorker extends Thread implements Handler.Callback {
	public final FlashScanActivity activity;
	public final PreviewThread owner;
	public final MultiFormatReader reader = new MultiFormatReader();
	/** Counted down once handler is ready. */
	public final CountDownLatch latch = new CountDownLatch(1);
	/**
	 * Stays null until run has started, so readers must wait on latch before they use it.
	 */
	public Handler handler;

	public PreviewWorker(FlashScanActivity activity, PreviewThread owner, Collection<BarcodeFormat> formats, String charset) {
		this.activity = activity;
		this.owner = owner;
		// Only non-null settings become hints; with neither set, the reader gets an empty map and
		// falls back to its default formats.
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		if (formats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (charset != null) {
			hints.put(DecodeHintType.CHARACTER_SET, charset);
		}
		reader.setHints(hints);
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(Looper.myLooper(), this);
		// The count goes down only after handler is assigned, because the waiting thread reads
		// handler as soon as await returns.
		latch.countDown();
		Looper.loop();
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			// Quitting makes Looper.loop in run return, so the thread ends.
			Looper.myLooper().quit();
		}
		// Returns true for every message, so unknown messages are dropped as handled.
		return true;
	}

	/** Decodes a frame (its Y plane first, as in NV21) and answers scan_succeeded with the text or scan_failed. */
	public void decode(byte[] data, int width, int height) {
		// The crop is the whole frame, so arg1 and arg2 must be the frame's width and height; a
		// 640x480 NV21 frame gives a luminance source from its first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			Message.obtain(owner, R.id.scan_failed).sendToTarget();
			return;
		} finally {
			// The reset runs on both success and failure, so state kept by decodeWithState does
			// not carry over into the next frame.
			reader.reset();
		}
		for (ResultPoint point : result.getResultPoints()) {
			// The points are added from this worker thread before the success message is sent, so
			// they are in place when the screen finishes.
			activity.viewfinder.points.add(new ScanPoint(point.getX(), point.getY()));
		}
		Message.obtain(owner, R.id.scan_succeeded, result.getText()).sendToTarget();
	}
}
