/*
 * Checks the directory sync that the main screen starts. Departments, users and relations are
 * fetched from the stub server and written to SQLite, rows the server no longer has are removed,
 * and each kind's last-modified time is saved. The helpers read those times through SPUtils, join
 * one query column with commas, and insert a row from column/value pairs.
 */
package com.caltador.custom.activity;

import static com.caltador.custom.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.caltador.custom.MyApplication;
import com.caltador.custom.TestApp;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/** 数据文件中最晚的修改时间 */
	private static final long LAST = 1700000200000L;

	private static long time(String key) {
		// Reads the time the sync stored under the given key.
		return (Long) SPUtils.getValue(MyApplication.mContext, key, Long.class);
	}

	private static String column(String sql) {
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor(sql);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// A comma goes before every value except the first. An empty result gives "".
			sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	private static void row(String table, String... kv) {
		ContentValues v = new ContentValues();
		// Arguments must come in even-length column, value pairs, read two at a time.
		for (int i = 0; i < kv.length; i += 2) {
			v.put(kv[i], kv[i + 1]);
		}
		SQLiteDBHelper.getInstance().insert(table, null, v);
	}

	/** 主界面启动后的三项同步：部门、人员（拼音排序键）、任职关系写入数据库，已删除的行被去掉，保存三个更新时间 */
	@Test
	public void mainScreenSyncsTheDirectory() throws Exception {
		TestApp.fresh();
		// 上次同步留下、服务端已删除的行
		row("tb_department", "department_id", "d13", "department_name", "督查科", "deleteFlag", "0");
		// These rows are absent from the server data, so the sync must delete them. d13, user
		// 10007 and relation 8 are missing from the results below.
		row("user", "user_id", "10007", "user_name", "吴敏");
		row("tb_relation", "relation_id", "8", "user_id", "10007", "department_id", "d13", "deleteFlag", "0");
		CommontSharedPreferences.setLoginStatus(true);
		AppServer server = AppServer.start("stubs/server/data");
		try {
			Robolectric.buildActivity(MainActicity.class).setup();
			// The sync is done only when all three saved times equal LAST, the latest modification
			// time in the data.
			waitFor(() -> time(PublicFunction.DEPT_TIME) == LAST && time(PublicFunction.USER_TIME) == LAST
					&& time(PublicFunction.RELATION_TIME) == LAST);
		} finally {
			// Stopped in finally, so a timed-out wait does not leave the server running.
			server.stop();
		}
		assertEquals("8e7dd33e-3f37-4af1-833a-4e41c1badba9,d1,d11,d12,d121,d2,d21,d3", column("select department_id from tb_department order by department_id"));
		assertEquals("d12", column("select parent_department_id from tb_department where department_id='d121'"));
		// Sort keys are the names in uppercase pinyin, listed in user_id order.
		assertEquals("ZHANGWEI,LINA,WANGFANG,LIUYANG,CHENJING,OUYANGMING,ZHOUJIANGUO",
				column("select sortkey from user order by user_id"));
		// Phone numbers are stored encrypted, and decrypt recovers the plain number.
		assertEquals("13800138006", PublicFunction.decrypt(column("select phone_no from user where user_id='10006'")));
		// Relation 8 is gone but 9 remains, so deletion happens row by row.
		assertEquals("1,2,3,4,5,6,7,9", column("select relation_id from tb_relation order by relation_id"));
		assertEquals("主任,副主任", column("select position_name from tb_relation where user_id='10002' order by relation_id"));
		// The department and contacts query times must also be set once the sync has run.
		assertTrue(CommontSharedPreferences.getDepLastQueryTime() > 0);
		assertTrue(CommontSharedPreferences.getContactsLastQueryTime() > 0);
	}
}
