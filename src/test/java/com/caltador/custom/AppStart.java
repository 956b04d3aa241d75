/*
 * Drives the whole app inside one Robolectric test as an interactive session: start prepares the
 * device, opens the launcher screen, then loops over commands read from standard input. Two pieces
 * of state are kept in step, screens as a stack of activity controllers whose last entry is shown,
 * and services keyed by class name. settle is the heartbeat called around every command; it
 * advances the main looper and alarms in real time, draws a frame, and turns the activities and
 * services the app started or stopped into controller changes. print, find, dialog and window all
 * read the top of screens, so at least one screen must be open.
 */
package com.caltador.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import push.PushServer;
import stubs.server.AppServer;

/**
 * The start (README): Robolectric hosts the app as a phone would. It creates MyApplication and
 * the manifest's launcher activity, follows every activity and service the app starts (a finished
 * screen gives the screen under it back), fires due alarms, and prints what the screen shows; the
 * app server and push server stand-ins run beside it. Lines on standard input are the user's hands:
 * type ID TEXT, click ID [N] (a finger's tap on the Nth shown view with that id), pull ID (a finger
 * drags it down), back (the back key), show, wait SECONDS, quit; the phone: call NUMBER, hangup,
 * dial NUMBER, boot; and the push server's operator: send USERID TITLE BODY. -Dnetwork=off starts
 * with no network. The phone has its contacts, and a contacts app that saves what it is handed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneActivity.class)
public class AppStart {
	/** The open screens, the shown one last. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Running services keyed by full class name, one controller per class, so a repeated start
	 * reuses the same service.
	 */
	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services =
			new java.util.HashMap<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>>();
	private final Application app = RuntimeEnvironment.getApplication();
	/** When the phone's clock last caught up with this machine's. */
	private long clock = System.currentTimeMillis();
	/**
	 * The toast seen at the last print, kept so the same toast is not printed twice.
	 */
	private android.widget.Toast lastToast;
	/** The notifications already printed. */
	private final java.util.Set<android.app.Notification> notifications = java.util.Collections
			.newSetFromMap(new java.util.IdentityHashMap<android.app.Notification, Boolean>());

	/** The phone's contacts: a name and a number a row, none at first; it answers the phone filter lookup. */
	public static class PhoneContacts extends android.content.ContentProvider {
		private final List<android.content.ContentValues> saved = new java.util.concurrent.CopyOnWriteArrayList<android.content.ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor found = new android.database.MatrixCursor(projection);
			for (android.content.ContentValues row : saved) {
				// Only the uri's last path segment is used, as the number, and
				// PhoneNumberUtils.compare lets differently formatted numbers match; selection,
				// arguments and sort order are ignored.
				if (android.telephony.PhoneNumberUtils.compare(row.getAsString(Phone.NUMBER), uri.getLastPathSegment())) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						// A column missing from a saved row comes back null.
						values[i] = row.get(projection[i]);
					}
					found.addRow(values);
				}
			}
			return found;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			saved.add(values);
			// The new id is the row count after adding, so the first insert gives id 1 and the
			// third gives id 3.
			return android.content.ContentUris.withAppendedId(uri, saved.size());
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}
	}

	/** On a phone, an embedded screen (a tab of the main screen) that finishes finishes its parent too. */
	@Implements(Activity.class)
	public static class PhoneActivity extends ShadowActivity {
		@Implementation
		@Override
		protected void finish() {
			super.finish();
			// Only an embedded child activity has mParent set; a top-level one finishes alone.
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			if (parent != null) {
				parent.finishFromChild(realActivity);
			}
		}
	}

	public static void main(String[] args) {
		// Runs the single test from a plain main, printing the first failure's trace and exiting
		// with 0 on success or 1 otherwise.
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
		// An IOException from either server's start is printed and the session continues rather
		// than aborting.
		try {
			AppServer.start("stubs/server/data");
			push.start();
		} catch (java.io.IOException e) {
			System.out.println("a stand-in is already running: " + e.getMessage());
		}
		if ("off".equals(System.getProperty("network"))) {
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network makes the app's connectivity checks report no network.
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id comes from the imei system property and is null when that property is not
		// set.
		shadowOf(phone).setDeviceId(System.getProperty("imei"));
		// the app targets SDK 22: the phone grants what the manifest asks for when it installs it
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers PhoneContacts under the contacts authority, so the app's number lookups and
		// saveContact's inserts share the same rows.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone's screen starts in touch mode
		ShadowView.setUseRealViewAnimations(true); // view animations run frame by frame as the screen is drawn, and end as on a phone
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Two seconds of running lets work queued at launch settle before the first screen is
		// printed.
		settle(2);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			// A send line splits into at most four words so its body keeps spaces, other lines
			// into three, e.g. type name hello world gives name and hello world.
			String[] words = line.trim().split("\\s+", line.trim().startsWith("send") ? 4 : 3);
			settle(0); // what happened on the phone while the user was reading
			// The view is looked up once, before dispatch, for type, click and pull; click's
			// optional numeric third word picks the Nth match, otherwise the first match is used.
			View view = words.length >= 2 && words[0].matches("type|click|pull")
					? find(words[1], words[0].equals("click") && words.length == 3 && words[2].matches("\\d+") ? Integer.parseInt(words[2]) : 1) : null;
			if (words[0].equals("quit")) {
				break;
			} else if (words.length >= 2 && words[0].matches("type|click|pull") && view == null) {
				System.out.println("no view #" + words[1] + " on the screen");
				continue;
			} else if (words[0].equals("type") && words.length == 3) {
				((TextView) view).setText(words[2]);
			} else if (words[0].equals("click") && view != null) {
				Rect shown = new Rect();
				view.getGlobalVisibleRect(shown);
				// A tap is a touch with no movement, starting and ending at the centre of the
				// view's visible part.
				touch(view.getRootView(), shown.centerX(), shown.centerY(), shown.centerY());
			} else if (words[0].equals("pull") && view != null) {
				Rect shown = new Rect();
				view.getGlobalVisibleRect(shown);
				// A pull drags from one pixel inside the visible top to one pixel inside the
				// visible bottom.
				touch(view.getRootView(), shown.centerX(), shown.top + 1, shown.bottom - 1);
			} else if (words[0].equals("send") && words.length == 4) {
				System.out.println(push.sendSystemMessage(words[1], words[2], words[3]) ? "sent" : "not logged in");
			} else if (words[0].equals("back")) {
				View window = window();
				// The key pair goes to a shown dialog's window when there is one, otherwise to the
				// screen's.
				window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (words[0].equals("wait") && words.length >= 2) {
				settle(Double.parseDouble(words[1]));
			} else if (words[0].equals("call") && words.length >= 2) {
				call(phone, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, words[1]);
			} else if (words[0].equals("hangup")) {
				call(phone, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
			} else if (words[0].equals("dial") && words.length >= 2) {
				app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, words[1]));
				call(phone, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
			} else if (words[0].equals("boot")) {
				app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			} else if (!words[0].equals("show")) {
				System.out.println("? type ID TEXT | click ID [N] | pull ID | back | show | wait SECONDS | call NUMBER | hangup"
						+ " | dial NUMBER | boot | send USERID TITLE BODY | quit");
				continue;
			}
			// One second after each command lets its effects play out; if that closed the last
			// screen, the loop ends without printing.
			settle(1);
			if (screens.isEmpty()) {
				break;
			}
			print();
		}
		if (screens.isEmpty()) {
			System.out.println("---- the app has ended");
		}
	}

	/**
	 * The contacts app over the shown screen: it shows the name and numbers it is handed, and the
	 * user's 保存 saves each number under that name; then the screen under it resumes.
	 */
	private void saveContact(Intent intent) {
		ActivityController<? extends Activity> under = screens.get(screens.size() - 1);
		// The shown screen is paused and stopped while the other app is in front and restarted
		// afterwards, giving its callbacks the order they have on a phone.
		under.pause().stop();
		String name = intent.getStringExtra(ContactsContract.Intents.Insert.NAME);
		System.out.println("---- contacts app: " + name);
		for (String extra : new String[] { ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE,
				ContactsContract.Intents.Insert.TERTIARY_PHONE }) {
			String number = intent.getStringExtra(extra);
			// Missing or empty numbers are skipped, and each remaining number becomes its own row
			// under the same name.
			if (number != null && !number.isEmpty()) {
				System.out.println("  " + extra + ": " + number);
				android.content.ContentValues row = new android.content.ContentValues();
				row.put(Phone.DISPLAY_NAME, name);
				row.put(Phone.NUMBER, number);
				app.getContentResolver().insert(Phone.CONTENT_URI, row);
			}
		}
		System.out.println("---- saved");
		under.restart().resume();
	}

	/** The phone's call state changes, and the phone tells the apps so. */
	private void call(TelephonyManager phone, int state, String stateName, String number) {
		// The state is set before the broadcast, so a receiver that queries TelephonyManager sees
		// the new state.
		shadowOf(phone).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, stateName)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/** A finger down at (x, fromY), moved to toY, and up again. */
	private static void touch(View window, float x, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Ten moves follow at 10 ms steps toward toY; a tap, where fromY equals toY, sends none,
		// and the up comes 110 ms after the down.
		for (int i = 1; i <= 10 && fromY != toY; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** The shown screen; the one before it stops, as on a phone. */
	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws ClassNotFoundException {
		if (!screens.isEmpty()) {
			// Only the top entry needs stopping, because lower entries were stopped when they were
			// covered.
			screens.get(screens.size() - 1).pause().stop();
		}
		// The intent must name a component; its class is loaded by name.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup drives the new activity through create, start, resume and becoming visible in one
		// step.
		screens.add(Robolectric.buildActivity(type, intent).setup());
	}

	private Activity current() {
		return screens.get(screens.size() - 1).get();
	}

	/** Starts (or hands the start to the running) service the intent names, or stops it. */
	@SuppressWarnings("unchecked")
	private void service(Intent intent, boolean start) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		if (!start) {
			// Stopping a service that is not running does nothing.
			if (services.containsKey(name)) {
				services.remove(name).destroy();
			}
			return;
		}
		System.out.println("== service " + intent.getComponent().getShortClassName() + " " + intent.getAction());
		if (!services.containsKey(name)) {
			services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create());
		}
		// The start id passed is the current number of running services, e.g. 1 when this is the
		// only one.
		services.get(name).withIntent(intent).startCommand(0, services.size());
	}

	/**
	 * Runs the phone for the given time, its clock keeping up with this machine's: due alarms fire,
	 * each activity and service the app asks for starts, finished screens end.
	 */
	private void settle(double seconds) throws Exception {
		// The do-while runs its body at least once, so settle(0) still makes one full pass.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			long now = System.currentTimeMillis();
			// The looper advances by exactly the wall time since the last pass, keeping posted
			// delays and the phone's clock in step with real time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock));
			clock = now;
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			// Due alarms fire in order: RTC types, numbered up to RTC, compare with wall time and
			// elapsed types with elapsedRealtime; an alarm scheduled by a firing is picked up by
			// the same loop.
			for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.peekNextScheduledAlarm()) != null && alarm.getTriggerAtMs()
					<= (alarm.getType() <= AlarmManager.RTC ? now : SystemClock.elapsedRealtime());) {
				alarms.fireAlarm(alarm);
			}
			View screen = current().getWindow().getDecorView();
			if (screen.getWidth() > 0) { // a frame: scrolls, page changes and animations go on as drawn
				// Setting mDrawingTime to the current uptime lets animations drawn in this frame
				// see the right time.
				ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
				screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(),
						screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
			}
			// Started activities are drained in order: the app's own are opened on top of the
			// stack, while another package's are only printed.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					System.out.println("== " + next.getComponent().getShortClassName() + " " + next.getExtras());
					open(next);
				} else { // another app's screen: the intent it is handed
					// For a chooser the wrapped intent is printed, so a share shows its own action
					// and text rather than the chooser's.
					Intent shown = Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
					System.out.println("intent: " + shown.getAction() + " " + shown.getData() + " " + shown.getType() + " "
							+ shown.getStringExtra(Intent.EXTRA_TEXT));
					// An insert is handled as the contacts app, which saves and returns at once.
					if (Intent.ACTION_INSERT.equals(shown.getAction())) {
						saveContact(shown);
					}
				}
			}
			// Starts are handled before stops, so a start and a stop in the same pass end with the
			// service destroyed.
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
				service(service, true);
			}
			for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null;) {
				service(service, false);
			}
			// The key set is copied because entries are removed while iterating.
			for (String name : new ArrayList<String>(services.keySet())) {
				// A service that stopped itself is destroyed and forgotten on the next pass.
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					services.remove(name).destroy();
				}
			}
			// top is taken before finished screens are removed: a finished top is paused and
			// stopped before being destroyed, lower ones are only destroyed, and a new top is
			// restarted and resumed.
			Activity top = current();
			for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext();) {
				ActivityController<? extends Activity> each = it.next();
				if (each.get().isFinishing()) {
					(each.get() == top ? each.pause().stop() : each).destroy();
					it.remove();
				}
			}
			if (screens.isEmpty()) {
				// Returning at once matters because current() would fail on an empty list.
				return;
			} else if (current() != top) {
				screens.get(screens.size() - 1).restart().resume();
			}
			// The 50 ms sleep between passes keeps the loop to about twenty passes a second.
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/** The dialog that the shown screen (or one of its tabs) shows, or null. */
	private Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Dialogs are searched newest first, so the latest shown dialog wins.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Context owner = dialogs.get(i).getContext();
			// A dialog's context can be a wrapper around the activity, so wrappers are peeled
			// until an activity or a plain context remains.
			while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			// A dialog counts when owned by the shown screen or by a tab embedded in it,
			// recognised through its mParent.
			if (dialogs.get(i).isShowing() && (owner == current() || owner instanceof Activity
					&& ReflectionHelpers.getField(owner, "mParent") == current())) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** The window that takes a finger or a key: the screen's, or the dialog's that stands over it. */
	private View window() {
		Dialog dialog = dialog();
		return (dialog != null ? dialog.getWindow() : current().getWindow()).getDecorView();
	}

	/** The Nth shown view with that id (of the app, or android:NAME) in the window that takes a finger. */
	private View find(String idName, int n) {
		List<View> found = new ArrayList<View>();
		// An android:NAME id resolves in the framework's package; an unknown name gives 0, which
		// no view with the default NO_ID carries.
		find(window(), app.getResources().getIdentifier(idName, "id", app.getPackageName()), found);
		// n counts from 1, and an out-of-range n gives null, e.g. n = 2 with only one match.
		return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
	}

	private static void find(View view, int id, List<View> found) {
		// A hidden view hides its whole subtree, so the search does not descend into it.
		if (!shown(view)) {
			return;
		}
		if (view.getId() == id) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), id, found);
		}
	}

	private static boolean shown(View view) {
		// Visibility alone is not enough: a view with no on-screen rectangle, such as one scrolled
		// fully out of sight, also counts as not shown.
		return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new android.graphics.Rect());
	}

	private void print() {
		Activity activity = current();
		// A screen that is already finishing is marked, since it can still be on top when print
		// runs.
		System.out.println("---- " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("---- dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		// Windows added straight to the window manager with a system type, such as overlays, are
		// printed as well.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (((WindowManager.LayoutParams) window.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
				System.out.println("---- window over the screen");
				print(window, "");
			}
		}
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// Comparing with lastToast prints each toast once, though it stays the latest until
		// another is shown.
		if (toast != null && toast != lastToast) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		lastToast = toast;
		List<android.app.Notification> posted = new ArrayList<android.app.Notification>(shadowOf((android.app.NotificationManager) activity
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications());
		posted.removeAll(notifications); // a posted one is the same object each time: each is printed once
		java.util.Collections.sort(posted, (a, b) -> Long.compare(a.when, b.when)); // the list has no order of its own
		for (android.app.Notification notification : posted) {
			notifications.add(notification);
			System.out.println("notification: " + notification.extras.get(android.app.Notification.EXTRA_TITLE) + " / "
					+ notification.extras.get(android.app.Notification.EXTRA_TEXT));
		}
	}

	private void print(View view, String indent) {
		// Only ids whose top byte is 0x7f get a name here; a TextView whose id has top byte 0x01
		// is named below with an android: prefix.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof WebView && view.getVisibility() == View.VISIBLE) { // the host's WebView keeps no size
			System.out.println(indent + "WebView" + (name != null ? " #" + name : "") + ": " + ((WebView) view).getUrl());
			return;
		} else if (!shown(view)) {
			return;
		}
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x01 && view instanceof TextView) {
			name = "android:" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Each line holds the class name, the #id, the text, an EditText's hint in brackets
			// and a CompoundButton's checked state.
			System.out.println(indent + view.getClass().getSimpleName() + (name != null ? " #" + name : "") + ": "
					+ text.getText() + (view instanceof EditText && text.getHint() != null ? " [" + text.getHint() + "]" : "")
					+ (view instanceof CompoundButton ? ((CompoundButton) view).isChecked() ? " (checked)" : " (unchecked)" : ""));
		} else if (view instanceof ImageView && name != null) {
			// Images without a named id are left out.
			System.out.println(indent + view.getClass().getSimpleName() + " #" + name);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are indented two more spaces only under a view with an app id, so
				// nesting shows just where names appear.
				print(group.getChildAt(i), name != null && !name.startsWith("android:") ? indent + "  " : indent);
			}
		}
	}
}
