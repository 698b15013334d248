package compat;

import android.app.Activity;

/** Helper of the scan screen; the screen only constructs it. */
public final class ActivityHelper {
	public ActivityHelper(Activity activity) {
	}
}
