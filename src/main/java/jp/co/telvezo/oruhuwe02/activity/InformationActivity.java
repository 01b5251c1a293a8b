/*
 * Shows the installed version name and opens the EULA view from its button. Unlike the base
 * screens, back only closes this screen, and there is no options menu.
 */
package jp.co.telvezo.oruhuwe02.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import jp.co.telvezo.oruhuwe02.R;

/**
 * The app's name and version, and a way to the read-only EULA view.
 */
public class InformationActivity extends BaseActivity {
	private static final String TAG = "InformationActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information, R.string.screen_id_information);
		// With false, back pops just this screen instead of finishing the whole task as the base
		// class does.
		setBackKeyAsAbort(false);

		try {
			TextView version = findViewById(R.id.version);
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the version lookup fails, the version view keeps the text from its layout.
			Log.e(TAG, e.toString());
		}
		findViewById(R.id.bt_eula).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InformationActivity.this, EulaViewActivity.class));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
