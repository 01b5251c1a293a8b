/*
 * Displays the license document read-only, from the same URL resource or the same locale-specific
 * bundled asset as the agreement screen. It has no accept buttons and runs no connectivity checks.
 * It keeps mIsShowEula true only between resume and pause. It closes itself when a local
 * "menu.CLOSE" broadcast arrives; the receiver is registered in onCreate and unregistered both on
 * receipt and in onDestroy.
 */
package jp.co.telvezo.oruhuwe02.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import jp.co.telvezo.oruhuwe02.R;

public class EulaViewActivity extends ResolveBaseActivity {

    /**
     * Overridden with an empty body, so the base class hook adds nothing on this screen.
     */
    @Override
    protected void setAbortButton() {
    }

	@Override
	public void onPause() {
        // Cleared before super.onPause, so the flag is already false while the base class pauses.
        this.mIsShowEula = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        this.mIsShowEula = true;
	}

	private static final String TAG = "EulaViewActivity";
	BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eulaview);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		setBackKeyAsAbort(false);

		View view = findViewById(R.id.screenIdTextView);
		if (view != null) {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setText(getString(R.string.screen_id_eulaview));
			}
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("menu.CLOSE");
		// On the close broadcast the receiver unregisters itself before finishing, so only the
		// first broadcast takes effect.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
				finish();
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);

		setWebView();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void setWebView() {
		WebView webView = findViewById(R.id.eulaview_web);
		webView.getSettings().setLoadWithOverviewMode( true ) ;
		webView.getSettings().setUseWideViewPort( true ) ;
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);

		final String loadUrl = getString(R.string.webapi_eula_url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view,
					int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Unlike the agreement screen, an error only blanks the page; no dialog or retry
				// is offered.
				view.loadDataWithBaseURL( null,"", "text/html", "UTF-8", null );
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			}
		});

		// Uses the same exact-match locale mapping as EulaActivity, with .en as the fallback.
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
}
