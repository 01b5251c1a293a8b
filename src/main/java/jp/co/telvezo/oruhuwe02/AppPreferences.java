/*
 * Saves and restores the user's proxy choice in a private SharedPreferences file, one key per
 * field. read fills a new object from the stored values, and write stores all three fields in one
 * edit. Missing keys read as automatic on, an empty host and port 0, the same values a new
 * instance starts with.
 */
package jp.co.telvezo.oruhuwe02;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The proxy settings the user chose, kept in SharedPreferences.
 */
public class AppPreferences {
	private static final String NAME = "preferences";
	private static final String KEY_AUTOMATIC = "automaticProxySetting";
	private static final String KEY_HOST = "proxyHost";
	private static final String KEY_PORT = "proxyPort";

	public boolean automaticProxySetting = true;
	public String proxyHost = "";
	public int proxyPort;

	public static AppPreferences read(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		AppPreferences preferences = new AppPreferences();
		preferences.automaticProxySetting = sp.getBoolean(KEY_AUTOMATIC, true);
		preferences.proxyHost = sp.getString(KEY_HOST, "");
		preferences.proxyPort = sp.getInt(KEY_PORT, 0);
		return preferences;
	}

	/**
	 * apply updates the in-memory values at once and writes to disk in the background, so a read
	 * right after sees the new settings.
	 */
	public static void write(Context context, AppPreferences preferences) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_AUTOMATIC, preferences.automaticProxySetting)
				.putString(KEY_HOST, preferences.proxyHost)
				.putInt(KEY_PORT, preferences.proxyPort)
				.apply();
	}
}
