/*
 * Base activity that keeps a static list of live activities: each adds itself in onCreate and
 * removes itself in onDestroy, so finishAllActivity can finish every one of them from any screen.
 */
package com.caltador.custom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面，以便一次全部关闭
 */
public class BaseActivity extends Activity {

	/** 当前打开的界面 **/
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/** 打开界面，bundle 可为 null **/
	public void start2ActWithBundle(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** 关闭所有打开的界面 **/
	public void finishAllActivity() {
		// Iterates over a copy because onDestroy removes entries from the shared list; activities
		// already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
