/*
 * Shows the license agreement in a WebView and reports the user's choice to the caller as
 * RESULT_OK or RESULT_CANCELED. onCreate runs gate checks in a fixed order: system signature
 * contexts, phone call state, then target device. Only when all pass does checkHttpConnection
 * probe the license URL with a HEAD request on a background task. The probe's outcome leads to a
 * retry dialog, a proxy-credential dialog or setWebView. The yes and no buttons are enabled only
 * once a page finishes loading with the shared isError flag unset. Accepting also needs overlay
 * permission, which may take a round trip through the system settings screen and back via
 * onActivityResult.
 */
package jp.co.telvezo.oruhuwe02.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.OdaContextWrappter;
import jp.co.telvezo.oda.rcs.OdaContextRcs;
import jp.co.telvezo.oda.system.OdaContextSystem;
import jp.co.telvezo.oruhuwe02.AppPreferences;
import jp.co.telvezo.oruhuwe02.CheckTargetDevice;
import jp.co.telvezo.oruhuwe02.OruApplication;
import jp.co.telvezo.oruhuwe02.ProxyServer;
import jp.co.telvezo.oruhuwe02.R;
import jp.co.telvezo.oruhuwe02.dialog.PreferencesDialog;
import jp.co.telvezo.oruhuwe02.dialog.ProxyServerAccountDialog;

public class EulaActivity extends BaseActivity {
	private static final String TAG = "EulaActivity";
	/**
	 * Request code for the overlay-permission settings screen; onActivityResult acts only on this
	 * value.
	 */
	private static int REQUEST_MANAGE_OVERLAY_PERMISSION = 1;

