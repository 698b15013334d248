package camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Opens the camera, runs its preview and hands frames out one at a time. */
public final class CameraManager {
	public static CameraManager framework;
	public static Camera camera;
	public final Context context;
	public final FrameBuffer frameBuffer = new FrameBuffer();
	public final PreviewBuffer previewBuffer = new PreviewBuffer();
	public boolean previewing;
	/** Frames are asked for one at a time with a one-shot callback. */
	public boolean oneShotPreview = true;

	public CameraManager(Context context) {
		this.context = context;
	}

	public void startPreview(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
		}
		camera.setPreviewDisplay(holder);
		camera.startPreview();
		previewing = true;
	}

	/** The scan square in the middle of the screen, three quarters of its shorter side. */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
		int left = (metrics.widthPixels - size) / 2;
		int top = (metrics.heightPixels - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/** Asks the camera for the next frame, which goes to handler as messageId. */
	public void requestPreviewFrame(Handler handler, int messageId) {
		if (camera != null && previewing) {
			frameBuffer.handler = handler;
			frameBuffer.messageId = messageId;
			camera.setOneShotPreviewCallback(frameBuffer);
		}
	}
}
