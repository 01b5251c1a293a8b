/*
 * Runs the app as a launcher would. It resolves this package's MAIN and LAUNCHER activity and
 * builds it with that intent. It then prints the activity's class, title and screen id, the loaded
 * page, and whether accept and decline are enabled. It asserts nothing; the output is only for
 * reading.
 */
package jp.co.telvezo.oruhuwe02;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a launcher does and prints what the screen shows.
 * Run: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		// Setting the resolved name on the intent gives the activity the same component a launcher
		// would send.
		launch.setClassName(app, info.activityInfo.name);
		Activity screen = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

		System.out.printf("%s: %s, screen id %s%npage: %s%naccept enabled: %s, decline enabled: %s%n",
				info.activityInfo.name, screen.getTitle(),
				((TextView) screen.findViewById(R.id.screenIdTextView)).getText(),
				shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl(),
				screen.findViewById(R.id.bt_yes).isEnabled(), screen.findViewById(R.id.bt_no).isEnabled());
	}
}
