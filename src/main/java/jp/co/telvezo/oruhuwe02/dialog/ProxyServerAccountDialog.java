/*
 * Asks for proxy credentials. Each show inflates a fresh form, titles it, and shows the proxy
 * string given at construction as the message. On OK it passes both fields to the callback exactly
 * as typed. Nothing is trimmed or checked, so an empty password arrives as "", which hasCredential
 * accepts when there is a user name.
 */
package jp.co.telvezo.oruhuwe02.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import jp.co.telvezo.oruhuwe02.R;

/**
 * Asks for the user name and password of the proxy named "host:port".
 */
public class ProxyServerAccountDialog {
	public interface ICallback {
		void onPositiveButtonClicked(DialogInterface dialog, int which, String userName, String password);
		void onNegativeButtonClicked(DialogInterface dialog, int which);
	}

	private final Context mContext;
	private final String mProxy;
	private ICallback mCallback;

	public ProxyServerAccountDialog(Context context, String proxy) {
		mContext = context;
		mProxy = proxy;
	}

	public void setCallback(ICallback callback) {
		mCallback = callback;
	}

	public void show() {
		// A new view for every show keeps text from an earlier prompt out of a repeated one.
		final View view = LayoutInflater.from(mContext).inflate(R.layout.proxy_account, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.proxy_account_title);
		builder.setMessage(mProxy);
		builder.setView(view);
		// Not cancelable, so only OK or cancel closes it, and each of those calls the callback.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCallback.onPositiveButtonClicked(dialog, which,
						((EditText) view.findViewById(R.id.user_name)).getText().toString(),
						((EditText) view.findViewById(R.id.password)).getText().toString());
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
