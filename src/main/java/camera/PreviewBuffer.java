package camera;

import android.hardware.Camera;
import android.os.Handler;

/** Hands the end of an auto focus (obj the success) to handler as messageId. */
public final class PreviewBuffer implements Camera.AutoFocusCallback {
	public Handler handler;
	public int messageId;

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			handler.obtainMessage(messageId, success).sendToTarget();
			handler = null;
		}
	}
}
