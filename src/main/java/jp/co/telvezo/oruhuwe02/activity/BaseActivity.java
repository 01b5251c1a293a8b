package jp.co.telvezo.oruhuwe02.activity;

import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import jp.co.telvezo.oruhuwe02.R;

/**
 * The app's screens: screen id, back key handling and the options menu.
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * While true, the back key aborts the app instead of closing the screen.
	 */
	private boolean mBackKeyAsAbort = true;

	/**
	 * Sets the layout and shows the screen id in its screenIdTextView.
	 */
	public void setContentView(int layoutResId, int screenIdResId) {
		setContentView(layoutResId);
		((TextView) findViewById(R.id.screenIdTextView)).setText(screenIdResId);
	}

	public void setBackKeyAsAbort(boolean backKeyAsAbort) {
		mBackKeyAsAbort = backKeyAsAbort;
	}

	/**
	 * Reports RESULT_CANCELED and finishes the app's task.
	 */
	private void abort() {
		setResult(RESULT_CANCELED);
		finishAffinity();
	}

	@Override
	public void onBackPressed() {
		if (mBackKeyAsAbort) {
			abort();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * While the back key aborts, back in a dialog aborts too; otherwise the dialog gets the keys.
	 */
	public DialogInterface.OnKeyListener getDialogOnKeyListener() {
		return new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (!mBackKeyAsAbort || keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
					abort();
				}
				return true;
			}
		};
	}

	public boolean hasWindowOverlayPermission() {
		return Settings.canDrawOverlays(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.information);
		return true;
	}
}
