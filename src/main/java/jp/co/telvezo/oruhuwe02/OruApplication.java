/*
 * Keeps the one ProxyProperties the app uses. onCreate takes the system's proxy when automatic is
 * saved, and otherwise the saved host and port with no exclusion list or credentials.
 * setProxyProperties replaces it later.
 */
package jp.co.telvezo.oruhuwe02;

import android.app.Application;

import jp.co.telvezo.net.proxy.ProxyProperties;

/**
 * Holds the proxy the app connects through, restored from the saved settings at start.
 */
public class OruApplication extends Application {
	private ProxyProperties mProxyProperties;

	@Override
	public void onCreate() {
		super.onCreate();
		AppPreferences preferences = AppPreferences.read(this);
		if (preferences.automaticProxySetting) {
			mProxyProperties = ProxyServer.getProxyProperties(this);
		} else {
			mProxyProperties = new ProxyProperties(preferences.proxyHost, preferences.proxyPort);
		}
	}

	public ProxyProperties getProxyProperties() {
		return mProxyProperties;
	}

	public void setProxyProperties(ProxyProperties proxyProperties) {
		mProxyProperties = proxyProperties;
	}
}
