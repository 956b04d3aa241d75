/*
 * Opens ContactInfoActivity for a synced user and checks three things: the fields it fills from
 * the database, the dial, SMS and insert intents its rows start, and its handling of a masked
 * department and missing values. A further test toggles the add-to-contacts button through a
 * phone-contacts lookup. Every test first signs in user 10005 and syncs from the local AppServer.
 * open builds the screen from a User that carries only a user id, together with a department id
 * and the search text "zhang".
 */
package com.caltador.custom.activity;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltador.custom.ServerTest;
import com.caltador.custom.Directory;
import com.caltador.custom.R;
import com.caltador.custom.bean.User;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.db.SQLiteDBUserInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest extends ServerTest {
	private ContactInfoActivity activity;

	/** 手机通讯录：按号码过滤查询时，saved 里的号码有一行 */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so it outlives provider instances; the test that uses it clears it first.
		 */
		static final Set<String> saved = new HashSet<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (saved.contains(uri.getLastPathSegment())) {
				c.addRow(new Object[] { "张伟" });
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void synced() throws Exception {
		Directory.signedInAndSynced("10005");
	}

	/**
	 * Only the user id is set, so the name, numbers and department asserted later must come from
	 * the synced database.
	 */
	private ActivityController<ContactInfoActivity> open(String userId, String deptId) {
		User user = new User();
		user.setUser_id(userId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
				.putExtra("people", user).putExtra("deptID", deptId).putExtra("searchTxt", "zhang");
		ActivityController<ContactInfoActivity> controller = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup();
		activity = controller.get();
		return controller;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the intent the click started, or null if it started none; each call consumes one
	 * started intent from the shadow.
	 */
	private Intent click(View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent click(int id) {
		return click(activity.findViewById(id));
	}

	/** 姓名、工号、“上级 | 部门”、职务、手机、内线与工作号码；各行拨号、短信，存入通讯录，返回带回搜索词 */
	@Test
	public void detailShowsTheContactAndStartsItsIntents() {
		open("10001", "d12");
		assertEquals("张伟", text(R.id.tvName));
		assertEquals("员工号:10001", text(R.id.tvNumber));
		assertEquals("区政府办公室 | 信息科", text(R.id.tvDept));
		assertEquals("科长", text(R.id.tvPosition));
		assertEquals("13800138001", text(R.id.tvLongPhone));
		assertEquals("8103", text(R.id.tvPhone));
		assertEquals("8103", text(R.id.tvMsg));
		assertEquals("10001001", text(R.id.tvFenji));
		// The first child of infoLayout is the work-number row, which holds a title view and a
		// number view.
		View work = ((ViewGroup) activity.findViewById(R.id.infoLayout)).getChildAt(0);
		assertEquals("工作号码", ((TextView) work.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("021-63211003", ((TextView) work.findViewById(R.id.tvWorkNo)).getText().toString());

		// Each row click starts its own intent: mobile, internal and extension rows dial with a
		// tel: uri, and the message row uses ACTION_SENDTO with smsto:.
		assertEquals("tel:13800138001", click(R.id.rlLongPhone).getData().toString());
		Intent sms = click(R.id.rlMsg);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:8103", sms.getData().toString());
		assertEquals("tel:8103", click(R.id.rlPhone).getData().toString());
		assertEquals("tel:10001001", click(R.id.rlFenji).getData().toString());
		Intent dial = click(work);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63211003", dial.getData().toString());

		// The insert intent targets raw contacts and carries the mobile as TERTIARY_PHONE and two
		// further numbers as PHONE and SECONDARY_PHONE; these are not the internal and work values
		// shown on screen above.
		Intent insert = click(R.id.add_contact_btn);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("vnd.android.cursor.dir/raw_contact", insert.getType());
		assertEquals("张伟", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("13800138001", insert.getStringExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE));
		assertEquals("8001", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("021-63210001", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));

		// Back finishes the screen with result code 1 and returns the search text from the opening
		// intent, "zhang".
		activity.findViewById(R.id.tvBack).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("zhang", shadowOf(activity).getResultIntent().getStringExtra("searchTxt"));
	}

	/** 代码指定部门里的人手机显示 ****、不能拨；没有号码、部门、职务时显示“暂无…” */
	@Test
	public void leaderPhoneMaskedAndMissingValuesSaySo() {
		// With LEADERS as the department id, the mobile shows as "****" and its row is disabled,
		// while the position is still shown.
		open("10008", Directory.LEADERS);
		assertEquals("周建国", text(R.id.tvName));
		assertEquals("****", text(R.id.tvLongPhone));
		assertFalse(activity.findViewById(R.id.rlLongPhone).isEnabled());
		assertEquals("区长", text(R.id.tvPosition));

		User nobody = new User();
		nobody.setUser_id("10009");
		nobody.setUser_name("赵敏");
		nobody.setPhone_no("");
		nobody.setQq("");
		// A user with empty phone and qq values is written through updateAllMembers; opened with a
		// null department, the screen shows placeholder texts for department, position and each
		// number, and disables the mobile row.
		SQLiteDBUserInfo.updateAllMembers(SQLiteDBHelper.getInstance(), new User[] { nobody });
		open("10009", null);
		assertEquals("暂无部门", text(R.id.tvDept));
		assertEquals("暂无职务", text(R.id.tvPosition));
		assertEquals("暂无号码", text(R.id.tvLongPhone));
		assertEquals("暂无号码", text(R.id.tvPhone));
		assertEquals("暂无号码", text(R.id.tvFenji));
		assertFalse(activity.findViewById(R.id.rlLongPhone).isEnabled());
	}

	/** 存入通讯录的按钮：号码不在手机通讯录时显示，存入后回到这一页时隐藏 */
	@Test
	public void addButtonHidesOnceTheNumberIsInThePhonesContacts() throws Exception {
		// The provider is registered before the screen opens, and saved is cleared because it is
		// static.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.saved.clear();
		ActivityController<ContactInfoActivity> controller = open("10001", "d12");
		View add = activity.findViewById(R.id.add_contact_btn);
		// The lookup completes asynchronously, so visibility is polled with waitFor instead of
		// asserted at once.
		waitFor(() -> add.getVisibility() == View.VISIBLE);
		Contacts.saved.add("13800138001");
		// Adding the number and then pausing and resuming makes the screen look it up again, after
		// which the button must become GONE.
		controller.pause().resume();
		waitFor(() -> add.getVisibility() == View.GONE);
	}
}
