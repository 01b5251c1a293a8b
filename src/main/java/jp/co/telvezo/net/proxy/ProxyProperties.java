package jp.co.telvezo.net.proxy;

import android.net.Uri;

/**
 * An HTTP proxy, the hosts reached without it, and its credentials.
 */
public class ProxyProperties {
	public final String host;
	public final int port;
	/** Host names separated by commas. */
	public final String exclusionList;
	public final String userName;
	public final String password;

	public ProxyProperties(String host, int port) {
		this(host, port, null, null, null);
	}

	public ProxyProperties(String host, int port, String exclusionList, String userName, String password) {
		this.host = host;
		this.port = port;
		this.exclusionList = exclusionList;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Returns true when a host is set.
	 */
	public boolean isEnabled() {
		return host != null && host.length() > 0;
	}

	/**
	 * Returns false when the URL's host is on the exclusion list ("*." may lead an entry).
	 */
	public boolean shouldPassProxy(String url) {
		String target = Uri.parse(url).getHost();
		if (target == null || exclusionList == null) {
			return true;
		}
		target = target.toLowerCase();
		for (String entry : exclusionList.split(",")) {
			entry = entry.trim().toLowerCase();
			if (entry.startsWith("*.")) {
				entry = entry.substring(2);
			}
			if (entry.length() > 0 && (target.equals(entry) || target.endsWith("." + entry))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when a user name is set and the password is not null.
	 */
	public boolean hasCredential() {
		return userName != null && userName.length() > 0 && password != null;
	}
}
