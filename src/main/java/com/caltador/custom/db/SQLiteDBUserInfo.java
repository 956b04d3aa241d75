/*
 * Static helpers that read and write a local SQLite contact directory through SQLiteDBHelper:
 * users, departments (tb_department), user-to-department positions (tb_relation), attributes,
 * user-made groups (grouptbl) with members (groupuser), and a download log. The sync methods take
 * arrays of beans and check each item with a judge method to choose update, insert or delete. They
 * build one SQL string per item, run the batch through excuteSQL and, for the department, relation
 * and attribute tables, then sweep rows whose deleteFlag is not 0. The read methods run a query,
 * copy cursor columns by position into beans such as User, GroupItem and Relation, and close the
 * cursor. Some methods use the db argument, while others use SQLiteDBHelper.getInstance().
 */
package com.caltador.custom.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.caltador.custom.bean.Department;
import com.caltador.custom.bean.GroupItem;
import com.caltador.custom.bean.Relation;
import com.caltador.custom.bean.RelationTeam;
import com.caltador.custom.bean.Tb_Attribute;
import com.caltador.custom.bean.Tb_attribute_obj;
import com.caltador.custom.bean.User;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.HanziToPinyin;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;

import java.io.UnsupportedEncodingException;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SQLiteDBUserInfo {

	/**
	 * Turns any value into a single-quoted SQL literal with inner quotes doubled. String.valueOf
	 * maps null to the text "null", so a null field is stored as the string 'null' rather than SQL
	 * NULL; that is why several readers below compare column text against "null".
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Upserts the login row: it updates the password when user_id already exists and inserts it
	 * otherwise. The stored value is PublicFunction.getMd5Code(pwd), not the plain password.
	 */
	public static void addUserInfo(SQLiteDBHelper db, int userid, String pwd) {
		String strSQL;
		if (judgeRecord(db, "user", "user_id", userid)) {
			strSQL = "update user set password ='"
					+ PublicFunction.getMd5Code(pwd) + "' where user_id="
					+ userid;
		} else {
			strSQL = "insert into user(user_id,password) VALUES(" + userid
					+ ",'" + PublicFunction.getMd5Code(pwd) + "')";
		}
		db.excuteSQL(strSQL);
	}

	/**
	 * Syncs the user table from a batch, with one SQL slot per array index. A friend with
	 * deleteFlag 1 is removed at once through deleteUser, which uses the shared helper instance,
	 * so that index of strSQL stays null in the batch. Every other friend is updated when user_id
	 * exists and inserted otherwise. All collected statements run in a single excuteSQL call,
	 * whose result is returned.
	 */
	public static boolean updateAllMembers(SQLiteDBHelper db, User[] alluser) {
		String[] strSQL = new String[alluser.length];

		for (int i = 0; i < alluser.length; i++) {
			User friend = alluser[i];
			if (friend.getDeleteFlag() == 1) {
				// 删除好友
				SQLiteDBUserInfo.deleteUser(friend.getUser_id());
			} else {
				// 没有姓名的人按“未命名”存，姓氏取它的第一个字
				if (friend.getUser_name() == null || "".equals(friend.getUser_name())) friend.setUser_name("未命名");
				// The full pinyin of the name becomes sortkey; when it comes back empty, the
				// literal "Z" is stored instead, so such names sort at the end.
				String strPinying = HanziToPinyin.getPinYin(friend.getUser_name());// 获取分类值
				// Here the user_id is passed as a String, so the quoted overload of judgeRecord is
				// used. The familyname value written below is the pinyin of the first character
				// followed by that character itself, e.g. a name starting with a character whose
				// pinyin is "wang" gives "wang" plus that character. That is why the name was
				// forced to be non-empty above: charAt(0) would throw on "".
				if (judgeRecord(db, "user", "user_id", friend.getUser_id())) { // 更新人员信息
					strSQL[i] = "update user set phone_no = "
							+ quote(friend.getPhone_no())
							+ ",user_name = "
							+ quote(friend.getUser_name() == null ? "未命名"
									: friend.getUser_name())
							+ ",sortkey = "
							+ quote(("".equals(strPinying)) ? "Z" : strPinying)
							+ ",familyname = "
							+ quote(HanziToPinyin.getPinYin(String.valueOf(friend
									.getUser_name().charAt(0)))
							+ String.valueOf(friend.getUser_name().charAt(0)))
							+ ", telephone2 = "
							+ quote(friend.getTelephone2())
							+ ",user_id = "
							+ quote(friend.getUser_id())
							+ ",telephone1 = "
							+ quote(friend.getTelephone1())
							+ ",qq = "
							+ quote(friend.getQq())
							+ ",weixin = "
							+ quote(friend.getWeixin())
							+ ",email="
							+ quote(friend.getEmail())
							+ ",contact_info_private="
							+ friend.getContactInfoPrivate()

							+ ",person_id="
							+ quote(friend.getPerson_id())
							+ ",sex="
							+ quote(friend.getSex())
							+ ",photo_url = "
							+ quote(friend.getPhoto_url())
							+ ",photo_last_update_time = "
							+ friend.getPhoto_last_update_time()
							+ ",send_sms_authority = "
							+ friend.getSend_sms_authority()
							+ " where user_id = " + quote(friend.getUser_id());
				} else {
					// The insert column order must match the value order below, with familyname
					// last. contact_info_private, photo_last_update_time and send_sms_authority
					// are written unquoted as numbers.
					strSQL[i] = "insert into user(user_id,phone_no,user_name,sortkey,telephone1,telephone2,qq,weixin,email"
							+ ",contact_info_private,person_id,sex,photo_url,photo_last_update_time,send_sms_authority,familyname) "
							+ "values("
							+ quote(friend.getUser_id())
							+ ","
							+ quote(friend.getPhone_no())
							+ ","
							+ quote(friend.getUser_name() == null ? "未命名" : friend
									.getUser_name())
							+ ","
							+ quote(("".equals(strPinying)) ? "Z" : strPinying)
							+ ","
							+ quote(friend.getTelephone1())
							+ ","
							+ quote(friend.getTelephone2())
							+ ","
							+ quote(friend.getQq())
							+ ","
							+ quote(friend.getWeixin())
							+ ","
							+ quote(friend.getEmail())
							+ ","
							+ friend.getContactInfoPrivate()
							+ ","
							+ quote(friend.getPerson_id())
							+ ","
							+ quote(friend.getSex())
							+ ","
							+ quote(friend.getPhoto_url())
							+ ","
							+ friend.getPhoto_last_update_time()
							+ ","
							+ friend.getSend_sms_authority()
							+ ","
							+ quote(HanziToPinyin
									.getPinYin(String.valueOf(friend
											.getUser_name().charAt(0)))
							+ String.valueOf(friend.getUser_name().charAt(0)))
							+ ")";
				}
			}
		}
		return db.excuteSQL(strSQL);
	}

	/**
	 * Returns the stored photo_last_update_time for a user, or 0 when the user is absent or the
	 * query returns no cursor. Callers can compare it with a newer server timestamp.
	 */
	public static long getUpdatePhoto(SQLiteDBHelper myDB, String userid) {
		String strSQL = "select photo_last_update_time from user where user_id="
				+ quote(userid);
		Cursor c = myDB.queryTheCursor(strSQL);
		long photoTime;
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			photoTime = 0;
		} else {
			c.moveToFirst();
			photoTime = c.getLong(0);
			c.close();
		}
		return photoTime;
	}

	/**
	 * Deletes by user_id with a bound argument on the shared helper instance; it returns the
	 * number of rows removed.
	 */
	public static int deleteUser(String personid) {
		String[] args = { String.valueOf(personid) };
		return SQLiteDBHelper.getInstance()
				.delete("user", "user_id=?", args);
	}

	public static void updateGroups(SQLiteDBHelper db, Group[] groupList) {

	}

	/**
	 * Removes only the grouptbl row; member rows in groupuser are left for deleteGroupUsers to
	 * clear.
	 */
	public static int deleteGroup(SQLiteDBHelper db, int gid) {
		String[] args = { String.valueOf(gid) };
		return db.delete("grouptbl", "groupid=?", args);
	}

	/**
	 * Replaces a group's whole membership. All current members are deleted first, so a null or
	 * empty map leaves the group with no members. Each map key is parsed as a user id and its
	 * value is stored as that member's messageSetting.
	 */
	@SuppressWarnings("rawtypes")
	private static void updateGroupUsers(SQLiteDBHelper db, int gid,
			HashMap<Integer, Integer> users) {
		deleteGroupUsers(db, gid);
		if (users == null || users.size() <= 0) {
			return;
		}
		Iterator iter = users.entrySet().iterator();
		while (iter.hasNext()) {
			HashMap.Entry entry = (HashMap.Entry) iter.next();
			Object key = entry.getKey();
			int userid = Integer.parseInt(String.valueOf(key));
			Integer frindSetting = (Integer) entry.getValue();
			updateGroupUser(db, gid, userid, frindSetting);
		}
	}

	/**
	 * Adds or refreshes each listed user in the group with messageSetting 0. Existing members not
	 * in the list are kept.
	 */
	public static void updateGroupUsers(SQLiteDBHelper db, int gid,
			Integer[] list) {
		for (Integer i : list) {
			updateGroupUser(db, gid, i, 0);
		}
	}

	/**
	 * Returns true when at least one groupuser row links this user to this group.
	 */
	public static boolean judgeGroupUser(SQLiteDBHelper db, int userid, int gid) {
		String strSQL = "select userid from groupuser where userid = " + userid
				+ " and groupid = " + gid;
		Cursor c = db.queryTheCursor(strSQL);
		boolean result;
		if (c.getCount() > 0) {
			c.close();
			result = true;
		} else {
			c.close();
			result = false;
		}
		return result;
	}

	/**
	 * Upserts the membership keyed by the (userid, groupid) pair. On update, the same ids are
	 * written back and only messageSetting changes.
	 */
	private static void updateGroupUser(SQLiteDBHelper db, int gid, int userid,
			int friendSetting) {
		String strSQL;
		if (judgeGroupUser(db, userid, gid)) {
			strSQL = "update groupuser set userid="+userid+",groupid="+gid+",messageSetting="+friendSetting
					+" where userid = " + userid + " and groupid="+gid;
		} else {
			strSQL = "insert into groupuser(userid,groupid,messageSetting) values("
					+ userid + "," + gid + "," + friendSetting + ")";
		}
		db.excuteSQL(strSQL);
	}

	/**
	 * Clears all members of one group through the shared helper instance; the db argument is not
	 * used.
	 */
	public static void deleteGroupUsers(SQLiteDBHelper db, int gid) {
		String[] args = { String.valueOf(gid)};
		SQLiteDBHelper.getInstance().delete("groupuser",
				"groupid=?", args);
	}

	/**
	 * Tb_Department表数据操作
	 */
	public static boolean updateDepartment(SQLiteDBHelper db, Department[] depts) {
		// One statement per department. A known id with deleteFlag 0 is updated, a known id with
		// any other flag is deleted, and an unknown id is inserted whatever its flag.
		String[] strSQL = new String[depts.length];
		for (int i = 0; i < depts.length; i++) {
			Department department = depts[i];
			if (judgeRecord(db, "tb_department", "department_id",
					department.getDepartment_id())) {
				if (department.getDeleteFlag() == 0) {
					strSQL[i] = "update tb_department set department_name="
							+ quote(department.getDepartment_name()) + ",full_name="
							+ quote(department.getFull_name())
							+ ",parent_department_id="
							+ quote(department.getParent_department_id())
							+ ",image_id=" + quote(department.getImage_id())
							+ ",manager_person_id="
							+ department.getManager_person_id()
							+ ",send_message_grade="
							+ quote(department.getSend_message_grade())
							+ ",department_order="
							+ quote(department.getDepartment_order())
							+ ",deleteFlag=" + quote(department.getDeleteFlag())
							+ ",bmrs="+department.getBmrs()+",zbms="+department.getZbms()
							+ " where department_id ="
							+ quote(department.getDepartment_id());
				} else {
					strSQL[i] = "delete from tb_department where department_id="
							+ quote(department.getDepartment_id());
				}

			} else {
				// 插入数据库
				strSQL[i] = "insert into tb_department(department_id, department_name, full_name"
						+ ",parent_department_id,image_id,manager_person_id,send_message_grade,department_order,deleteFlag,bmrs,zbms)"
						+ " values("
						+ quote(department.getDepartment_id())
						+ ","
						+ quote(department.getDepartment_name())
						+ ","
						+ quote(department.getFull_name())
						+ ","
						+ quote(department.getParent_department_id())
						+ ","
						+ quote(department.getImage_id())
						+ ","
						+ department.getManager_person_id()
						+ ","
						+ quote(department.getSend_message_grade())
						+ ","
						+ quote(department.getDepartment_order())
						+ ","
						+ quote(department.getDeleteFlag()) +","+department.getBmrs()+","+department.getZbms()+")";
			}
		}
		// The sweep must run after the batch. A department inserted with a nonzero deleteFlag is
		// removed here, so flagged rows never survive the sync. The return value reflects only the
		// batch, not the sweep.
		boolean success = db.excuteSQL(strSQL);
		SQLiteDBUserInfo.deleteByDeleteFlag(db, "tb_department");
		return success;
	}

	/**
	 * Deletes every row of the given table whose deleteFlag is not 0 and returns the count. The
	 * table name comes from the caller.
	 */
	public static int deleteByDeleteFlag(SQLiteDBHelper db, String table) {
		String[] args = { String.valueOf(0) };
		return db.delete(table, "deleteFlag<>?", args);
	}

	/**
	 * Tb_Relation表数据操作
	 */
	public static boolean updatePosition(SQLiteDBHelper db, Relation[] list) {
		// Same update, delete or insert pattern as updateDepartment, keyed by the integer
		// relation_id, which is written unquoted.
		String[] strSQL = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			Relation relation = list[i];
			if (judgeRecord(db, "tb_relation", "relation_id", relation.getId())) {
				if (relation.getDeleteFlag() == 0) {
					strSQL[i] = "update tb_relation set position_name = "
							+ quote(relation.getPosition_name()) + ",rank_order = "
							+ quote(relation.getRank_order()) + ",user_id = "
							+ quote(relation.getUser_id()) + ",department_id = "
							+ quote(relation.getDepartment_id()) + ",deleteFlag = "
							+ relation.getDeleteFlag() + ",email="+quote(relation.getEmail())+",telno="+quote(relation.getTelno())+",telnet="+quote(relation.getTelnet())+",photo_path="+quote(relation.getPhoto_path())
							+ " where relation_id =" + relation.getId();
				} else {
					strSQL[i] = "delete from tb_relation where relation_id="
							+ relation.getId();
				}
			} else {
				// 插入数据库
				strSQL[i] = "insert into tb_relation("
						+ "relation_id,position_name,rank_order,user_id,department_id,deleteFlag,email,telno,telnet,photo_path)"
						+ " values(" + relation.getId() + ","
						+ quote(relation.getPosition_name()) + ","
						+ quote(relation.getRank_order()) + ","
						+ quote(relation.getUser_id()) + ","
						+ quote(relation.getDepartment_id()) + ","
						+ relation.getDeleteFlag() + ","+quote(relation.getEmail())+","+quote(relation.getTelno())+","+quote(relation.getTelnet())+","+quote(relation.getPhoto_path())

						+ ")";
			}
		}
		// The flag sweep runs after the batch so that relations inserted with a nonzero deleteFlag
		// are dropped as well.
		boolean success = db.excuteSQL(strSQL);
		SQLiteDBUserInfo.deleteByDeleteFlag(db, "tb_relation");
		return success;
	}

	/**
	 * Tb_Attribute表数据操作
	 */
	public static void updateTb_Tb_Attribute(SQLiteDBHelper db,
			Tb_Attribute[] list) {
		// Attribute definitions follow the same pattern, keyed by the integer Tb_Attribute_id.
		// Unlike the department and relation syncs, no success flag is returned.
		String[] sql = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			Tb_Attribute attribute = list[i];
			if (judgeRecord(db, "tb_Tb_Attribute", "Tb_Attribute_id",
					attribute.getAttribute_id())) {
				if (attribute.getDeleteFlag() == 0) {
					sql[i] = "update tb_Tb_Attribute set "
							+ "Tb_Attribute_id = "
							+ attribute.getAttribute_id()
							+ ", Tb_Attribute_name = "
							+ quote(attribute.getAttribute_name())
							+ ",Tb_Attribute_type = "
							+ quote(attribute.getAttribute_type())
							+ ",Tb_Attribute_order = "
							+ quote(attribute.getAttribute_order())
							+ ",deleteFlag = " + attribute.getDeleteFlag()
							+ " where Tb_Attribute_id = "
							+ attribute.getAttribute_id();
				} else {
					sql[i] = "delete from tb_Tb_Attribute where Tb_Attribute_id="
							+ attribute.getAttribute_id();
				}
			} else {
				// 插入数据库
				sql[i] = "insert into tb_Tb_Attribute(Tb_Attribute_id,Tb_Attribute_name,Tb_Attribute_type,Tb_Attribute_order,deleteFlag)"
						+ " values("
						+ attribute.getAttribute_id()
						+ ","
						+ quote(attribute.getAttribute_name())
						+ ","
						+ quote(attribute.getAttribute_type())
						+ ","
						+ quote(attribute.getAttribute_order())
						+ "," + attribute.getDeleteFlag() + ")";
			}
		}
		// The batch runs first, then the table is swept of rows whose deleteFlag is not 0.
		db.excuteSQL(sql);
		SQLiteDBUserInfo.deleteByDeleteFlag(db, "tb_Tb_Attribute");
	}

	/**
	 * Existence check for an integer key: it builds "select key from table where key = id" with
	 * the id unquoted. It returns false when the cursor is null or empty and closes the cursor in
	 * both branches.
	 */
	public static boolean judgeRecord(SQLiteDBHelper db, String table,
			String key, int id) {
		String strSQL = "select " + key + " from " + table + " where " + key
				+ " =" + id;
		Cursor c = db.queryTheCursor(strSQL);
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return false;
		} else {
			c.close();
			return true;
		}
	}

	/**
	 * String-key variant of judgeRecord: the id goes through quote, so a null id is matched
	 * against the text 'null'.
	 */
	public static boolean judgeRecord(SQLiteDBHelper db, String table,
			String key, String id) {
		String strSQL = "select " + key + " from " + table + " where " + key
				+ " =" + quote(id);
		Cursor c = db.queryTheCursor(strSQL);
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return false;
		} else {
			c.close();
			return true;
		}
	}

	/**
	 * Tb_attribute_obj表数据操作
	 */
	public static void updateTb_Tb_Attribute_Obj(SQLiteDBHelper db,
			Tb_attribute_obj[] list) {
		// Attribute values are keyed by the pair (attribute id, user id), so existence is checked
		// with judgeTb_Tb_Attribute_Obj instead of judgeRecord.
		String[] sql = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			Tb_attribute_obj attributeObj = list[i];
			if (judgeTb_Tb_Attribute_Obj(db, attributeObj.getAttribute_id(),
					attributeObj.getUser_id())) {
				if (attributeObj.getDeleteFlag() == 0) {
					sql[i] = "update tb_Tb_Attribute_obj set "
							+ "user_id = " + quote(attributeObj.getUser_id())
							+ ",Tb_Attribute_id = "
							+ attributeObj.getAttribute_id() + ",value = "
							+ quote(attributeObj.getValue()) + ",deleteFlag = "
							+ attributeObj.getDeleteFlag()
							+ " where Tb_Attribute_id = "
							+ attributeObj.getAttribute_id() + " and user_id="
							+ quote(attributeObj.getUser_id());
				} else {
					sql[i] = "delete from tb_Tb_Attribute_obj where Tb_Attribute_id = "
							+ attributeObj.getAttribute_id()
							+ " and user_id="
							+ quote(attributeObj.getUser_id());
				}
			} else {
				sql[i] = "insert into tb_Tb_Attribute_obj(user_id,Tb_Attribute_id,value,deleteFlag)"
						+ " values("
						+ quote(attributeObj.getUser_id())
						+ ","
						+ attributeObj.getAttribute_id()
						+ ","
						+ quote(attributeObj.getValue())
						+ ","
						+ attributeObj.getDeleteFlag() + ")";
			}
		}
		// After the batch, rows in the value table whose deleteFlag is not 0 are swept.
		db.excuteSQL(sql);
		SQLiteDBUserInfo.deleteByDeleteFlag(db, "tb_Tb_Attribute_obj");
	}

	/**
	 * Returns true when a value row exists for this attribute id and user id.
	 */
	public static boolean judgeTb_Tb_Attribute_Obj(SQLiteDBHelper db,
			int Tb_Attribute_id, String user_id) {
		String strSQL = "select Tb_Attribute_id,user_id from tb_Tb_Attribute_obj where Tb_Attribute_id ="
				+ Tb_Attribute_id + " and user_id=" + quote(user_id);
		Cursor c = db.queryTheCursor(strSQL);
		boolean result;
		if (c.getCount() > 0) {
			c.close();
			result = true;
		} else {
			c.close();
			result = false;
		}
		return result;
	}

	/**
	 * Finds a user by phone number over active relations and departments. phone_no is compared
	 * with the encrypted number, telephone1 with a substring LIKE, and telephone2 exactly. Only
	 * the first matching row is used, and null is returned when nothing matches.
	 */
	public static User getUserByTel(String telNumber) {
		String strSQL = "select u.user_name,u.photo_last_update_time,u.user_id,t.position_name,d.department_name from user u,tb_relation t,tb_department d "
				+ "where t.deleteFlag=0 and d.deleteFlag=0 and (phone_no=? or telephone1 like ? or telephone2=?) and u.user_id = t.user_id and d.department_id = t.department_id";
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor(strSQL,
				PublicFunction.encrypt(telNumber), ("%" + telNumber + "%"), telNumber);
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return null;
		} else {
			User user;
			c.moveToFirst();
			user = new User();
			user.setUser_name(c.getString(0));
			user.setPhoto_last_update_time(c.getLong(1));
			user.setUser_id(c.getString(2));
			user.setPositionName(c.getString(3));
			user.setDepartmentName(c.getString(4));
			c.close();
			return user;
		}
	}

	/**
	 * Marks the user's update_photo column with -1.
	 */
	public static void updateUpdatePhoto(SQLiteDBHelper db, String userid) {
		String strSQL = "update user set update_photo=-1 where user_id="
				+ quote(userid);
		db.excuteSQL(strSQL);
	}

	/**
	 * Loads one user with the department and position from the left joins, which may be null. A
	 * user with several relations yields several rows, and only the first is read. phone_no is
	 * decrypted, and the other text fields fall back to "" when null. Returns null when the user
	 * is absent.
	 */
	public static User getUser(String userid) {
		String strSQL = "select u.user_id,u.user_name,u.phone_no,u.telephone1,u.telephone2,u.qq,u.weixin,u.email,u.contact_info_private,"
				+ "u.sex,u.photo_url,u.photo_last_update_time,u.send_sms_authority,u.sortkey,d.department_name,p.position_name,u.person_id from user as u "
				+ "left join tb_relation as p on u.user_id=p.user_id "
				+ " left join tb_department as d on p.department_id=d.department_id where u.user_id="
				+ quote(userid);
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor(strSQL);
		User user;
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return null;
		} else {
			user = new User();
			c.moveToFirst();
			user.setUser_id(c.getString(0));
			user.setPhone_no((c.getString(2) == null) ? "" : PublicFunction.decrypt(c.getString(2)));
			user.setUser_name((c.getString(1) == null) ? "" : c.getString(1));
			user.setTelephone1((c.getString(3) == null) ? "" : c.getString(3));
			user.setTelephone2((c.getString(4) == null) ? "" : c.getString(4));
			user.setQq((c.getString(5) == null) ? "" : c.getString(5));
			user.setWeixin((c.getString(6) == null) ? "" : c.getString(6));
			user.setEmail((c.getString(7) == null) ? "" : c.getString(7));
			user.setSex((c.getString(9) == null) ? "" : c.getString(9));
			user.setPhoto_url((c.getString(10) == null) ? "" : c.getString(10));
			user.setPhoto_last_update_time(c.getLong(11));
			user.setSortkey((c.getString(13) == null) ? "" : c.getString(13));
			user.setDepartmentName(c.getString(14));
			user.setPositionName(c.getString(15));

			c.close();
			return user;
		}
	}

	/**
	 * Returns the id and name of each department in which the current user has a tb_relation row.
	 * The user id comes from CommontSharedPreferences.getUsername() and is inserted unquoted. The
	 * deleteFlag of the relation is not filtered.
	 */
	public static ArrayList<Department> getMyDepartments() {
		ArrayList<Department> list = new ArrayList<Department>();
		String strSQL = "select department_id,department_name from tb_department where department_id in"
				+ " (select department_id from tb_relation where user_id="
				+ CommontSharedPreferences.getUsername() + ")";
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor(strSQL);
		while (c.moveToNext()) {
			Department department = new Department();
			department.setDepartment_id(c.getString(0));
			department.setDepartment_name(c.getString(1));
			list.add(department);
		}
		c.close();
		return list;
	}

	/**
	 * Records a file path with dowmloadFlag 1. queryDownLoad reads that flag back.
	 */
	public static void insertDownLoad(SQLiteDBHelper db, String filepath) {
		String strSQL = "insert into downloadinfo (filepath,dowmloadFlag) values("
				+ quote(filepath) + ",1)";
		db.excuteSQL(strSQL);
	}

	/**
	 * Returns the stored flag for the path, or 0 when no row exists.
	 */
	public static int queryDownLoad(SQLiteDBHelper db, String filepath) {
		String strSQL = "select dowmloadFlag from downloadinfo where filepath="
				+ quote(filepath);
		Cursor c = db.queryTheCursor(strSQL);
		if (c.getCount() == 0) {
			c.close();
			return 0;
		} else {
			c.moveToFirst();
			int flag = c.getInt(0);
			c.close();
			return flag;
		}
	}

	public static void deleteDownLoad(SQLiteDBHelper db, String filepath) {
		String[] args = { filepath };
		db.delete("downloadinfo", "filepath=?", args);
	}

	/**
	 * Dispatch by dataModel for the integer-id overload: 2 fills the members of group userid, 4
	 * fills the user's groups, and every other value returns an empty list.
	 */
	public static ArrayList<GroupItem> getGroups(SQLiteDBHelper db,
			int dataModel, int userid, String myDepIds) {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		switch (dataModel) {
		case 0:
		case 1:
			break;
		case 2:
			SQLiteDBUserInfo.getCurrentGroupItem(db, userid, groups, false);
			break;
		case 3:
			break;
		case 4:
			SQLiteDBUserInfo.getMyGroups(db, groups);
			break;
		}
		return groups;
	}

	/**
	 * Dispatch by dataModel for the department-id overload: 0 fills the top-level department list
	 * and 1 fills the sub-departments and people of deptid. Other values return an empty list.
	 * myDepIds is expected in the ",id1,id2," form from getDepertmentIDList.
	 */
	public static ArrayList<GroupItem> getGroups(SQLiteDBHelper db,
			int dataModel, String deptid, String myDepIds) {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		LogUtil.i("=================" + myDepIds);
		switch (dataModel) {
		case 0:
			SQLiteDBUserInfo.getDeptList(db, myDepIds, groups);
			break;
		case 1:
			SQLiteDBUserInfo.getCurrentDeptItem(db, deptid, groups, myDepIds);
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		}
		return groups;
	}

	public static void getDeptList(SQLiteDBHelper db, String myDepIds,
			ArrayList<GroupItem> groups) {
		// index counts the user's own departments placed at the head of the list; the next one is
		// inserted at this position.
		int index = 0;
		// Lists the active children of a fixed parent id, in department_order. getDepertmentIDList
		// stops its upward walk at the same id.
		String sql = "select department_id,department_name,image_id,bmrs,zbms from tb_department where deleteFlag=0 and parent_department_id = '92e97c44-3212-4029-8441-01e5f269ac52' order by department_order";
		Cursor c = db.queryTheCursor(sql);
		while (c.moveToNext()) {
			GroupItem item = new GroupItem();
			item.setItemType(GroupItem.GROUP_DEPT);
			item.setDepId(c.getString(0));
			item.setGroupName(c.getString(1));
			item.setImageid(c.getInt(2));
			String count = getDepCount(db, c.getString(0));
			item.setCount(count);
			// Wrapping the id in commas makes it match only a whole entry of myDepIds, e.g. ",12,"
			// matches ",5,12," but not ",112,".
			int pos = myDepIds.indexOf("," + c.getString(0) + ",");
			if (pos != -1) {
                //我的部门排在最头上
				item.setMydep(1);
				groups.add(index, item);
				index++;
			} else {
				groups.add(item);
			}
		}
		// The last of the user's own departments gets a dividing line. For example, rows A (not
		// the user's), B (the user's), C (the user's) give [B, C, A] with the line on C, at index
		// 1.
		if (index > 0) {
			GroupItem temp = groups.get(index - 1);
			temp.setDividing_line(1);
			groups.set(index - 1, temp);
		}
		c.close();
	}

    /**
     * Builds the count label for a department. If it has child departments, the label is the child
     * count plus "个部门", e.g. "3个部门". Otherwise it uses the number of tb_relation rows in it plus
     * "个人". It returns "" when both counts are 0. The child count includes deleted departments,
     * and the person count includes relations with any deleteFlag.
     */
    private static String getDepCount(SQLiteDBHelper db, String depid){
        String count = "";
        String strSQL = "select count(*) from tb_department where parent_department_id="
                + quote(depid);
        Cursor c = db.queryTheCursor(strSQL);
        if (c.getCount() > 0) {
            //如果有子部门 显示子部门数量
            c.moveToFirst();
            if (c.getInt(0)>0) {
                count = c.getInt(0)+"个部门";
            }else{
                //否则查当前部门下的人数
                strSQL = "select count(*) from tb_relation where department_id="
                        + quote(depid);
                // The first cursor must be closed before its variable is reused for the
                // person-count query; the close after the block then closes the second one.
                c.close();
                c = db.queryTheCursor(strSQL);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    if (c.getInt(0) > 0) {
                        count = c.getInt(0) + "个人";
                    }
                }
            }
        }
        c.close();
        return count;
    }

	/**
	 * Fills groups with the active sub-departments of id first, then the people with active
	 * relations in it, ordered by rank_order. Departments listed in myDepIds are marked with
	 * setMydep(1).
	 */
	public static void getCurrentDeptItem(SQLiteDBHelper db, String id,
			ArrayList<GroupItem> groups, String myDepIds) {
		String sql = "select department_id,department_name,image_id,bmrs,zbms from tb_department where deleteFlag=0 and parent_department_id="
				+ quote(id) + " order by department_order";
		Cursor cursor = db.queryTheCursor(sql);
		while (cursor.moveToNext()) {
			GroupItem item = new GroupItem();
			String idsString = "," + cursor.getString(0) + ",";
			if (myDepIds.indexOf(idsString) > -1) {
				item.setMydep(1);
			}
			item.setDepId(cursor.getString(0));
			item.setGroupName(cursor.getString(1));
			item.setImageid(cursor.getInt(2));
			item.setItemType(GroupItem.GROUP_DEPT);
			String count = getDepCount(db, cursor.getString(0));
            item.setCount(count);
			groups.add(item);
		}
		cursor.close();
		sql = "select user.user_id,user.user_name,user.photo_last_update_time,p.position_name,user.person_id,user.sortkey,user.photo_url from user "
				+ "left join tb_relation as p on user.user_id=p.user_id where p.deleteFlag=0 and p.department_id="
				+ quote(id) + " " + "order by p.rank_order";
		Cursor c = db.queryTheCursor(sql);
		while (c.moveToNext()) {
			// The item gets the user id, person_id, name, photo time, position and sortkey;
			// photo_url is set separately.
			GroupItem item = new GroupItem(GroupItem.GROUP_ITEM, c.getString(0), c.getString(4),
					c.getString(1), c.getLong(2), c.getString(3), 0,
					c.getString(5));
			item.setPhoto_url(c.getString(6));
			groups.add(item);
		}
		c.close();
	}

	/**
	 * Fills groups with the members of group id. With isDelete true, the group's creator
	 * (grouptbl.userid) is excluded and no order is applied; with false, all members are returned
	 * ordered by weixin. For each member, the position text joins that user's distinct position
	 * names from getRelationTeam.
	 */
	public static void getCurrentGroupItem(SQLiteDBHelper db, int id, ArrayList<GroupItem> groups, boolean isDelete){
        String sql;
		if(isDelete)
		sql = "select u.user_id,u.user_name,u.photo_last_update_time,u.person_id,u.sortkey from groupuser g,user u "
                    + "where u.user_id = g.userid and u.user_id<>(select userid from grouptbl where groupid ="+id+") and g.groupid ="+id;
		else
		sql = "select u.user_id,u.user_name,u.photo_last_update_time,u.person_id,u.sortkey from groupuser g,user u "
				+ "where g.userid=u.user_id and g.groupid="
				+ id
				+ " order by u.weixin";
		Cursor c = db.queryTheCursor(sql);
		while (c.moveToNext()) {
			String posName = "";
			List<RelationTeam> list = new ArrayList<RelationTeam>();
			list = getRelationTeam(SQLiteDBHelper.getInstance(),c.getInt(0));
			// getRelationTeam returns null rather than an empty list, so a non-null list has at
			// least one entry and get(0) in the single-entry branch is always valid.
			if(list!=null){
				if(list.size()>1){
					for(int i=0;i<list.size();i++){
						for(int j=i+1;j<list.size();j++){
							//相同职位不显示
							if(list.get(i).getPositionName().equals(list.get(j).getPositionName())){
								// Removes later duplicates of list[i]'s position name; j is
								// stepped back so the element that shifts into slot j is checked
								// too. For example, [A, B, A] becomes [A, B], and posName ends as
								// "A,B".
								list.remove(j--);
							}
						}
						posName = i==0 ? list.get(i).getPositionName() : posName +","+ list.get(i).getPositionName();
					}
				}else{
					posName = list.get(0).getPositionName();
				}
			}	
			GroupItem item = new GroupItem(GroupItem.GROUP_ITEM, c.getString(0), c.getString(3),
					c.getString(1), c.getLong(2), posName, 0, c.getString(4));
			groups.add(item);
		}
		c.close();
	}

	/**
	 * One item per group with its member count. The left join and count(u.userid) give 0 for a
	 * group with no members.
	 */
	public static void getMyGroups(SQLiteDBHelper db, ArrayList<GroupItem> groups) {
		String sql = "select g.groupid,g.groupname,g.imageid,count(u.userid),g.userid from grouptbl as g left join groupuser as u on g.groupid=u.groupid group by g.groupid";
		Cursor c = db.queryTheCursor(sql);
		while (c.moveToNext()) {
			GroupItem item = new GroupItem(GroupItem.GROUP_LIST, c.getInt(0) + "",
					c.getString(1), c.getInt(2), c.getInt(3), 0, c.getInt(4));
			groups.add(item);
		}
		c.close();
	}

	/**
	 * Looks up a dictionary label by item and type code; returns "" when there is no match.
	 */
	public static String queryItemName(SQLiteDBHelper db, String item_code,
			String type_code) {
		String strSQL = "select item_name from dictionary_data where item_code ="
				+ quote(item_code) + " and type_code = " + quote(type_code);
		Cursor c = db.queryTheCursor(strSQL);
		if (c.getCount() == 0) {
			c.close();
			return "";
		} else {
			c.moveToFirst();
			String strName = c.getString(0);
			c.close();
			return strName;
		}
	}

	/**
	 * Returns the photo_path of the user's active relation in that department, or "" when none
	 * exists. The arguments are bound rather than concatenated.
	 */
	public static String getPhotoPathByDeptid(String userID, String deptID,
			SQLiteDBHelper db) {
		LogUtil.e("dbdebug", "userID=" + userID + ";deptID=" + deptID);
		String strSQL = "select photo_path from tb_relation where user_id=? and department_id =? and deleteFlag=0";
		Cursor c = db.queryTheCursor(strSQL, userID, deptID);
		String photoPath;
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			photoPath = "";
		} else {
			c.moveToFirst();
			photoPath = c.getString(0);
			c.close();
		}
		return photoPath;
	}

	/**
	 * model 0 lists the active relations of a user, and any other model lists those of a
	 * department. The department join is a left join, so the department name and parent id may be
	 * null. In model 0, column 2 comes from the joined department and is null when that department
	 * is missing. Returns an empty list, never null.
	 */
	public static List<Relation> getTb_Relation(SQLiteDBHelper db, String id,
			int model) {
		List<Relation> list = new ArrayList<Relation>();
		String sql = "";
		if (model == 0)
			sql = "select t.relation_id,t.user_id,d.department_id,t.position_name,t.rank_order,"
					+ "t.telno,t.telnet,d.department_name,d.parent_department_id from "
					+ "tb_relation t left join tb_department d on t.department_id = d.department_id where t.user_id="
					+ quote(id) + " and t.deleteFlag=0";
		else
			sql = "select t.relation_id,t.user_id,t.department_id,t.position_name,t.rank_order,"
					+ "t.telno,t.telnet,d.department_name,d.parent_department_id from "
					+ "tb_relation t left join tb_department d on t.department_id = d.department_id where t.department_id="
					+ quote(id) + " and t.deleteFlag=0";
		Cursor c = db.queryTheCursor(sql);
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return list;
		} else {
			while (c.moveToNext()) {
				Relation relation = new Relation();
				relation.setId(c.getInt(0));
				relation.setUser_id(c.getString(1));
				relation.setDepartment_id(c.getString(2));
				relation.setPosition_name(c.getString(3));
				relation.setRank_order(c.getString(4));
				relation.setTelno(c.getString(5));
				relation.setTelnet(c.getString(6));
				relation.setDepartmentName(c.getString(7));
				relation.setParentDeptID(c.getString(8));
				list.add(relation);
			}
			c.close();
			return list;
		}
	}

	/**
	 * Returns the active department with this id, or null when it is absent or has a nonzero
	 * deleteFlag. The department_id field of the returned bean is not filled.
	 */
	public static Department getTb_Department(SQLiteDBHelper db, String id) {
		String sql = "select department_name,full_name,parent_department_id,image_id,manager_person_id,send_message_grade,department_order from tb_department where deleteFlag=0 and department_id="
				+ quote(id);
		Cursor c = db.queryTheCursor(sql);
		Department department;
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return null;
		} else {
			department = new Department();
			c.moveToFirst();
			department.setDepartment_name(c.getString(0));
			department.setFull_name(c.getString(1));
			department.setParent_department_id(c.getString(2));
			department.setImage_id(c.getInt(3));
			department.setManager_person_id(c.getInt(4));
			department.setSend_message_grade(c.getInt(5));
			department.setDepartment_order(c.getString(6));
			c.close();
			return department;
		}
	}

	/**
	 * Resolves the parent through a subquery and returns its name only if that parent is active;
	 * otherwise it returns "".
	 */
	public static String getTb_ParentName(SQLiteDBHelper db, String id) {
		String parentName = "";
		String sql = "select department_name from tb_department where deleteFlag=0 and department_id "
				+ "= (select parent_department_id from tb_department where department_id="
				+ quote(id) + ")";
		Cursor c = db.queryTheCursor(sql);
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return parentName;
		} else {
			c.moveToFirst();
			parentName = c.getString(0);
			c.close();
			return parentName;
		}
	}

	/**
	 * Reads one attribute value for a user by attribute name and decodes it from hex with
	 * hexStr2Str. It returns "" when there is no row, when the stored text is null, empty or the
	 * literal "null", or when decoding throws.
	 */
	public static String getTb_AttributeObj(SQLiteDBHelper db, String user_id,
			String Tb_Attribute_name) {
		String value = "";
		String sql = "select value from tb_attribute_obj where attribute_id="
				+ "(select attribute_id from tb_attribute where attribute_name="
				+ quote(Tb_Attribute_name) + ") and user_id=" + quote(user_id);
		Cursor c = db.queryTheCursor(sql);
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return value;
		} else {
			c.moveToFirst();
			try {
				if (c.getString(0) != null && !"".equals(c.getString(0))&&!"null".equals(c.getString(0)))
					value = PublicFunction.hexStr2Str(c.getString(0));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			c.close();
			return value;
		}
	}

	/**
	 * Returns each attribute value of the user joined with its definition. Returns null, not an
	 * empty list, when the user has no values.
	 */
	public static List<Tb_Attribute> getTb_Attribute(SQLiteDBHelper db,
			String user_id) {
		String sql = "select tbo.attribute_id,tbo.value, tba.attribute_name,tba.attribute_type,tba.attribute_order from tb_attribute_obj as tbo "
				+ "left join tb_attribute as tba on tbo.attribute_id=tba.attribute_id where tbo.user_id="
				+ quote(user_id);
		Cursor c = db.queryTheCursor(sql);
		if (c == null || c.getCount() == 0) {
			c.close();
			return null;
		} else {
			Tb_Attribute attribute;
			List<Tb_Attribute> list = new ArrayList<Tb_Attribute>();
			while (c.moveToNext()) {
				attribute = new Tb_Attribute();
				attribute.setAttribute_id(c.getInt(0));
				attribute.setValue(c.getString(1));
				attribute.setAttribute_name(c.getString(2));
				attribute.setAttribute_type(c.getString(3));
				attribute.setAttribute_order(c.getString(4));
				list.add(attribute);
			}
			c.close();
			return list;
		}
	}

	/**
	 * Returns the parent id, or "" when the department is absent. The result can be null when the
	 * column itself is null, which the caller's loop also checks.
	 */
	public static String getParentDepId(SQLiteDBHelper db, String id) {
		String sql = "select parent_department_id from tb_department where department_id="
				+ quote(id);
		Cursor c = db.queryTheCursor(sql);
		String parentId = "";
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return parentId;
		} else {
			c.moveToFirst();
			parentId = c.getString(0);
			c.close();
			return parentId;
		}
	}

    /***
     * 获取当前用户所在部门数组 为部门获取本部门及上级部门的id用
     *
     */
    public static String getDepertmentIDList(SQLiteDBHelper db,String userid) {
        // Builds a comma-wrapped id string from each active department of the user plus all its
        // ancestors, walking up with getParentDepId. For example, departments 5 and 9, where 5's
        // parent is 2 and 2's parent is the fixed top id, give ",5,2,9,". Ancestors shared by two
        // departments appear twice. Returns "" when the user has no active relation.
        String sql = "select department_id from tb_relation where deleteFlag=0 and user_id="+quote(userid);
        Cursor c = db.queryTheCursor(sql);
        if(c==null||c.getCount()==0){
            if (c != null) {
                c.close();
            }
            return "";
        }else{
            String idString = "";
            // deptIds is filled but only idString is returned.
            String[] deptIds = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                deptIds[i] = c.getString(0);
                i++;
                idString = idString+","+c.getString(0);
                String parentid = getParentDepId(SQLiteDBHelper.getInstance(),c.getString(0));
                // 上溯到根部门为止，父部门缺失时停止
                while (parentid != null && !"".equals(parentid)
                        && !"92e97c44-3212-4029-8441-01e5f269ac52".equals(parentid)) {
                    idString = idString+","+parentid;
                    parentid = getParentDepId(SQLiteDBHelper.getInstance(),parentid);
                }
            }
            c.close();
            // The trailing comma closes the last entry so the ",id," matching in getDeptList and
            // getCurrentDeptItem works for it too.
            return idString+",";
        }
    }

	/**
	 * Lists users not in group gid, with their position. gid 0 switches to a query without the
	 * membership filter or distinct, so every user-relation row is returned. Items are prepended,
	 * so the weixin-descending order of the query ends up reversed. A position stored as null or
	 * the text "null" becomes "". phone_no is decrypted for each item.
	 */
	public static ArrayList<GroupItem> getMembersWithoutGroup(SQLiteDBHelper db,
			int gid) {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		String sql = "select distinct user_name,person_id,photo_last_update_time,sortkey,user.user_id,phone_no,update_photo,tb_relation.position_name from "
				+ "user left join tb_relation on user.user_id=tb_relation.user_id where user.user_id not in((select userid from groupuser where groupid="
				+ gid + "))order by weixin desc";
		if (gid == 0)
			sql = "select user_name,person_id,photo_last_update_time,sortkey,user.user_id,phone_no,update_photo,tb_relation.position_name from "
					+ "user left join tb_relation on user.user_id=tb_relation.user_id order by weixin desc";
		Cursor c = db.queryTheCursor(sql);
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return groups;
		} else {
			while (c.moveToNext()) {
				String positionName;
				if (c.getString(7) != null && !c.getString(7).equals("null")) {
					positionName = c.getString(7);
				} else {
					positionName = "";
				}
				GroupItem item = new GroupItem(GroupItem.GROUP_ITEM,
						c.getString(4), c.getString(1), c.getString(0), -1,
						positionName, -1, c.getString(3), PublicFunction.decrypt(c.getString(5)));
				groups.add(0, item);
			}
			c.close();
			return groups;
		}
	}

	/**
	 * Overload with an integer department id: 0 fills the top-level department list and 1 calls
	 * getGroupAddCurrentDeptItem. Other values return an empty list.
	 */
	public static ArrayList<GroupItem> getGroups(SQLiteDBHelper db,
			int dataModel, int userid, int deptid, String myDepIds) {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		switch (dataModel) {
		case 0:
			SQLiteDBUserInfo.getDeptList(db, myDepIds, groups);
			break;
		case 1:
			SQLiteDBUserInfo.getGroupAddCurrentDeptItem(db, deptid, groups,
					myDepIds);
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		}
		return groups;
	}

	public static void getGroupAddCurrentDeptItem(SQLiteDBHelper db, int id,
			ArrayList<GroupItem> groups, String myDepIds) {
	}

	/**
	 * Inserts the group row and then the creator as its first member with messageSetting 0. The
	 * ContentValues is cleared in between so no group columns leak into the member insert.
	 */
	public static void createGroup(SQLiteDBHelper db, int gid, int userid, int image, String title, String summary,
			long time) {
		ContentValues cv = new ContentValues();
		cv.put("groupid", gid);
		cv.put("groupname", title);
		cv.put("imageid", image);
		cv.put("userid", userid);
		cv.put("createTime", time);
		cv.put("summary", summary);
		db.insert("grouptbl", null, cv);
		cv.clear();
		cv.put("userid", userid);
		cv.put("groupid", gid);
		cv.put("messageSetting", 0);
		db.insert("groupuser", null, cv);
	}

	/**
	 * Updates only the name, image and summary of the group; the creator and creation time stay
	 * unchanged.
	 */
	public static void updateGroup(SQLiteDBHelper db, int gid, String title,
			int image, String summary) {
		ContentValues cv = new ContentValues();
		cv.put("groupname", title);
		cv.put("imageid", image);
		cv.put("summary", summary);
		String[] args = { String.valueOf(gid) };
		db.update("grouptbl", cv, "groupid=?", args);
	}

	/**
	 * Fills item from the group, its creator's user row and the member count (column 5, from the
	 * count subquery). If several rows came back, the last one would win. It returns true whether
	 * or not a row was found.
	 */
	public static boolean getGroup(SQLiteDBHelper db, GroupItem item) {
		String sql = "select u.user_name,g.createTime,g.summary,g.groupname,g.imageid,c.* from user as u,grouptbl as g "
				+ ",(select count(*) from groupuser where groupid="
				+ item.getId()
				+ ") as c where u.user_id=g.userid and g.groupid="
				+ item.getId();
		Cursor c = db.queryTheCursor(sql);
		while (c.moveToNext()) {
			item.setCreatorName(c.getString(0));
			item.setCreateTime(c.getLong(1));
			item.setSummary(c.getString(2));
			item.setName(c.getString(3));
			item.setImage(c.getInt(4));
			item.setChildCount(c.getInt(5));
		}
		c.close();
		return true;
	}

	public static String getUserPwd(SQLiteDBHelper db) {
		return "";
	}

	/**
	 * Lists every user except userid who has an active relation in an active department, ordered
	 * by weixin, with the department full name and decrypted phone number. A position stored as
	 * the text "null" is shown as "".
	 */
	public static ArrayList<GroupItem> getOthers(SQLiteDBHelper db,
			int userid) {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		String strSQL = "select u.user_id,u.user_name,d.full_name,r.position_name,u.sortkey,u.phone_no from "
				+ "user u,tb_relation r,tb_department d where r.deleteFlag=0 and u.user_id = r.user_id "
				+ "and r.department_id=d.department_id and d.deleteFlag=0 and u.user_id<>"
				+ userid + " order by u.weixin";
		Cursor c = db.queryTheCursor(strSQL);
		while (c.moveToNext()) {
			GroupItem item = new GroupItem(GroupItem.GROUP_ITEM, c.getString(0), c.getString(2),
					c.getString(1), -1, ((c.getString(3).equals("null")) ? "" : c.getString(3)), -1,
					c.getString(4),PublicFunction.decrypt(c.getString(5)));
			groups.add(item);
		}
		c.close();
		return groups;
	}

	/**
	 * Returns the user's active relations in active departments. The WHERE on d.deleteFlag drops
	 * relations whose department is missing despite the left join. Returns null, not an empty
	 * list, when none match.
	 */
	public static List<RelationTeam> getRelationTeam(SQLiteDBHelper db,
			int user_id) {
		String sql = "select d.department_name,r.position_name,d.department_id,r.relation_id from tb_relation r "
				+ "left join tb_department d on r.department_id=d.department_id "
				+ "where d.deleteFlag=0 and r.deleteFlag=0 and r.user_id="
				+ user_id;
		Cursor c = db.queryTheCursor(sql);
		if (c == null || c.getCount() == 0) {
			c.close();
			return null;
		} else {
			RelationTeam relationTeam;
			List<RelationTeam> list = new ArrayList<RelationTeam>();
			while (c.moveToNext()) {
				relationTeam = new RelationTeam();
				relationTeam.setUser_id(user_id);
				relationTeam.setDepartmentName(c.getString(0));
				relationTeam.setPositionName(c.getString(1));
				relationTeam.setDepartment_id(c.getInt(2));
				relationTeam.setRelation_id(c.getInt(3));
				list.add(relationTeam);
			}
			c.close();
			return list;
		}
	}

	/**
	 * Returns the name for a department id, bound as an argument, or "" when not found. Deleted
	 * departments are included.
	 */
	public static String getDeptName(SQLiteDBHelper db, String deptId) {
		String strDeptName = "";
		String strSQL = "select department_name from tb_department where department_id = ?";
		Cursor c = db.queryTheCursor(strSQL, deptId);
		if (c.getCount() == 0) {
			c.close();
			return strDeptName;
		} else {
			c.moveToFirst();
			strDeptName = c.getString(0);
			c.close();
			return strDeptName;
		}
	}

	/**
	 * Returns the position name of an active relation by its id, or "" when it is not found.
	 */
	public static String getPosName(SQLiteDBHelper db, int posId) {
		String strPosName = "";
		String strSQL = "select position_name from tb_relation where deleteFlag=0 and relation_id = "
				+ posId;
		Cursor c = db.queryTheCursor(strSQL);
		if (c.getCount() == 0) {
			c.close();
			return strPosName;
		} else {
			c.moveToFirst();
			strPosName = c.getString(0);
			c.close();
			return strPosName;
		}
	}

	/**
	 * Removes each listed user from the group with one delete per id; other members stay.
	 */
	public static void deleteGroupUsers(SQLiteDBHelper db, int gid, Integer[] list) {
        for(Integer i : list){
            String[] args = { String.valueOf(gid), String.valueOf(i)};
            db.delete("groupuser", "groupid=? and userid=?", args);
        }

	}

	/**
	 * Deletes a department row by id through the shared helper, converting the long id to text for
	 * the bound argument.
	 */
	public static int deleteDept(long id) {
		String[] args = { String.valueOf(id) };
		return SQLiteDBHelper.getInstance().delete("tb_department",
				"department_id=?", args);
	}

	public static int deletePos(long id) {
		String[] args = { String.valueOf(id) };
		return SQLiteDBHelper.getInstance().delete("relation",
				"id=?", args);
	}

    /**
     * Returns true when any tb_relation row links the user to the department, whatever its
     * position or deleteFlag.
     */
    public static boolean isLeader(SQLiteDBHelper db,String user_id,String deptID) {
        boolean result = false;
        String strSQL = "select user_id from tb_relation where user_id=? and department_id=?";
        Cursor c = db.queryTheCursor(strSQL, user_id, deptID);
        if (c.getCount() == 0) {
            c.close();
        } else {
            c.close();
            result = true;
        }
        return result;
    }

}
