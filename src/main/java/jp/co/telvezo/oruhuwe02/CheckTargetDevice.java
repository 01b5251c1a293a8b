package jp.co.telvezo.oruhuwe02;

import android.os.Build;

/**
 * Tells whether this device is one the app runs on.
 */
public class CheckTargetDevice {
	/**
	 * A target device runs Android 6.0 (API 23) or later, the first with the overlay-permission
	 * settings that accepting the EULA relies on.
	 */
	public static boolean isTargetDevice() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
