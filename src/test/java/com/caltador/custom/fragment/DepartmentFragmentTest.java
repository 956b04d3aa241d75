/*
 * Walks the department tab of DepartmentActicity on data synced for user 10005. It covers the top
 * level with the user's own department first, drilling down, the back bar and back key returning
 * to the parent and reselecting the opened row, opening a member's detail, and pull-to-refresh
 * reloading the current level. Every level change swaps in a new adapter, so reloaded() captures
 * the old adapter, runs the action and waits until it has changed. rows() renders the list as
 * names, with counts on department rows.
 */
package com.caltador.custom.fragment;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.custom.ServerTest;
import com.caltador.custom.Directory;
import com.caltador.custom.R;
import com.caltador.custom.activity.ContactInfoActivity;
import com.caltador.custom.activity.DepartmentActicity;
import com.caltador.custom.adapter.GroupAdapter;
import com.caltador.custom.bean.GroupItem;
import com.caltador.custom.bean.User;
import com.caltador.custom.util.PublicFunction;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class DepartmentFragmentTest extends ServerTest {
	private DepartmentActicity activity;
	private ListView list;

	@Before
	public void synced() throws Exception {
		// 陈静（10005）在区发展和改革委员会综合科
		Directory.signedInAndSynced("10005");
		// isRootDep is static, so each test sets it before the screen is built; the climb-back
		// test checks that it is true again at the top.
		PublicFunction.isRootDep = true;
	}

	private String rows(boolean counts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			GroupItem item = (GroupItem) list.getItemAtPosition(i);
			// Type 1 rows are departments and carry a count such as "1个部门"; people rows get none.
			sb.append(i > 0 ? "," : "").append(item.getName()).append(counts && item.getType() == 1 ? " " + item.getCount() : "");
		}
		return sb.toString();
	}

	private void reloaded(Runnable action) throws Exception {
		final ListAdapter old = list.getAdapter();
		action.run();
		// The condition needs a different adapter instance, so an action that keeps the old
		// adapter never satisfies it.
		waitFor(() -> list.getAdapter() != old);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.dept_title)).getText().toString();
	}

	/** 一级部门（自己的在前，带标记和分隔线）、逐级打开、按职务排序的人员、返回回到打开的那一行、人员打开详情 */
	@Test
	public void departmentsOpenLevelsClimbBackAndOpenAMember() throws Exception {
		// Puts 张伟 (10001) into d1 with rank order 00, so he is listed before 李娜 when d1 is opened.
		Directory.relation(20, "10001", "d1", "副主任", "00");
		activity = Robolectric.buildActivity(DepartmentActicity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lvGroup);
		waitFor(() -> list.getAdapter() != null);
		View back = activity.findViewById(R.id.backLayout);
		assertEquals("区发展和改革委员会 1个部门,区领导 1个人,区政府办公室 2个部门,区财政局 1个人", rows(true));
		View own = list.getAdapter().getView(0, null, list), other = list.getAdapter().getView(1, null, list);
		// Only the own row shows the logo and the divider; row 1 hides both with GONE.
		assertEquals(View.VISIBLE, own.findViewById(R.id.logobtn).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.dividing_line).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.logobtn).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.dividing_line).getVisibility());
		// 建群人那一行（星标）的视图拿去显示部门行，星标不跟过去
		GroupAdapter group = new GroupAdapter(activity, new ArrayList<GroupItem>(Arrays.asList(
				new GroupItem(3, "7", "p7", "张伟", 0, "科长", 0, "Z"), new GroupItem(1, "d1", "区政府办公室", 0, "2个部门"))), 7);
		// Row 0 holds id "7", matching the 7 passed to the adapter, so its star shows; reusing
		// that view as convertView for row 1 must hide the star again.
		View creator = group.getView(0, null, list);
		assertEquals(View.VISIBLE, creator.findViewById(R.id.iscreator).getVisibility());
		assertEquals(View.GONE, group.getView(1, creator, list).findViewById(R.id.iscreator).getVisibility());
		assertEquals(View.GONE, back.getVisibility());
		// 顶层时返回键什么也不做
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// Row 2 is 区政府办公室 (d1); opening it reloads the list, sets the title and shows the back
		// bar.
		reloaded(() -> list.performItemClick(null, 2, 2));
		assertEquals("秘书科 1个人,信息科 1个部门,张伟,李娜", rows(true));
		assertEquals("区政府办公室", title());
		assertEquals(View.VISIBLE, back.getVisibility());
		reloaded(() -> list.performItemClick(null, 1, 1));
		assertEquals("网络管理组,张伟", rows(false));
		assertEquals("信息科", title());

		reloaded(() -> activity.findViewById(R.id.goback).performClick());
		assertEquals("秘书科,信息科,张伟,李娜", rows(false));
		assertEquals("区政府办公室", title());
		// Climbing back selects the row that was opened, here 信息科 at position 1.
		assertEquals(1, list.getSelectedItemPosition());
		// Below the top, the back key is consumed and climbs one level, unlike at the top.
		reloaded(() -> assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
		assertEquals("区发展和改革委员会,区领导,区政府办公室,区财政局", rows(false));
		assertEquals(2, list.getSelectedItemPosition());
		assertEquals(View.GONE, back.getVisibility());
		assertTrue(PublicFunction.isRootDep);

		reloaded(() -> list.performItemClick(null, 2, 2));
		// Row 3 is 李娜 (10002); a person row starts the detail instead of reloading, so there is
		// nothing to wait for.
		list.performItemClick(null, 3, 3);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10002", ((User) detail.getSerializableExtra("people")).getUser_id());
		// deptID is the department being shown, d1, not her other department d2.
		assertEquals("d1", detail.getStringExtra("deptID"));
	}

	/** 下拉刷新跑三个同步并重载当前这一级；之后返回仍回到打开的那一行 */
	@Test
	public void refreshReloadsTheLevelShownAndBackStillReturnsToTheOpenedRow() throws Exception {
		activity = Robolectric.buildActivity(DepartmentActicity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lvGroup);
		waitFor(() -> list.getAdapter() != null);
		// Opens 区财政局, whose only member is 欧阳明.
		reloaded(() -> list.performItemClick(null, 3, 3));
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
		refresh.setRefreshing(true);
		// setRefreshing(true) only shows the spinner, so the listener is taken from the private
		// field and called directly.
		reloaded(() -> ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh());
		assertEquals("欧阳明", rows(false));
		waitFor(() -> !refresh.isRefreshing());
		reloaded(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		// The opened row is still remembered after the refresh.
		assertEquals(3, list.getSelectedItemPosition());
	}
}