	/**
	 * Set by onReceivedError and onReceivedSslError, and cleared at the start of each setWebView.
	 * onPageFinished reads it so that a load which reported an error does not enable the answer
	 * buttons.
	 */
	private boolean isError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula, R.string.screen_id_eula);
		setBackKeyAsAbort(false);

		findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting needs overlay permission. Without it no result is set here; the dialog
				// instead offers the settings screen or exit.
				if (!hasWindowOverlayPermission()) {
					showWindowOverlayPermissionNotAllowedDialog();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// The first failing check shows its dialog and skips the network probe. A failed
		// permission check and a non-target device lead to the same finish-only dialog.
		if (!hasSystemSignaturePermissions()) {
			showPermissionDeniedDialog();
		} else if (!isDataConnectionAvailable()) {
			showDataConnectionNotAvailableDialog();
		} else if (!CheckTargetDevice.isTargetDevice() ){
			// 稼働対象外機種の場合
			showPermissionDeniedDialog();
		} else {
			checkHttpConnection();
		}
	}

	/**
	 * startActivityForResult() のレスポンスを処理します。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After returning from the settings screen, permission is checked again. If it is still
		// denied the same dialog reappears, so the user loops until they grant it or exit.
		if (requestCode == REQUEST_MANAGE_OVERLAY_PERMISSION) {
			if (!Settings.canDrawOverlays(this)) {
				showWindowOverlayPermissionNotAllowedDialog();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Re-entered from the retry button, the saved-preferences callback and the proxy-credential
	 * dialog, so each of them repeats the full probe. The cheap local network check runs first,
	 * and the HTTP probe only runs if it passes.
	 */
	private void checkHttpConnection() {
		if (!isInternetConnectionAvailable(this.getApplicationContext())) {
			showInternetConnectionNotAvailableDialog();
		} else {

			// Maps the probe outcome to one of three codes in doInBackground, which runs off the
			// UI thread. onPostExecute then picks the next UI step on the UI thread.
			class AccessTask extends AsyncTask<String, Void, Integer>
			{
				private static final int SUCCEEDED = 0;
				private static final int FAILED = 1;
				private static final int PROXY_AUTH = 2;

				@Override
				protected Integer doInBackground(String... params)
				{
					String loadUrl = params[0];
					// URL 未設定時はローカルのアセットを表示するため接続確認は不要
					if (loadUrl.length() == 0) {
						return SUCCEEDED;
					}

					try {
						OruApplication app = (OruApplication) getApplication();
						ProxyProperties pp = app.getProxyProperties();
						HttpURLConnection connection;
						URL url = new URL(loadUrl);
						// The proxy is used only when it is enabled and pp.shouldPassProxy accepts
						// this URL. Otherwise a plain connection is opened.
						if (pp.isEnabled() && pp.shouldPassProxy(loadUrl)) {
							Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pp.host, pp.port));
							if (pp.hasCredential()) {
								final String proxyUserName = pp.userName;
								final String proxyPassword = pp.password;
								// Authenticator.setDefault is process-wide, so these credentials
								// apply to later java.net connections as well. Without
								// credentials, whatever default was installed earlier stays in
								// place.
								Authenticator.setDefault(new Authenticator() {
									@Override
									public PasswordAuthentication getPasswordAuthentication() {
										return new PasswordAuthentication(proxyUserName, proxyPassword.toCharArray());
									}
								});
							}
							connection = (HttpURLConnection) url.openConnection(proxy);
						} else {
							connection = (HttpURLConnection) url.openConnection();
						}
						// HEAD fetches headers only. Any status other than 407 counts as success,
						// so for example a 404 or 500 still leads to setWebView.
						connection.setRequestMethod("HEAD");
						connection.connect();
						return connection.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH ? PROXY_AUTH : SUCCEEDED;

					} catch (IOException e) {
						// A failed proxy login can also surface as an IOException instead of a 407
						// status. It is recognised only by this exact message text.
						if ("Failed to authenticate with proxy".equals(e.getMessage())) {
							return PROXY_AUTH;
						}
						Log.e(TAG, Log.getStackTraceString(e));
						return FAILED;

					} catch (Exception e) {
						Log.e(TAG, Log.getStackTraceString(e));
						return FAILED;
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (result == FAILED) {
						showInternetConnectionNotAvailableDialog();

					} else if (result == PROXY_AUTH) {
						OruApplication app = (OruApplication) getApplication();
						ProxyProperties pp = app.getProxyProperties();
						showProxyAuthenticateDialog(pp);

					} else {
						// SUCCEEDED is the only remaining code.
						setWebView();
					}
			    }

			}
			AccessTask task = new AccessTask();
			// The same string resource is read again in setWebView, so probe and display always
			// target one URL.
			task.execute(getString(R.string.webapi_eula_url));
		}
	}

	private void setWebView() {
		// Clears any error left by an earlier attempt, so a retry can enable the buttons again.
		isError = false;
		WebView webView = findViewById(R.id.webview);
		webView.getSettings().setLoadWithOverviewMode( true ) ;
		webView.getSettings().setUseWideViewPort( true ) ;
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);

		final String loadUrl = getString(R.string.webapi_eula_url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isError != true) {
					findViewById(R.id.bt_yes).setEnabled(true);
					findViewById(R.id.bt_no).setEnabled(true);
				}
			}

			@Override
			public void onReceivedError(WebView view,
					int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showInternetConnectionNotAvailableDialog();
				isError = true;
				// Replaces the WebView's own error page with an empty document, leaving the retry
				// dialog as the only feedback.
				view.loadDataWithBaseURL( null,"", "text/html", "UTF-8", null );
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation the page starts, such as a tapped link, goes to an external
				// ACTION_VIEW handler. Returning true stops the WebView from loading it itself.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load instead of accepting the certificate error.
				handler.cancel();
				isError = true;
				showInternetConnectionNotAvailableDialog();
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
				OruApplication app = (OruApplication) getApplication();
				ProxyProperties pp = app.getProxyProperties();
				// Reuses the proxy credentials for the site's HTTP auth challenge. Without
				// credentials the superclass's default handling applies.
				if (!pp.hasCredential()) {
					super.onReceivedHttpAuthRequest(webView, handler, host, realm);
					return;
				}
				handler.proceed(pp.userName, pp.password);
			}
		});

		// An empty URL selects a bundled asset named by locale. Locale.equals needs an exact
		// match, so for example ja_JP gives index.html.ja, but a plain ja locale or fr_CA falls
		// back to .en.
		if (loadUrl.length() == 0) {
			// ロケールを取得
			Locale locale = Locale.getDefault();
			String localeStr;
			if (locale.equals(Locale.JAPAN)) {
				localeStr = ".ja";
			} else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				localeStr = ".zh_CN";
			} else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
				localeStr = ".zh_TW";
			} else if (locale.equals(Locale.FRANCE)) {
				localeStr = ".fr";
			} else if (locale.equals(Locale.GERMANY)) {
				localeStr = ".de";
			} else {
				localeStr = ".en";
			}
			String url = "file:///android_asset/index.html" + localeStr;
			Log.i(TAG, "access url:" + url);
			webView.loadUrl(url);
		} else {
			webView.loadUrl(loadUrl);
		}
	}


	private boolean hasSystemSignaturePermissions() {

		IOdaContext[] contexts = createOdaContexts(this);
		// Delegates the decision to OdaContextWrappter.hasAvailable over the system and RCS
		// contexts built below.
		return OdaContextWrappter.hasAvailable(contexts);
	}

	private IOdaContext[] createOdaContexts(Context context) {

		return new IOdaContext[] {
				new OdaContextSystem(this),
				new OdaContextRcs(this)
		};

	}

	private void showPermissionDeniedDialog() {
		showFinishDialog(R.string.failure_title, R.string.failure_message);
	}

	private void showWindowOverlayPermissionNotAllowedDialog() {
		// Any exception while building or showing the dialog is only logged, and the activity
		// stays as it is.
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.internet_window_overlay_permission_not_available_title);
			dialog.setMessage(R.string.internet_window_overlay_permission_not_available_message);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.yes, mShowWindowOverlaySettingHandler);
			dialog.setNegativeButton(R.string.finish, mExitHandler);
			dialog.setOnKeyListener(getDialogOnKeyListener());
			dialog.show();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Retry dismisses the dialog and re-runs the whole probe, not just the WebView load.
	 */
	DialogInterface.OnClickListener mRetryHandler = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			checkHttpConnection();
		}
	};

	DialogInterface.OnClickListener mShowWindowOverlaySettingHandler = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Opens the overlay settings page for this package. The outcome returns through
			// onActivityResult with the matching request code.
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, REQUEST_MANAGE_OVERLAY_PERMISSION);
		}
	};

	/**
	 * Lets a caller chain its own step after the preferences dialog's buttons, before the dialog
	 * is dismissed.
	 */
	private interface AdditionalCallback {
		void onPositiveButtonClicked();
		void onNegativeButtonClicked();
	}
	private void showPreferencesDialog(final AdditionalCallback additional) {
		PreferencesDialog dialog = new PreferencesDialog(this, AppPreferences.read(this));
		dialog.setCallback(new PreferencesDialog.ICallback() {

			@Override
			public void onPositiveButtonClicked(DialogInterface dialog, int which, AppPreferences preferences) {
				OruApplication app = (OruApplication) getApplication();
				ProxyProperties pp;
				// Automatic mode asks ProxyServer for the proxy, while manual mode builds one from
				// the stored host and port only. The result goes into the application and the
				// preferences are persisted before any chained callback runs.
				if (preferences.automaticProxySetting) {
					pp = ProxyServer.getProxyProperties(EulaActivity.this);
				} else {
					pp = new ProxyProperties(preferences.proxyHost, preferences.proxyPort);
				}
				app.setProxyProperties(pp);
				AppPreferences.write(EulaActivity.this, preferences);
				if (additional != null) {
					additional.onPositiveButtonClicked();
				}
				dialog.dismiss();
			}

			@Override
			public void onNegativeButtonClicked(DialogInterface dialog, int which) {
				if (additional != null) {
					additional.onNegativeButtonClicked();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private boolean isDataConnectionAvailable() {
		// Returns true right away when either resource flag permits it. Only with callable 0 and
		// the idle check enabled does the phone call state decide: for example, during an active
		// call it returns false and onCreate shows the finish dialog.
		boolean callable
		= (getResources().getInteger(R.integer.support_center_default_callable) != 0);
		if (callable) {
			return true;
		}
		boolean checkEnabled
		= (getResources().getInteger(R.integer.phone_call_idle_check_enabled) != 0);
		if (checkEnabled == false) {
			return true;
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			return true;
		}
		return false;
	}

	private void showDataConnectionNotAvailableDialog() {
		showFinishDialog(R.string.data_connection_not_available_title,
				R.string.data_connection_not_available_message);
	}

	private boolean isInternetConnectionAvailable(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which is treated as
		// not connected.
		NetworkInfo info =  manager.getActiveNetworkInfo();
		if (info != null) {
			return info.isConnected();
		}
		else {
			return false;
		}
	}

	private void showInternetConnectionNotAvailableDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.internet_connection_not_available_title);
		dialog.setMessage(R.string.internet_connection_not_available_message);
		dialog.setCancelable(false);
		// Yes retries and no exits with RESULT_CANCELED. The neutral button opens preferences:
		// saving them retries, and cancelling finishes without calling setResult.
		dialog.setPositiveButton(R.string.yes, mRetryHandler);
		dialog.setNegativeButton(R.string.no, mExitHandler);
		dialog.setNeutralButton(R.string.preferences, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showPreferencesDialog(new AdditionalCallback() {

					@Override
					public void onPositiveButtonClicked() {
						checkHttpConnection();
					}

					@Override
					public void onNegativeButtonClicked() {
						finish();
					}
				});
			}
		});
		dialog.setOnKeyListener(getDialogOnKeyListener());
		dialog.show();
	}

	private void showProxyAuthenticateDialog(ProxyProperties proxyProperties) {
		final ProxyProperties origin = proxyProperties;
		ProxyServerAccountDialog dialog = new ProxyServerAccountDialog(
				this,
				String.format("%s:%d", proxyProperties.host, proxyProperties.port));
		dialog.setCallback(new ProxyServerAccountDialog.ICallback()
		{
			@Override
			public void onPositiveButtonClicked(DialogInterface dialog, int which, String userName, String password)
			{
				OruApplication app = (OruApplication)getApplication();
				// Keeps the host, port and exclusion list, and replaces only the credentials. The
				// new probe then reads them from the application.
				app.setProxyProperties(new ProxyProperties(origin.host, origin.port, origin.exclusionList, userName, password));
				checkHttpConnection();
				dialog.dismiss();
			}

			@Override
			public void onNegativeButtonClicked(DialogInterface dialog, int which)
			{
				mExitHandler.onClick(dialog, which);
			}
		});
		dialog.show();
	}

	DialogInterface.OnClickListener mExitHandler = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	private void showFinishDialog(int titleId, int messageId) {
    	// Offers only the finish button, and setCancelable(false) stops the dialog being dismissed
    	// without a choice, so it always ends the activity as cancelled.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(titleId);
    	builder.setMessage(messageId);
    	builder.setCancelable(false);
    	builder.setPositiveButton(R.string.finish, mExitHandler);
    	builder.setOnKeyListener(getDialogOnKeyListener());
    	builder.show();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every menu item opens InformationActivity, whichever item was chosen.
	    Intent i = new Intent(getApplicationContext(), InformationActivity.class);
	    startActivity(i);

	    return super.onOptionsItemSelected(item);
	}
}
