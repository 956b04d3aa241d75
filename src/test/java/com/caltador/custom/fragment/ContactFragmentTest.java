/*
 * Exercises the contacts list of DepartmentActicity and its ContactAdapter on data synced for user
 * 10005. The screen test opens the contacts tab and checks pinyin order with letter headers,
 * search and clear, a touch on the A–Z side bar with its passing letter hint, and a detail round
 * trip whose result restores the search text. The adapter test checks which fields getMyFilter
 * matches and where getSortKeyPosition puts each letter, before and after filtering and after
 * setData.
 */
package com.caltador.custom.fragment;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.custom.ServerTest;
import com.caltador.custom.Directory;
import com.caltador.custom.R;
import com.caltador.custom.activity.ContactInfoActivity;
import com.caltador.custom.activity.DepartmentActicity;
import com.caltador.custom.adapter.ContactAdapter;
import com.caltador.custom.bean.User;
import com.caltador.custom.customview.ContactRelativeLayout;
import com.caltador.custom.db.SQLiteDBContact;
import com.caltador.custom.db.SQLiteDBHelper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest extends ServerTest {

	@Before
	public void synced() throws Exception {
		Directory.signedInAndSynced("10005");
	}

	private static String names(ListView lv, boolean headers) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			sb.append(i > 0 ? "," : "").append(((User) lv.getItemAtPosition(i)).getUser_name());
			// A fresh row view is built for each position, so the header shows the adapter's own
			// rule rather than recycled state. Only the first row of each letter gets one, so the
			// second 李娜 and 周建国 carry none.
			TextView first = ((ContactRelativeLayout) lv.getAdapter().getView(i, null, lv)).firstChar;
			sb.append(headers && first.getVisibility() == View.VISIBLE ? " " + first.getText() : "");
		}
		return sb.toString();
	}

	/** 按拼音排序、每个字母的第一个带字母头；搜索与清除；A-Z 边栏跳转并提示字母；打开详情，回来恢复搜索词 */
	@Test
	public void contactsSortFilterJumpAndOpenTheDetail() throws Exception {
		DepartmentActicity activity = Robolectric.buildActivity(DepartmentActicity.class).setup().get();
		activity.findViewById(R.id.btnContact).performClick();
		ListView lv = (ListView) activity.findViewById(R.id.lvContact);
		// The adapter is not attached yet when performClick returns, so the test polls for it.
		waitFor(() -> lv.getAdapter() != null);
		// 李娜在两个部门任职，按关系各占一行
		assertEquals("陈静 C,刘洋 L,李娜,李娜,欧阳明 O,王芳 W,张伟 Z,周建国", names(lv, true));

		EditText search = (EditText) activity.findViewById(R.id.etSearch2);
		View clear = activity.findViewById(R.id.btnSearchClear);
		search.setText("fang");
		assertEquals("王芳", names(lv, false));
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		// Clearing restores all eight rows, and the button becomes INVISIBLE, not GONE.
		assertEquals(8, lv.getCount());
		assertEquals(View.INVISIBLE, clear.getVisibility());

		ListView bar = (ListView) activity.findViewById(R.id.lvScroll);
		// The bar has one row per letter once it is laid out; row 25 is Z.
		waitFor(() -> bar.getChildCount() == 26);
		View z = bar.getChildAt(25);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, z.getTop() + z.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Rows are 陈静 0, 刘洋 1, 李娜 2 and 3, 欧阳明 4, 王芳 5 and 张伟 6, so touching Z selects position 6.
		assertEquals(6, lv.getSelectedItemPosition());
		assertEquals("Z", ((TextView) activity.findViewById(R.id.tvHead)).getText().toString());
		assertEquals("Z", ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_msg).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The hint disappears within one second of main-looper time.
		assertEquals(View.GONE, activity.findViewById(R.id.tv_msg).getVisibility());

		search.setText("10003");
		lv.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ContactInfoActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals("王芳", ((User) detail.intent.getSerializableExtra("people")).getUser_name());
		assertEquals("d11", detail.intent.getStringExtra("deptID"));
		// Emptying the box first proves that the restored text comes from the result's searchTxt
		// extra.
		search.setText("");
		shadowOf(activity).receiveResult(detail.intent, 1, new Intent().putExtra("searchTxt", "10003"));
		assertEquals("10003", search.getText().toString());
		assertEquals("王芳", names(lv, false));
	}

	/** 搜索比对姓名、拼音（不分大小写）、工号、手机，总在全部联系人里找；字母定位到该字母的第一个 */
	@Test
	public void filterFieldsAndLetterPositions() {
		ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(),
				SQLiteDBContact.getContactsByLimit(SQLiteDBHelper.getInstance(), 10, 0));
		assertEquals(1, adapter.getSortKeyPosition('L'));
		assertEquals(4, adapter.getSortKeyPosition('O'));
		assertEquals(-1, adapter.getSortKeyPosition('A'));
		// The cases cover a Chinese substring, lower-case partial pinyin, upper-case pinyin, an
		// employee number and phone digits; "li" also hits LIUYANG.
		String[][] cases = { { "欧阳", "欧阳明" }, { "yangm", "欧阳明" }, { "LIU", "刘洋" }, { "10001", "张伟" },
				{ "138006", "欧阳明" }, { "li", "刘洋,李娜,李娜" }, { "wang", "王芳" }, { "jian", "周建国" }, { "xyz", "" } };
		for (String[] c : cases) {
			// Each filter runs over the full list, not over the previous result, so the order of
			// the cases does not matter.
			adapter.getMyFilter(c[0]);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < adapter.getCount(); i++) {
				sb.append(i > 0 ? "," : "").append(((User) adapter.getItem(i)).getUser_name());
			}
			assertEquals(c[0], c[1], sb.toString());
		}
		adapter.getMyFilter("li");
		// Positions come from the filtered rows: 刘洋 is now first, and no Z row remains.
		assertEquals(0, adapter.getSortKeyPosition('L'));
		assertEquals(-1, adapter.getSortKeyPosition('Z'));
		// 重新载入后，筛选在新数据里找
		adapter.setData(new ArrayList<User>(SQLiteDBContact.getContactsByLimit(SQLiteDBHelper.getInstance(), 10, 0).subList(0, 2)));
		adapter.getMyFilter("wang");
		// The two reloaded rows are 陈静 and 刘洋, so "wang" now matches nothing and an empty filter
		// shows both.
		assertEquals(0, adapter.getCount());
		adapter.getMyFilter("");
		assertEquals(2, adapter.getCount());
	}
}
