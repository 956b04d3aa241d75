/*
 * Runs the directory queries of SQLiteDBUserInfo and SQLiteDBContact on the database that
 * Directory.signedInAndSynced fills for user 10005. The tests cover the comma-wrapped department
 * chain, the GroupItem lists behind the department screen, the group, friend, download and
 * attribute helpers, and replacement of a newer installed database by the shipped one. rows()
 * renders each item as its name, "*" when it is one of the user's departments, "|" when it carries
 * the divider and, for type 1 items, its count.
 */
package com.caltador.custom.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltador.custom.ServerTest;
import com.caltador.custom.Directory;
import com.caltador.custom.bean.GroupItem;
import com.caltador.custom.bean.Department;
import com.caltador.custom.bean.Relation;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SQLiteDBUserInfoTest extends ServerTest {
	private SQLiteDBHelper db;

	@Before
	public void synced() throws Exception {
		Directory.signedInAndSynced("10005");
		db = SQLiteDBHelper.getInstance();
	}

	private static String rows(ArrayList<GroupItem> items) {
		StringBuilder sb = new StringBuilder();
		for (GroupItem item : items) {
			sb.append(sb.length() > 0 ? "," : "").append(item.getName()).append(item.getMydep() == 1 ? "*" : "")
					.append(item.getDividing_line() == 1 ? "|" : "").append(item.getType() == 1 ? " " + item.getCount() : "");
		}
		return sb.toString();
	}

	/** 自己的部门串：每个所在部门及其上级直到根，逗号包围；没有关系时为空 */
	@Test
	public void departmentIdListClimbsEachParentChainToTheRoot() {
		// 10004 sits in d121, whose parents are d12 and d1; 10002 sits in d1 and d2, which are
		// both roots. Every id is wrapped in commas, and an unknown user gives an empty string
		// rather than ",,".
		assertEquals(",d121,d12,d1,", SQLiteDBUserInfo.getDepertmentIDList(db, "10004"));
		assertEquals(",d1,d2,", SQLiteDBUserInfo.getDepertmentIDList(db, "10002"));
		assertEquals("", SQLiteDBUserInfo.getDepertmentIDList(db, "99999"));
	}

	/** 自己的部门按排序排在最前，最后一个下面一条分隔线；计数为“N个部门”，没有下级时“N个人”，都没有时为空 */
	@Test
	public void ownDepartmentsFirstInOrderWithOneDividerAndCounts() {
		// Adding 10006 to d12 puts d12 and d1 into mine, so 区政府办公室 joins 区财政局 among the marked
		// rows. The divider goes on the last marked row, and the unmarked rows follow in the order
		// that the call without a chain shows.
		Directory.relation(20, "10006", "d12", "科员", "02");
		String mine = SQLiteDBUserInfo.getDepertmentIDList(db, "10006");
		assertEquals("区政府办公室* 2个部门,区财政局*| 1个人,区领导 1个人,区发展和改革委员会 1个部门",
				rows(SQLiteDBUserInfo.getGroups(db, 0, null, mine)));
		assertEquals("秘书科 1个人,信息科* 1个部门,李娜", rows(SQLiteDBUserInfo.getGroups(db, 1, "d1", mine)));
		assertEquals("区领导 1个人,区政府办公室 2个部门,区发展和改革委员会 1个部门,区财政局 1个人",
				rows(SQLiteDBUserInfo.getGroups(db, 0, null, "")));
		Department empty = new Department();
		empty.setDepartment_id("d122");
		empty.setDepartment_name("安全科");
		empty.setParent_department_id("d12");
		empty.setDepartment_order("02");
		SQLiteDBUserInfo.updateDepartment(db, new Department[] { empty });
		// The new d122 has no staff and no sub-departments, so its count text is empty and it
		// renders as "安全科 "; child departments come before people.
		assertEquals("网络管理组 1个人,安全科 ,张伟,欧阳明", rows(SQLiteDBUserInfo.getGroups(db, 1, "d12", "")));
	}

	/** 分组、好友、下载记录、属性这些查询在发布的库上都能跑并读回写入的值 */
	@Test
	public void groupsFriendsDownloadsAndAttributesRunOnTheShippedSchema() {
		SQLiteDBUserInfo.createGroup(db, 7, 10005, 1, "值班组", "夜间值班", 1700000000000L);
		SQLiteDBUserInfo.updateGroupUsers(db, 7, new Integer[] { 10001, 10003 });
		ArrayList<GroupItem> groups = SQLiteDBUserInfo.getGroups(db, 4, 0, "");
		assertEquals(1, groups.size());
		// Three children although only two users were added: the creator 10005 is counted too.
		assertEquals(3, groups.get(0).getChildCount());
		// 兼任几个职务的组员：不同职务各列一次
		Directory.relation(21, "10001", "d1", "主任", "02");
		Directory.relation(22, "10001", "d2", "科长", "03");
		Directory.relation(23, "10001", "d121", "组长", "04");
		assertEquals("陈静 科长,王芳 科员,张伟 科长,主任,组长", members(SQLiteDBUserInfo.getGroups(db, 2, 7, "")));
		Relation inDept = SQLiteDBUserInfo.getTb_Relation(db, "d121", 1).get(0);
		assertEquals("10004 8104 网络管理组", inDept.getUser_id() + " " + inDept.getTelnet() + " " + inDept.getDepartmentName());
		SQLiteDBUserInfo.deleteGroupUsers(db, 7, new Integer[] { 10003 });
		assertFalse(SQLiteDBUserInfo.judgeGroupUser(db, 10003, 7));
		assertEquals(1, SQLiteDBUserInfo.deleteGroup(db, 7));

		HashMap<Integer, Integer> friends = new HashMap<Integer, Integer>();
		friends.put(10001, 1);
		SQLiteDBContact.updateFriends(db, friends);
		assertTrue(SQLiteDBContact.judgeFriendUser(db, 10001));

		SQLiteDBUserInfo.insertDownLoad(db, "/sdcard/UMC/file/a.doc");
		assertEquals(1, SQLiteDBUserInfo.queryDownLoad(db, "/sdcard/UMC/file/a.doc"));
		SQLiteDBUserInfo.deleteDownLoad(db, "/sdcard/UMC/file/a.doc");
		assertEquals(0, SQLiteDBUserInfo.queryDownLoad(db, "/sdcard/UMC/file/a.doc"));

		// With no attribute rows the map is null, and a missing key reads as an empty string.
		assertEquals(null, SQLiteDBUserInfo.getTb_Attribute(db, "10001"));
		assertEquals("", SQLiteDBUserInfo.getTb_AttributeObj(db, "10001", "生日"));
		// Seven, unchanged by the extra relations added for 10001 above.
		assertEquals(7, (int) SQLiteDBContact.getContactsNum());
	}

	/** 装着的库比程序的新（降级）：删掉，换上随程序带的库 */
	@Test
	public void aNewerInstalledDatabaseIsReplacedByTheShippedOne() {
		db.getWritableDatabase().setVersion(4);
		// Closing drops the open connection, so the next getInstance() works with a file marked
		// version 4 against the shipped version 3.
		db.close();
		assertTrue(SQLiteDBHelper.getInstance().queryTheCursor("select 1", new String[0]) != null);
		assertEquals(3, SQLiteDBHelper.getInstance().getReadableDatabase().getVersion());
		// The synced user rows are gone because the shipped file replaced the synced one.
		assertEquals(null, SQLiteDBUserInfo.getUser("10001"));
	}

	private static String members(ArrayList<GroupItem> items) {
		StringBuilder sb = new StringBuilder();
		for (GroupItem item : items) {
			sb.append(sb.length() > 0 ? "," : "").append(item.getName()).append(" ").append(item.getPosition());
		}
		return sb.toString();
	}
}
