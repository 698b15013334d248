package listener;

import android.content.Intent;
import android.view.View;

import app.core.scan.ui.activity.FlashScanActivity;

/** Buttons of the scan screen: 0 picks an image from the gallery, 1 switches the flash, 2 closes the screen. */
public final class ControlClickListener implements View.OnClickListener {
	public final FlashScanActivity activity;
	public final int kind;

	public ControlClickListener(FlashScanActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onClick(View view) {
		switch (kind) {
			case 0: {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				activity.startActivityForResult(intent, FlashScanActivity.PROCESS_IMAGE);
				return;
			}
			case 1:
				activity.flashOn = !activity.flashOn;
				activity.toggleFlash();
				return;
			default:
				activity.finish();
		}
	}
}
