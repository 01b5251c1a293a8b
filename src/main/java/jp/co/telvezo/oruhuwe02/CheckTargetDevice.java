package jp.co.telvezo.oruhuwe02;

import android.os.Build;

/**
 * Tells whether this device is one the app runs on.
 */
public class CheckTargetDevice {
	/**
	 * Android 6.0 (API 23) or later, which has the overlay-permission settings that accept needs.
	 */
	public static boolean isTargetDevice() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
