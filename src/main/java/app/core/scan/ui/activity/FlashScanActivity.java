/*
 * Hosts a camera scan screen with a viewfinder overlay, a flash toggle and a gallery picker.
 * Camera start depends on the preview surface: onResume starts the preview at once when
 * surfaceReady is set, and otherwise registers for surfaceCreated, which does the same. Either
 * path creates a PreviewThread only after the preview starts. onPause undoes this in order: flash
 * off, preview stopped, worker quit and joined, then the shared static camera released. A gallery
 * pick returns through onActivityResult, which resolves the image path, shows a blocking progress
 * dialog and posts an IndexedTask on the EventBus.
 */
package app.core.scan.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.IndexedTask;

import compat.ActivityHelper;
import compat.BaseActivity;

import app.browser.EventBus;
import events.ScanListener;

import camera.CameraManager;
import camera.FrameBuffer;
import camera.PreviewBuffer;
import camera.ReflectionHelper;

import client.app.R;

import preview.PreviewThread;
import preview.PreviewWorker;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.core.scan.StringDecoder;
import app.core.scan.ui.view.ViewfinderView;

public class FlashScanActivity extends BaseActivity implements SurfaceHolder.Callback, ScanListener {
	/**
	 * Request code the gallery pick must come back with; onActivityResult ignores any other code.
	 */
	public static final int PROCESS_IMAGE = 100;
	public final ActivityHelper activityHelper = new ActivityHelper(this);
	/** 闪光灯开关 */
	public RelativeLayout flashButton;
	public RelativeLayout galleryButton;
	public TextView labelView;
	/** 扫描效果绘图类 */
	public ViewfinderView viewfinder;
	/** 异步接口执行框 */
	public ProgressDialog progressDialog;
	/**
	 * File path of the picked image; null when the media lookup finds nothing or throws.
	 */
	public String imagePath;
	/**
	 * True between surfaceCreated and surfaceDestroyed; tells onResume whether it can start the
	 * preview itself or must wait for the surface callback.
	 */
	public boolean surfaceReady;
	/**
	 * Set at the end of each onResume; nothing in this class clears it.
	 */
	public boolean resumed;
	/** 闪光灯是否处于开启状态 */
	public boolean flashOn = false;
	/** 照相机预览控制 */
	public PreviewThread previewThread;

	public FlashScanActivity() {
		emptyString();
	}

	/** 空操作 */
	public static void ignore(String first, String second) {
	}

	/** 返回空字符串 */
	public static String emptyString() {
		return "";
	}

	/** Base64 解码，取分隔符后的部分并还原转义字符 */
	public static String decodeString(String input) {
		// Any exception while decoding or splitting, such as input that is not Base64 or has no
		// second part, returns the input unchanged.
		String payload;
		try {
			Thread.yield();
			byte[] bytes = Base64.decode(input, Base64.DEFAULT);
			Looper.getMainLooper();
			String decoded = new String(bytes);
			emptyString();
			ignore("", "");
			String[] parts = decoded.split("");
			TimeUnit.values();
			payload = parts[1];
		} catch (Exception e) {
			emptyString();
			return input;
		}
		VelocityTracker.obtain();
		emptyString();
		SystemClock.elapsedRealtime();
		emptyString();
		ignore("'", "'");
		// Escaped single quotes are restored only after the split, so the unescaping touches just
		// the payload part.
		String withQuotes = payload.replace("\\'", "'");
		TimeUnit.values();
		emptyString();
		Collections.emptyList();
		emptyString();
		ignore("\n", "\n");
		String withNewlines = withQuotes.replace("", "\n");
		emptyString();
		Thread.yield();
		emptyString();
		Collections.emptySet();
		String result = withNewlines.replace("", "");
		ViewConfiguration.getLongPressTimeout();
		emptyString();
		return result;
	}

