/*
 * Tests how the app gets, saves and uses a proxy. It covers the settings dialog reached from the
 * no-connection dialog, the credential prompt when a proxy answers 407, restoring the saved
 * settings in onCreate, and the matching rules of ProxyProperties.
 */
package jp.co.telvezo.oruhuwe02;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oruhuwe02.activity.EulaActivity;

public class ProxyTest extends AppTest {
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Test
	public void retryDialogOpensSettingsThatApplySaveAndCheckAgain() {
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the EULA screen opens the no-connection dialog instead of
		// loading the page.
		shadowOf(cm).setActiveNetworkInfo(null);
		EulaActivity a = start(EulaActivity.class);
		assertDialog(R.string.internet_connection_not_available_title);
		// The neutral button opens the proxy settings dialog.
		click(BUTTON_NEUTRAL);
		assertDialog(R.string.preferences);
		((CheckBox) dialog().findViewById(R.id.automatic_proxy_setting)).setChecked(false);
		((EditText) dialog().findViewById(R.id.proxy_host)).setText("proxy.test");
		((EditText) dialog().findViewById(R.id.proxy_port)).setText("8080");
		// The network is restored before OK, so the check that follows saving passes and the page
		// loads.
		shadowOf(cm).setActiveNetworkInfo(network);
		click(BUTTON_POSITIVE);
		assertEquals("proxy.test:8080", app.getProxyProperties().host + ":" + app.getProxyProperties().port);
		assertEquals("proxy.test", AppPreferences.read(app).proxyHost);
		WebView web = a.findViewById(R.id.webview);
		assertEquals("file:///android_asset/index.html.en", shadowOf(web).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(null);
		EulaActivity b = start(EulaActivity.class);
		click(BUTTON_NEUTRAL);
		// Cancel in the settings dialog finishes the screen.
		click(BUTTON_NEGATIVE);
		assertTrue(b.isFinishing());
	}

	@Test
	@Config(qualifiers = "mcc999")
	public void proxyAnswering407GetsTheSignInAndItsCredentials() throws Exception {
		// A one-slot array lets the lambda record the header it received.
		final String[] authorization = new String[1];
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			authorization[0] = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
			// The handler asks for credentials until a request carries Proxy-Authorization, then
			// answers 200. A length of -1 sends no body.
			exchange.sendResponseHeaders(authorization[0] == null ? 407 : 200, -1);
			exchange.close();
		});
		proxy.start();
		try {
			int port = proxy.getAddress().getPort();
			app.setProxyProperties(new ProxyProperties("127.0.0.1", port, "other.test", null, null));
			EulaActivity a = start(EulaActivity.class);
			// The credential dialog's message is the proxy's "host:port".
			assertEquals("127.0.0.1:" + port, shadowOf(dialog()).getMessage().toString());
			((EditText) dialog().findViewById(R.id.user_name)).setText("user");
			((EditText) dialog().findViewById(R.id.password)).setText("secret");
			click(BUTTON_POSITIVE);
			ProxyProperties pp = app.getProxyProperties();
			// The exclusion list set before the prompt must survive once the credentials are
			// added.
			assertEquals(Arrays.asList("127.0.0.1", port, "other.test", "user", "secret"),
					Arrays.asList(pp.host, pp.port, pp.exclusionList, pp.userName, pp.password));
			WebView web = a.findViewById(R.id.webview);
			assertEquals("http://eula.test/", shadowOf(web).getLastLoadedUrl());

			final String[] answer = new String[1];
			client(web).onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
				@Override
				public void proceed(String userName, String password) {
					answer[0] = userName + ":" + password;
				}
			}, "eula.test", "realm");
			assertEquals("user:secret", answer[0]);
		} finally {
			proxy.stop(0);
			// Clears the process-wide default Authenticator so none is left for later tests.
			Authenticator.setDefault(null);
		}
	}

	@Test
	public void savedSettingsAreRestoredAtStart() {
		AppPreferences manual = new AppPreferences();
		manual.automaticProxySetting = false;
		manual.proxyHost = "saved.test";
		AppPreferences.write(app, manual);
		// Calling onCreate again rereads the settings; in manual mode it uses the saved host.
		app.onCreate();
		assertEquals("saved.test", app.getProxyProperties().host);

		shadowOf(cm).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("system.test", 8000, Arrays.asList("a.test", "b.test")));
		// A new AppPreferences has automatic on, so the next onCreate reads the system proxy,
		// whose list comes back as "a.test,b.test".
		AppPreferences.write(app, new AppPreferences());
		app.onCreate();
		assertEquals("system.test a.test,b.test", app.getProxyProperties().host + " " + app.getProxyProperties().exclusionList);
	}

	@Test
	public void proxyPropertiesRules() {
		ProxyProperties pp = new ProxyProperties("proxy.test", 8080, "example.com, *.corp.test", null, null);
		assertFalse(pp.shouldPassProxy("http://www.example.com/"));
		// The "*." prefix is removed, leaving "corp.test", which matches "a.corp.test".
		assertFalse(pp.shouldPassProxy("https://a.corp.test/"));
		assertTrue(pp.shouldPassProxy("http://notexample.com/"));

		assertFalse(new ProxyProperties("", 8080).isEnabled());
		// An empty password counts as a credential; only null does not.
		assertTrue(new ProxyProperties("p", 1, null, "user", "").hasCredential());
		assertFalse(new ProxyProperties("p", 1, null, "user", null).hasCredential());
	}
}
