/*
 * Application start-up: publishes the application Context statically, copies the bundled database
 * on first run, and initialises the image loader with its default configuration.
 */
package com.caltador.custom;

import android.app.Application;
import android.content.Context;

import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.util.CommontSharedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	/** 全局上下文 **/
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else in onCreate, so code run afterwards can read it.
		mContext = getApplicationContext();
		// 第一次运行时从 assets 拷贝数据库
		if (!CommontSharedPreferences.getCopyDB()) {
			SQLiteDBHelper.copyDataBase(this);
			// The flag is set only when the database file now exists, so a failed copy is tried
			// again on the next launch.
			if (getDatabasePath(SQLiteDBHelper.DATABASE_NAME).exists()) {
				CommontSharedPreferences.setCopyDB(true);
			}
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
