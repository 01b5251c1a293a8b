/*
 * Tests the EULA screens. It covers the page chosen by locale and when the answer buttons are
 * enabled, the overlay permission step after accept, and SSL and load errors with the retry
 * dialog. It also covers links opening outside the app, refusals when no control permission is
 * held, a call is ringing or the platform is too old, the menu and information screen, the EULA
 * view, and back on a non-aborting screen.
 */
package jp.co.telvezo.oruhuwe02;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import jp.co.telvezo.oruhuwe02.activity.EulaActivity;
import jp.co.telvezo.oruhuwe02.activity.EulaViewActivity;
import jp.co.telvezo.oruhuwe02.activity.InformationActivity;

public class ScreensTest extends AppTest {
	@Test
	@Config(qualifiers = "de-rDE")
	public void pageLoadsByLocaleAndEnablesTheAnswersOnceFinished() {
		EulaActivity a = start(EulaActivity.class);
		WebView web = a.findViewById(R.id.webview);
		// The German locale selects index.html.de.
		assertEquals("file:///android_asset/index.html.de", shadowOf(web).getLastLoadedUrl());
		// The answers stay disabled until the page reports that it finished loading.
		assertFalse(a.findViewById(R.id.bt_yes).isEnabled());
		client(web).onPageFinished(web, "file:///x");
		assertTrue(a.findViewById(R.id.bt_yes).isEnabled() && a.findViewById(R.id.bt_no).isEnabled());
	}

	@Test
	public void acceptWaitsForOverlayPermissionAndDeclineCancels() {
		// With overlay drawing denied, accept and then OK in its dialog send the user to the
		// system overlay settings for this package.
		ShadowSettings.setCanDrawOverlays(false);
		EulaActivity a = start(EulaActivity.class);
		a.findViewById(R.id.bt_yes).performClick();
		click(BUTTON_POSITIVE);
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:" + app.getPackageName(),
				settings.getAction() + " " + settings.getDataString());
		// Back without the permission: the dialog again.
		shadowOf(a).receiveResult(settings, RESULT_CANCELED, null);
		assertDialog(R.string.internet_window_overlay_permission_not_available_title);
		ShadowSettings.setCanDrawOverlays(true);
		// Once the permission is granted, coming back from settings finishes the screen with
		// RESULT_OK, whatever result code settings returned.
		shadowOf(a).receiveResult(settings, RESULT_CANCELED, null);
		assertFinished(a, RESULT_OK);

