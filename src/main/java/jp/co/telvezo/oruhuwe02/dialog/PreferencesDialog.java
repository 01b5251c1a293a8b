/*
 * Builds the proxy settings dialog from a saved AppPreferences. On OK it reads the checkbox and
 * both fields back into a fresh AppPreferences and hands it to the callback; it saves nothing
 * itself. Both buttons call mCallback, so setCallback must be done before either button is
 * pressed.
 */
package jp.co.telvezo.oruhuwe02.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.telvezo.oruhuwe02.AppPreferences;
import jp.co.telvezo.oruhuwe02.R;

/**
 * Proxy settings: the system's proxy, or a host and port entered by hand.
 */
public class PreferencesDialog {
	public interface ICallback {
		void onPositiveButtonClicked(DialogInterface dialog, int which, AppPreferences preferences);
		void onNegativeButtonClicked(DialogInterface dialog, int which);
	}

	private final View mView;
	private ICallback mCallback;

	public PreferencesDialog(Context context, AppPreferences preferences) {
		// Inflated without a parent, because the dialog's setView supplies the container. The
		// fields are filled once here from the given preferences.
		mView = LayoutInflater.from(context).inflate(R.layout.preferences, null);
		((CheckBox) mView.findViewById(R.id.automatic_proxy_setting)).setChecked(preferences.automaticProxySetting);
		((EditText) mView.findViewById(R.id.proxy_host)).setText(preferences.proxyHost);
		((EditText) mView.findViewById(R.id.proxy_port)).setText(String.valueOf(preferences.proxyPort));
	}

	public void setCallback(ICallback callback) {
		mCallback = callback;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
		builder.setTitle(R.string.preferences);
		builder.setView(mView);
		// Not cancelable, so back and outside touches do nothing and the user leaves only through
		// OK or cancel.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPreferences preferences = new AppPreferences();
				preferences.automaticProxySetting = ((CheckBox) mView.findViewById(R.id.automatic_proxy_setting)).isChecked();
				// The host is trimmed, so " proxy.test " is saved as "proxy.test"; the port text
				// is not trimmed.
				preferences.proxyHost = ((EditText) mView.findViewById(R.id.proxy_host)).getText().toString().trim();
				// A port text of "8080" parses to 8080.
				String port = ((EditText) mView.findViewById(R.id.proxy_port)).getText().toString();
				// The field takes digits only; empty reads as 0.
				preferences.proxyPort = port.length() == 0 ? 0 : Integer.parseInt(port);
				// AlertDialog buttons dismiss the dialog after onClick returns, so the callback
				// does not have to.
				mCallback.onPositiveButtonClicked(dialog, which, preferences);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCallback.onNegativeButtonClicked(dialog, which);
			}
		});
		builder.show();
	}
}
