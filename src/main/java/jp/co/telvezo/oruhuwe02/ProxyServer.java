package jp.co.telvezo.oruhuwe02;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;
import android.text.TextUtils;

import jp.co.telvezo.net.proxy.ProxyProperties;

/**
 * Reads the system's proxy.
 */
public class ProxyServer {
	/**
	 * Returns the system's current proxy, or properties without a host when there is none.
	 */
	public static ProxyProperties getProxyProperties(Context context) {
		// Below API 23, which CheckTargetDevice refuses, there is no getDefaultProxy.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return new ProxyProperties(null, 0);
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ProxyInfo info = manager.getDefaultProxy();
		if (info == null || info.getHost() == null) {
			return new ProxyProperties(null, 0);
		}
		return new ProxyProperties(info.getHost(), info.getPort(),
				TextUtils.join(",", info.getExclusionList()), null, null);
	}
}