		EulaActivity b = start(EulaActivity.class);
		// Decline finishes the screen with RESULT_CANCELED.
		b.findViewById(R.id.bt_no).performClick();
		assertFinished(b, RESULT_CANCELED);
	}

	@Test
	public void sslAndLoadErrorsOfferTheRetryDialog() {
		EulaActivity a = start(EulaActivity.class);
		WebView web = a.findViewById(R.id.webview);
		// An SSL error shows the no-connection dialog. A page finish while that dialog is up
		// leaves the answers disabled.
		client(web).onReceivedSslError(web, new SslErrorHandler(), null);
		assertDialog(R.string.internet_connection_not_available_title);
		client(web).onPageFinished(web, "file:///x");
		assertFalse(a.findViewById(R.id.bt_yes).isEnabled());
		// Retry runs the whole check again and reloads the page.
		click(BUTTON_POSITIVE);
		client(web).onPageFinished(web, "file:///x");
		assertTrue(a.findViewById(R.id.bt_yes).isEnabled());

		// A load error replaces the page with empty data through loadDataWithBaseURL.
		client(web).onReceivedError(web, -2, "no host", "file:///x");
		assertEquals("", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The negative button of the retry dialog finishes the screen with RESULT_CANCELED.
		click(BUTTON_NEGATIVE);
		assertFinished(a, RESULT_CANCELED);
	}

	@Test
	public void linksOpenOutsideOnBothEulaScreens() {
		assertLinkOpensOutside(start(EulaActivity.class).findViewById(R.id.webview));
		assertLinkOpensOutside(start(EulaViewActivity.class).findViewById(R.id.eulaview_web));
	}

	private void assertLinkOpensOutside(WebView web) {
		// Returning true keeps the WebView from loading the link; an ACTION_VIEW intent for it is
		// started instead.
		assertTrue(client(web).shouldOverrideUrlLoading(web, "https://example.com/"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://example.com/", view.getAction() + " " + view.getDataString());
	}

	@Test
	public void refusalsShowADialogThatFinishes() {
		// Without INJECT_EVENTS, and with the RCS permission not granted, neither control context
		// is available, so start shows the failure dialog.
		shadowOf(app).denyPermissions(android.Manifest.permission.INJECT_EVENTS);
		EulaActivity a = start(EulaActivity.class);
		assertDialog(R.string.failure_title);
		click(BUTTON_POSITIVE);
		assertFinished(a, RESULT_CANCELED);

		// The remote control service's permission alone passes.
		shadowOf(app).grantPermissions("jp.co.telvezo.oda.rcs.permission.RCS");
		WebView web = start(EulaActivity.class).findViewById(R.id.webview);
		assertEquals("file:///android_asset/index.html.en", shadowOf(web).getLastLoadedUrl());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call shows the data-connection dialog instead of the page; the call state is
		// reset afterwards for the next check.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		start(EulaActivity.class);
		assertDialog(R.string.data_connection_not_available_title);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		int sdk = Build.VERSION.SDK_INT;
		// Forcing SDK_INT to 22, below API 23, makes CheckTargetDevice refuse the device. The
		// finally block restores it so later tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			start(EulaActivity.class);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertDialog(R.string.failure_title);
	}

	@Test
	public void menuOpensInformationWhichShowsNameAndVersionAndOpensTheEulaView() {
		EulaActivity eula = start(EulaActivity.class);
		// RoboMenu collects what onCreateOptionsMenu adds, here the single information item, which
		// then starts InformationActivity.
		RoboMenu menu = new RoboMenu(eula);
		eula.onCreateOptionsMenu(menu);
		assertEquals(app.getString(R.string.information), menu.getItem(0).getTitle());
		eula.onOptionsItemSelected(menu.getItem(0));
		assertEquals(InformationActivity.class.getName(), startedClass());

		InformationActivity a = start(InformationActivity.class);
		// The screen id, app name and version are joined with spaces and checked as one string.
		assertEquals("INFO-01 Oruhuwe 1.0", text(a, R.id.screenIdTextView) + " " + text(a, R.id.app_name)
				+ " " + text(a, R.id.version));
		a.findViewById(R.id.bt_eula).performClick();
		assertEquals(EulaViewActivity.class.getName(), startedClass());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void eulaViewShowsThePageBlanksErrorsAndClosesOnBroadcast() {
		EulaViewActivity a = start(EulaViewActivity.class);
		// The EULA view hides its action bar and shows its own screen id.
		assertFalse(a.getSupportActionBar().isShowing());
		assertEquals("EULA-02", text(a, R.id.screenIdTextView));
		WebView web = a.findViewById(R.id.eulaview_web);
		assertEquals("file:///android_asset/index.html.ja", shadowOf(web).getLastLoadedUrl());
		// A load error blanks this view the same way as on the EULA screen.
		client(web).onReceivedError(web, -2, "no host", "file:///x");
		assertEquals("", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// b is destroyed before the broadcast. Only the live view a finishes on "menu.CLOSE"; b
		// does not.
		EulaViewActivity b = org.robolectric.Robolectric.buildActivity(EulaViewActivity.class).setup().destroy().get();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("menu.CLOSE"));
		// LocalBroadcastManager delivers through the main looper, so the looper is idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing() && !b.isFinishing());
	}

	@Test
	public void backClosesTheScreenWhenNotSetToAbort() {
		InformationActivity a = start(InformationActivity.class);
		// A down and up pair of back keys finishes a screen with abort off, and its result stays
		// at the default RESULT_CANCELED.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFinished(a, RESULT_CANCELED);
	}

	private String startedClass() {
		// Takes the next activity the application was asked to start and returns its class name.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
