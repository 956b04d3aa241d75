package com.caltador.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import push.PushServer;
import stubs.server.AppServer;

/**
 * The start (README): Robolectric hosts the app as a device would. It creates MyApplication and
 * the manifest's launcher activity, follows every activity the app starts, and prints what the
 * screen shows; the app server and push server stand-ins run beside it. Lines on standard input
 * are the user's hands: type ID TEXT, click ID, back, show, wait SECONDS, quit; and the push
 * server's operator: send USERID TITLE BODY. -Dnetwork=off starts with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private ActivityController<? extends Activity> current;
	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services =
			new java.util.HashMap<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>>();
	private CharSequence lastToast;
	private Dialog lastDialog;
	private int notifications;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures().get(0).getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		TestApp.host();
		PushServer push = new PushServer(PushServer.PORT);
		try {
			AppServer.start("stubs/server/data");
			push.start();
		} catch (java.io.IOException e) {
			System.out.println("a stand-in is already running: " + e.getMessage());
		}
		if ("off".equals(System.getProperty("network"))) {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId(System.getProperty("imei"));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		settle(2);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+", line.trim().startsWith("send") ? 4 : 3);
			if (words[0].equals("quit")) {
				break;
			} else if (words.length >= 2 && (words[0].equals("type") || words[0].equals("click")) && find(words[1]) == null) {
				System.out.println("no view #" + words[1] + " on the screen");
				continue;
			} else if (words[0].equals("type") && words.length == 3) {
				((TextView) find(words[1])).setText(words[2]);
			} else if (words[0].equals("click")) {
				find(words[1]).performClick();
			} else if (words[0].equals("send") && words.length == 4) {
				System.out.println(push.sendSystemMessage(words[1], words[2], words[3]) ? "sent" : "not logged in");
			} else if (words[0].equals("back")) {
				current.get().onBackPressed();
			} else if (words[0].equals("wait") && words.length >= 2) {
				settle(Double.parseDouble(words[1]));
			} else if (!words[0].equals("show")) {
				System.out.println("? type ID TEXT | click ID | back | show | wait SECONDS | send USERID TITLE BODY | quit");
				continue;
			}
			settle(1);
			print();
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		current = Robolectric.buildActivity(type, intent).setup();
	}

	/** Starts (or hands the start to the running) service the intent names, or stops it. */
	@SuppressWarnings("unchecked")
	private void service(Intent intent, boolean start) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		if (!start) {
			if (services.containsKey(name)) {
				services.remove(name).destroy();
			}
			return;
		}
		if (!services.containsKey(name)) {
			services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create());
		}
		services.get(name).withIntent(intent).startCommand(0, services.size());
	}

	/** Runs the main thread for the given time, starting each activity and service the app asks for. */
	private void settle(double seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			View screen = current.get().getWindow().getDecorView();
			if (screen.getWidth() > 0) { // a frame: scrolls and page changes go on as drawn
				screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(),
						screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("== " + next.getComponent().getShortClassName() + " " + next.getExtras());
				open(next);
			}
			for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				service(service, true);
			}
			for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
				service(service, false);
			}
			for (String name : new java.util.ArrayList<String>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					services.remove(name).destroy();
				}
			}
			Thread.sleep(50);
		}
	}

	/** The view with that id that the screen (a showing dialog first) shows. */
	private View find(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id) : null;
		return view != null ? view : find(current.get().getWindow().getDecorView(), id);
	}

	private static View find(View view, int id) {
		if (!shown(view)) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new android.graphics.Rect());
	}

	private void print() {
		Activity activity = current.get();
		System.out.println("---- " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
			System.out.println("---- dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		lastDialog = dialog;
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("toast: " + toast);
		}
		lastToast = toast;
		java.util.List<android.app.Notification> shown = shadowOf((android.app.NotificationManager) activity
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (; notifications < shown.size(); notifications++) {
			android.os.Bundle extras = shown.get(notifications).extras;
			System.out.println("notification: " + extras.get(android.app.Notification.EXTRA_TITLE) + " / "
					+ extras.get(android.app.Notification.EXTRA_TEXT));
		}
	}

	private void print(View view, String indent) {
		if (!shown(view)) {
			return;
		}
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + (name != null ? " #" + name : "") + ": "
					+ text.getText() + (view instanceof EditText && text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		} else if (view instanceof ImageView && name != null) {
			System.out.println(indent + view.getClass().getSimpleName() + " #" + name);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), name != null ? indent + "  " : indent);
			}
		}
	}
}
