/*
 * Checks how the sync writers store departments, staff and relations: rows are matched by id, new
 * ids are inserted, known ids updated and rows with deleteFlag 1 removed. Each test writes a first
 * batch, then a second one that renames one row, flags one deleted and adds a new row that is
 * already flagged deleted. It then reads the table back through rows(), which joins column 0 of
 * every row with commas.
 */
package com.caltador.custom.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.caltador.custom.TestApp;
import com.caltador.custom.bean.Department;
import com.caltador.custom.bean.Relation;
import com.caltador.custom.bean.User;
import com.caltador.custom.util.JSONHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 同步写库的规则：新行插入、已有行更新、deleteFlag 1 的行删除（新来的已删除行也不留下） */
@RunWith(RobolectricTestRunner.class)
public class DirectoryUpsertTest {
	private SQLiteDBHelper db;

	@Before
	public void fresh() {
		TestApp.fresh();
		db = SQLiteDBHelper.getInstance();
	}

	private String rows(String sql) {
		Cursor c = db.queryTheCursor(sql);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	private static String dept(String id, String name, int del) {
		// Builds one single-quoted JSON object; del is written unquoted, so deleteFlag parses as a
		// number.
		return "{'department_id':'" + id + "','department_name':'" + name + "','parent_department_id':'p','department_order':'1','deleteFlag':" + del + "}";
	}

	@Test
	public void departments() throws Exception {
		assertTrue(SQLiteDBUserInfo.updateDepartment(db, JSONHelper.parseArray(new JSONArray("[" + dept("a", "秘书科", 0) + "," + dept("b", "信息科", 0) + "]"), Department.class)));
		// Expected outcome: a is renamed to 办公室, b is deleted and c is never stored, so only
		// "a:办公室" remains.
		assertTrue(SQLiteDBUserInfo.updateDepartment(db, JSONHelper.parseArray(new JSONArray("[" + dept("a", "办公室", 0) + "," + dept("b", "信息科", 1) + "," + dept("c", "督查科", 1) + "]"), Department.class)));
		assertEquals("a:办公室", rows("select department_id||':'||department_name from tb_department"));
	}

	private static String user(String id, String name, int del) {
		return "{'user_id':'" + id + "','user_name':'" + name + "','phone_no':'MTM4','deleteFlag':" + del + "}";
	}

	@Test
	public void staffWithPinyinSortKeys() throws Exception {
		assertTrue(SQLiteDBUserInfo.updateAllMembers(db, JSONHelper.parseArray(new JSONArray("[" + user("1", "张伟", 0) + "," + user("2", "李娜", 0) + "]"), User.class)));
		assertTrue(SQLiteDBUserInfo.updateAllMembers(db, JSONHelper.parseArray(new JSONArray("[" + user("1", "欧阳明", 0) + "," + user("2", "李娜", 1) + "," + user("3", "Ann", 0) + "]"), User.class)));
		// sortkey is the upper-case pinyin of the whole name, and familyname is the pinyin of the
		// first character followed by that character: 欧阳明 gives OUYANGMING and OU欧, Ann gives ANN
		// and AA. User 1's keys follow the rename.
		assertEquals("1:OUYANGMING:OU欧,3:ANN:AA", rows("select user_id||':'||sortkey||':'||familyname from user order by user_id"));
		// An empty user_name and a missing one (the second object has only user_id) are both
		// stored as 未命名.
		assertTrue(SQLiteDBUserInfo.updateAllMembers(db, JSONHelper.parseArray(new JSONArray("[" + user("4", "", 0) + ",{'user_id':'5'}]"), User.class)));
		// The filter compares text, so '4' and '5' both sort after '3'.
		assertEquals("4:未命名,5:未命名", rows("select user_id||':'||user_name from user where user_id > '3' order by user_id"));
	}

	private static String relation(int id, String position, int del) {
		return "{'relation_id':" + id + ",'user_id':'1','department_id':'a','position_name':'" + position + "','rank_order':'1','deleteFlag':" + del + "}";
	}

	@Test
	public void relations() throws Exception {
		assertTrue(SQLiteDBUserInfo.updatePosition(db, JSONHelper.parseArray(new JSONArray("[" + relation(1, "科员", 0) + "," + relation(2, "科长", 0) + "]"), Relation.class)));
		assertTrue(SQLiteDBUserInfo.updatePosition(db, JSONHelper.parseArray(new JSONArray("[" + relation(1, "主任", 0) + "," + relation(2, "科长", 1) + "," + relation(3, "组长", 1) + "]"), Relation.class)));
		assertEquals("1:主任", rows("select relation_id||':'||position_name from tb_relation"));
	}
}
