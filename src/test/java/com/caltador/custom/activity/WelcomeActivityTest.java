/*
 * Drives the launch screen under Robolectric and checks that it always ends by starting the
 * sign-in screen and finishing itself. Both tests go through launch(), which loads the activity
 * class named by the intent, asserts it is WelcomeActivity, sets it up, drains the main looper and
 * returns the next started intent. The first test starts from the package's launcher intent and
 * expects the VPN flag set and the sign-in fields present. The second removes the active network
 * and expects a toast and a cleared flag.
 */
package com.caltador.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.caltador.custom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** The launcher signs in to the VPN and hands over to the sign-in screen. */
	@Test
	public void launchSignsInToVpnAndShowsLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Intent next = launch(launch);
		assertTrue(next.getBooleanExtra("vpnSuccess", false));

		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.username) instanceof EditText);
		assertTrue(login.findViewById(R.id.pwd) instanceof EditText);
		assertTrue(login.findViewById(R.id.btnLogin) instanceof Button);
	}

	@Test
	public void withoutNetworkTheLaunchSaysSoAndStillReachesLogin() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the connectivity manager reports no connection, which
		// selects the no-network path.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent next = launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		assertEquals("当前网络未连接!", ShadowToast.getTextOfLatestToast());
		// The default is true here, so the check passes only if the extra is present and false.
		assertFalse(next.getBooleanExtra("vpnSuccess", true));
	}

	@SuppressWarnings("unchecked")
	private static Intent launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		assertEquals(WelcomeActivity.class, type);
		Activity welcome = Robolectric.buildActivity(type, intent).setup().get();
		// Work the screen posts to the main looper runs only when the looper is idled; without
		// this no next activity would be recorded yet.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		return next;
	}
}
