package jp.co.telvezo.oruhuwe02;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, on a device that grants it the system-signature permission,
 * and prints what the screen shows. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INJECT_EVENTS);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, info.activityInfo.name);
		Activity screen = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

		System.out.println("screen:    " + info.activityInfo.name);
		System.out.println("title:     " + screen.getTitle());
		System.out.println("screen id: " + ((TextView) screen.findViewById(R.id.screenIdTextView)).getText());
		System.out.println("page:      " + shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		System.out.println("accept:    " + (screen.findViewById(R.id.bt_yes).isEnabled() ? "enabled" : "disabled"));
		System.out.println("decline:   " + (screen.findViewById(R.id.bt_no).isEnabled() ? "enabled" : "disabled"));
	}
}
