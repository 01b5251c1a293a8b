package jp.co.telvezo.oda.rcs;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.telvezo.oda.IOdaContext;

/**
 * Available when the app holds the permission of the device's remote control service.
 */
public class OdaContextRcs implements IOdaContext {
	private static final String PERMISSION = "jp.co.telvezo.oda.rcs.permission.RCS";
	private final Context mContext;

	public OdaContextRcs(Context context) {
		mContext = context;
	}

	@Override
	public boolean isAvailable() {
		return mContext.checkCallingOrSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
	}
}
