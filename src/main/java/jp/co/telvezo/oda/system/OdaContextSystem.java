package jp.co.telvezo.oda.system;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.telvezo.oda.IOdaContext;

/**
 * Available when the app holds INJECT_EVENTS, which the platform grants only to apps signed
 * with its own key.
 */
public class OdaContextSystem implements IOdaContext {
	private final Context mContext;

	public OdaContextSystem(Context context) {
		mContext = context;
	}

	@Override
	public boolean isAvailable() {
		return mContext.checkCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS)
				== PackageManager.PERMISSION_GRANTED;
	}
}
