package camera;

import android.hardware.Camera;
import android.os.Handler;

/** Hands one preview frame (arg1 width, arg2 height, obj the bytes) to handler as messageId. */
public final class FrameBuffer implements Camera.PreviewCallback {
	public Handler handler;
	public int messageId;

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handler != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			handler.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
			handler = null;
		}
	}
}
