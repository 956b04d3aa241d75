/*
 * Prepares shared test state. server() starts the local AppServer on its fixture data and retries
 * while the port is taken. signedInAndSynced resets the app, signs a user in, then runs the
 * department, contact and relation downloads until all three have reported to a main-thread
 * handler. relation then writes one more user-department position through the app's own update
 * path, so it must run after syncing, into the same fresh database.
 */
package com.caltador.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltador.custom.bean.Relation;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.db.SQLiteDBUserInfo;
import com.caltador.custom.util.CommontSharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** 测试用：新的应用，以 userId 登录，经应用自己的三个同步把服务器替身的通讯录写进数据库 */
public class Directory {
	public static final String LEADERS = "8e7dd33e-3f37-4af1-833a-4e41c1badba9";

	/** 服务器替身；端口被别的测试进程占着时等它放开（最多 2 分钟） */
	public static AppServer server() throws Exception {
		// Up to 121 attempts, one second apart: on the BindException with i == 120 the exception
		// is rethrown instead of sleeping again.
		for (int i = 0;; i++) {
			try {
				return AppServer.start("stubs/server/data");
			} catch (java.net.BindException e) {
				if (i == 120) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	public static void signedInAndSynced(String userId) throws Exception {
		TestApp.fresh();
		CommontSharedPreferences.setUserID(userId);
		// Holds distinct msg.what values, so a download that reports the same code twice still
		// counts once toward the three the wait needs.
		final Set<Integer> done = new HashSet<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done.add(msg.what);
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		PublicHttpPost.getDepartmentData(context, handler);
		PublicHttpPost.getContactsData(context, handler);
		PublicHttpPost.getRelation(context, handler);
		TestApp.waitFor(() -> done.size() == 3);
	}

	/** 再经应用写职务的方法加一条人员与部门的关系 */
	public static void relation(int id, String userId, String deptId, String position, String rank) {
		Relation r = new Relation();
		r.setId(id);
		r.setUser_id(userId);
		r.setDepartment_id(deptId);
		r.setPosition_name(position);
		r.setRank_order(rank);
		SQLiteDBUserInfo.updatePosition(SQLiteDBHelper.getInstance(), new Relation[] { r });
	}
}