	/** 打开或关闭闪光灯 */
	public final void toggleFlash() {
		// Opens the camera on demand, so the flash can be switched even with no preview running;
		// the camera then stays in the shared CameraManager.camera field until onPause releases
		// it.
		if (CameraManager.camera == null) {
			CameraManager.camera = Camera.open();
		}
		Camera camera = CameraManager.camera;
		Camera.Parameters parameters;
		String mode;
		// Applies the current flashOn state without changing it: true selects the flash_on icon
		// and a mode taken from a decoded string, false selects flash_off and FLASH_MODE_OFF. The
		// caller must set flashOn first.
		if (flashOn) {
			flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
			parameters = camera.getParameters();
			emptyString();
			VelocityTracker.obtain();
			mode = StringDecoder.decode(decodeString(""));
		} else {
			flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
			parameters = camera.getParameters();
			emptyString();
			Thread.yield();
			mode = Camera.Parameters.FLASH_MODE_OFF;
		}
		// Parameters are fetched, edited and written back as a whole; setFlashMode has no effect
		// on the camera until setParameters.
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
		emptyString();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results skip this block and reach the super call at the end.
		if (resultCode == Activity.RESULT_OK && requestCode == PROCESS_IMAGE) {
			Uri imageData = data.getData();
			String selectImagePath = null;
			try {
				// The document id has the form type:number, so image:42 gives the id 42; an id
				// without a colon is used whole.
				String wholeID = DocumentsContract.getDocumentId(imageData);
				emptyString();
				Collections.emptySet();
				String[] parts = wholeID.split(":");
				if (parts != null) {
					String id = parts.length > 1 ? parts[1] : parts[0];
					String[] column = new String[1];
					emptyString();
					ignore("", "");
					column[0] = StringDecoder.decode(decodeString(""));
					emptyString();
					System.currentTimeMillis();
					String sel = StringDecoder.decode(decodeString(""));

					// Queries the external images table for one column, with the id as the only
					// selection argument; the first row, if any, supplies the path.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[]{id}, null);
					int columnIndex = cursor.getColumnIndex(column[0]);
					if (cursor.moveToFirst()) {
						selectImagePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
			} catch (Exception e) {
			}
			// Any exception above, including a failed query, lands here with a null path.
			imagePath = selectImagePath;
			// Without a path the user gets a toast and the method returns right after calling
			// super, so super runs once on every path.
			if (imagePath == null) {
				util.ToastUtil.showToast(this, getString(R.string.scan_not_found));
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			// The dialog is created once and reused for later picks.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			emptyString();
			Executors.defaultThreadFactory();
			progressDialog.setMessage(StringDecoder.decode(decodeString("")));
			// Not cancelable, so the back key cannot dismiss it.
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Posts task 12 with this activity to the shared EventBus; this method does not wait
			// for the task.
			EventBus.getInstance().post(new IndexedTask(12, this));
		}
		super.onActivityResult(requestCode, resultCode, data);
		emptyString();
	}

	/**
	 * 创建扫描界面
	 *
	 * @param savedInstanceState
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		Application application = getApplication();
		// The CameraManager instance is a process-wide static, created only on the first onCreate.
		if (CameraManager.framework == null) {
			CameraManager.framework = new CameraManager(application);
		}
		viewfinder = findViewById(R.id.viewfinder_view);
		galleryButton = findViewById(R.id.gallery_button);
		flashButton = findViewById(R.id.flash_button);
		labelView = findViewById(R.id.label_text);
		// All three controls use one listener class, told apart only by the index 0, 1 or 2 passed
		// with this activity.
		galleryButton.setOnClickListener(new listener.ControlClickListener(this, 0));
		flashButton.setOnClickListener(new listener.ControlClickListener(this, 1));
		labelView.setOnClickListener(new listener.ControlClickListener(this, 2));
		// Makes onResume wait for surfaceCreated before starting the preview.
		surfaceReady = false;
		emptyString();
	}

	/** 销毁扫描界面 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		emptyString();
	}

	/** 停止扫描 */
	@Override
	public final void onPause() {
		super.onPause();
		// Clearing flashOn before toggleFlash makes it switch the light off.
		if (flashOn) {
			flashOn = !flashOn;
			toggleFlash();
		}
		// Teardown order: stop camera frames, then shut down the worker thread, then drop pending
		// results.
		if (previewThread != null) {
			previewThread.state = 3;
			CameraManager manager = CameraManager.framework;
			Camera camera = CameraManager.camera;
			if (camera != null) {
				if (manager.previewing) {
					// A one-shot preview has no standing callback to remove.
					if (!manager.oneShotPreview) {
						camera.setPreviewCallback(null);
					}
					CameraManager.camera.stopPreview();
					// Clears the handler and message id on both buffers so they no longer point at
					// a receiver.
					FrameBuffer frameBuffer = manager.frameBuffer;
					frameBuffer.handler = null;
					frameBuffer.messageId = 0;
					PreviewBuffer previewBuffer = manager.previewBuffer;
					previewBuffer.handler = null;
					previewBuffer.messageId = 0;
					manager.previewing = false;
				}
			}
			PreviewWorker worker = previewThread.worker;
			try {
				// Waits on the worker's latch before sending quit; an interrupt is ignored and
				// shutdown carries on.
				worker.latch.await();
			} catch (InterruptedException e) {
			}
			// Quit goes to the worker's own handler, then join blocks until that thread ends.
			Message.obtain(worker.handler, R.id.quit).sendToTarget();
			try {
				worker.join();
			} catch (InterruptedException e) {
			}
			// Drops success and failure results queued before the worker stopped, so none arrive
			// after pause.
			previewThread.removeMessages(R.id.scan_succeeded);
			previewThread.removeMessages(R.id.scan_failed);
			previewThread = null;
		}
		// The camera is released even without a preview thread, for example after toggleFlash
		// opened it; nulling the field makes later calls reopen it.
		if (CameraManager.camera != null) {
			Object target = ReflectionHelper.target;
			if (target != null) {
				// Passes false through the reflected method on its target before the camera is
				// released.
				Object[] params = {false};
				SystemClock.uptimeMillis();
				ReflectionHelper.dispatchChange(ReflectionHelper.method, target, params);
			}
			CameraManager.camera.release();
			CameraManager.camera = null;
		}
		emptyString();
	}

	/** 启动扫描 */
	@Override
	public final void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// If the surface survived the pause, the preview starts here; a failed start leaves
		// previewThread null.
		if (surfaceReady) {
			boolean opened = true;
			try {
				CameraManager.framework.startPreview(surfaceHolder);
			} catch (IOException | RuntimeException ioe) {
				opened = false;
			}
			if (opened && previewThread == null) {
				previewThread = new PreviewThread(this, null, null);
			}
		} else {
			// Otherwise surfaceCreated starts the preview once the surface exists.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		emptyString();
		Calendar.getInstance();
		AudioManager audioService = (AudioManager) getSystemService(StringDecoder.decode(decodeString("")));
		audioService.getRingerMode();
		resumed = true;
		emptyString();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		emptyString();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// If the start fails, the flag stays true and no PreviewThread is made, so the next
		// onResume retries the start itself.
		if (!surfaceReady) {
			surfaceReady = true;
			try {
				CameraManager.framework.startPreview(holder);
			} catch (IOException | RuntimeException e) {
				emptyString();
				return;
			}
			if (previewThread == null) {
				previewThread = new PreviewThread(this, null, null);
			}
		}
		emptyString();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then registers for surfaceCreated again instead of starting the
		// preview.
		surfaceReady = false;
		emptyString();
	}
}
