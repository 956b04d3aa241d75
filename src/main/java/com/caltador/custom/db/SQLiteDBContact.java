/*
 * Static queries over the local tables: an insert-or-update of friendrelation rows, a user count,
 * and two joins of user with tb_relation that are read into User lists. Each method sends its SQL
 * through SQLiteDBHelper, with values concatenated into the statement text. The cursors are closed
 * before returning, and stored phone numbers are passed through PublicFunction.decrypt.
 */
package com.caltador.custom.db;

import android.database.Cursor;

import com.caltador.custom.bean.User;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 封装一个更新通讯录联系人表的接口函数
 */
public class SQLiteDBContact {
	/**
	 * update接口通付要添加或删除的好友id号及好友状态 如果数据库中已存在该好友 则update该记录 如果数据库中不存在该好友 则添加该记录
	 * 
	 * @param db
	 * @param friendList
	 */
	public static void updateFriends(SQLiteDBHelper db,
			HashMap<Integer, Integer> friendList) {
		// A null or empty map does nothing.
		if (friendList != null && friendList.size() > 0) {
			Iterator iter = friendList.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				// The key is converted through its string form; a non-numeric key throws
				// NumberFormatException.
				Integer friendId = Integer.parseInt(String.valueOf(entry
						.getKey()));
				Integer status = (Integer) entry.getValue();
				String strSQL;
				// Existing ids are updated and new ones inserted, each statement in its own
				// excuteSQL transaction. Example: {12:1} with no row 12 gives insert into
				// friendrelation(friendid,status) values(12,1).
				if (judgeFriendUser(db, friendId)) {
					strSQL = "update friendrelation set friendid="
							+ friendId.intValue() + ",status=" + status
							+ " where friendid = " + friendId.intValue();
				} else {
					strSQL = "insert into friendrelation(friendid,status) values("
							+ friendId.intValue() + "," + status + ")";
				}
				db.excuteSQL(strSQL);
			}
		}
	}

	public static boolean judgeFriendUser(SQLiteDBHelper db, int friendId) {
		boolean status;
		String strSQL = "select friendid from friendrelation  where friendid = "
				+ friendId;
		Cursor c = db.queryTheCursor(strSQL);
		// True when at least one friendrelation row has this id.
		if (c.getCount() > 0) {
			status = true;
			c.close();
		} else {
			status = false;
			c.close();
		}
		return status;
	}

	/**
	 * 查询出user表里所有联系人的个数
	 * 
	 * @return
	 */
	public static Integer getContactsNum() {
		int number = 0;
		String strSQL = "select count(user_id) from user";
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor(strSQL);
		// A COUNT without GROUP BY returns one row, so the else branch is the normal path.
		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			number = c.getInt(0);
			c.close();
		}
		return number;
	}

	/**
	 * 获取user表所有联系人（limit、offset未使用）
	 * 
	 * @param db
	 * @return
	 */
	public static ArrayList<User> getContactsByLimit(SQLiteDBHelper db,
			int limit, int offset) {
		ArrayList<User> list = new ArrayList<User>();
		// The left join keeps users with no tb_relation row (their relation columns are null), and
		// a user with several distinct relation rows appears once per row. Rows are ordered by
		// familyname.
		String str = "select distinct user.user_id,person_id,photo_last_update_time,sortkey,user.user_name,phone_no,tb_relation.position_name,user.photo_url,tb_relation.telno,tb_relation.telnet,tb_relation.department_id from user left join tb_relation on user.user_id=tb_relation.user_id order by familyname";
		Cursor c = db.queryTheCursor(str);

		if (c != null) {
			while (c.moveToNext()) {
				User item = new User();
				item.setUser_id(c.getString(0));
				item.setPerson_id(c.getString(1));
				item.setPhoto_last_update_time(c.getLong(2));
				item.setSortkey(c.getString(3));
				item.setUser_name(c.getString(4));
				item.setPhone_no(PublicFunction.decrypt(c.getString(5)));
				item.setPositionName(c.getString(6));
				// The first character of sortkey becomes the header letter; a null or empty
				// sortkey throws here.
				item.setFirstChar(c.getString(3).substring(0, 1));
				item.setPhoto_url(c.getString(7));
				item.setTelephone1(c.getString(8));
				item.setTelephone2(c.getString(9));
				item.setDepartment_id(c.getString(10));
				if (item.getUser_id().equals("5227070")) {
					LogUtil.i(c.getString(10));
				}
				list.add(item);
			}
			c.close();
		}
		return list;
	}

	public static ArrayList<User> getContacts(SQLiteDBHelper db) {
		ArrayList<User> list = new ArrayList<User>();
		String str = "select distinct user_name,person_id,photo_last_update_time,sortkey,user.user_id,phone_no,tb_relation.position_name from user left join tb_relation on user.user_id=tb_relation.user_id order by familyname,sortkey";
		Cursor c = db.queryTheCursor(str);
		if (c != null) {
			while (c.moveToNext()) {
				User item = new User();
				item.setUser_name(c.getString(0));
				item.setPerson_id(c.getString(1));
				item.setPhoto_last_update_time(c.getLong(2));
				item.setSortkey(c.getString(3));
				item.setUser_id(c.getString(4));
				item.setPhone_no(PublicFunction.decrypt(c.getString(5)));
				item.setPositionName(c.getString(6));
				// Inserting at index 0 reverses the query order. Example: rows A, B, C give the
				// list C, B, A.
				list.add(0, item);
			}
			c.close();
		}
		return list;
	}
}
