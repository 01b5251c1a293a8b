/*
 * Base for the Robolectric tests. It provides the shared application and helpers to start an
 * activity, find the newest AlertDialog, press its buttons and check how an activity finished.
 * Before each test, AsyncTask work runs on the calling thread and INJECT_EVENTS is granted, so
 * OdaContextSystem reports available.
 */
package jp.co.telvezo.oruhuwe02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app on a device that grants the system-signature permission; the probe runs inline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final OruApplication app = (OruApplication) RuntimeEnvironment.getApplication();

	@Before
	public void grantSystemSignature() {
		// Because AsyncTask work now runs inline, background steps finish before setup returns and
		// tests can assert at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(app).grantPermissions(Manifest.permission.INJECT_EVENTS);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void assertDialog(int titleId) {
		assertEquals(app.getString(titleId), shadowOf(dialog()).getTitle());
	}

	protected static void click(int which) {
		dialog().getButton(which).performClick();
		// Idling the main looper runs whatever the click posted, such as a follow-up dialog,
		// before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static WebViewClient client(WebView web) {
		return shadowOf(web).getWebViewClient();
	}

	protected static void assertFinished(Activity activity, int resultCode) {
		assertTrue(activity.isFinishing());
		assertEquals(resultCode, shadowOf(activity).getResultCode());
	}
}
