/*
 * Browses the department tree: the list shows either the top level (type 0) or the entries below
 * currentId (type 1). Rows come from the local database on a worker thread and reach the handler
 * as UPDATE_UI, where updateui rebuilds the adapter and shows or hides the back bar. Entering a
 * department pushes its name on pathList and its row index on indexList; goBack pops the name and
 * climbs to the parent id, and updateui pops the index to restore the row. The static idString is
 * filled by GetAllIDAsyncTask before the first load and is passed to every query.
 */
package com.caltador.custom.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltador.custom.MyApplication;
import com.caltador.custom.PublicHttpPost;
import com.caltador.custom.R;
import com.caltador.custom.activity.ContactInfoActivity;
import com.caltador.custom.adapter.GroupAdapter;
import com.caltador.custom.bean.GroupItem;
import com.caltador.custom.bean.User;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.db.SQLiteDBUserInfo;
import com.caltador.custom.servlet.GetDepartmentData;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;

import java.util.ArrayList;

/**
 * 部门界面
 * 
 * @ClassName: DepartmentFragment
 * 
 */
public class DepartmentFragment extends Fragment {

	private static final int UPDATE_UI = 1000;
	private ListView lvGroup;
	private GroupAdapter gAdapter;
	private TextView currentDep; // 当前部门名称显示

	private Button gobackView; // 返回按钮

	/**
	 * Null until a department is entered, so the first load passes null with type 0.
	 */
	private String currentId; // 当前部门ID
	private Context context;
	/**
	 * Names of the departments entered so far; the last one is shown as the title.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	private RelativeLayout backLayout;
	private SwipeRefreshLayout refreshLayout;

	// 所有下级部门ID的拼接字符串
	public static String idString = "";

	/**
	 * Set by updateWidget and read when its result arrives, to choose between jumping to the top
	 * and restoring the row clicked before.
	 */
	private boolean backbool = false;
	/**
	 * One clicked row position per level entered, popped when going back.
	 */
	ArrayList<Integer> indexList = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.department, container, false);

		currentDep = (TextView) view.findViewById(R.id.dept_title);
		backLayout = (RelativeLayout) view.findViewById(R.id.backLayout);
		gobackView = (Button) view.findViewById(R.id.goback);
		gobackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回上一级
				goBack();
			}
		});

		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						updateDeptData();
						updateAllMember();
						updateRelation();
						// No handler case matches 999, so ten seconds later it only reaches the
						// handler's tail, which stops the spinner.
						handler.sendEmptyMessageDelayed(999,
								10000);

					}
				});

		lvGroup = (ListView) view.findViewById(R.id.lvGroup);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				GroupItem item = (GroupItem) parent.getItemAtPosition(position);
				// GROUP_ITEM rows are people: a User carrying only an id and a name opens the
				// detail screen. Any other row is a department and is entered.
				if (item.getType() == GroupItem.GROUP_ITEM) {
					User user = new User();
					user.setUser_id(item.getId());
					user.setUser_name(item.getName());
					Intent intent = new Intent(context,
							ContactInfoActivity.class);
					intent.putExtra("people", user);
					intent.putExtra("deptID", currentId);
					startActivity(intent);
				} else {
					PublicFunction.isRootDep = false;
					currentId = item.getDepId();
					LogUtil.i("部门ID" + currentId);
					String path = item.getGroupName();
					pathList.add(path);
					indexList.add(position);

					updateWidget(1, currentId, false);
				}
			}
		});

		// Queries need idString, so the first load starts from the task's onPostExecute and not
		// from here.
		new GetAllIDAsyncTask().execute();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE_UI:
				int type = msg.arg1;
				ArrayList<GroupItem> mGroupItems = (ArrayList<GroupItem>) msg.obj;
				updateui(type, mGroupItems);
				break;
			case GetDepartmentData.action:
				// A visible back bar means a department is open, so the current level is reloaded
				// instead of the top level.
				if (backLayout.isShown()) {
					updateWidget(1, currentId, false);
				} else {
					updateWidget(0, currentId, false);
				}
				break;
			default:
				break;
			}
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
		}

	};

	// 判断是否可以返回
	public boolean canBack() {
		LogUtil.i("当前id" + currentId);
		// currentId is moved to the parent as a side effect, so each back step must call this
		// once; goBack then loads that parent, or the top level when the parent is the fixed root
		// id.
		currentId = SQLiteDBUserInfo.getParentDepId(SQLiteDBHelper
				.getInstance(), currentId);
		LogUtil.i("上一级id" + currentId);
		// 上一级为根部门时不可再返回
		if ("92e97c44-3212-4029-8441-01e5f269ac52".equals(currentId)) {
			return false;
		} else {
			return true;
		}
	}

	public void goBack() {
		if (null != pathList && pathList.size() >= 1) {
			// The title stack is popped before climbing, so updateui then shows the parent's name.
			pathList.remove(pathList.size() - 1);
		}
		if (canBack()) {
			PublicFunction.isRootDep = false;
			updateWidget(1, currentId, true);
		} else {
			PublicFunction.isRootDep = true;
			updateWidget(0, currentId, true);
		}

	}

	// 网络向服务器获取数据
	public void updateDeptData() {
		PublicHttpPost.getDepartmentData(context, handler);
	}

	public void updateAllMember() {
		PublicHttpPost.getContactsData(context, handler);
	}

	public void updateRelation() {
		PublicHttpPost.getRelation(context, handler);
	}

	public String getAllDepId() {
		return SQLiteDBUserInfo.getDepertmentIDList(SQLiteDBHelper
				.getInstance(), CommontSharedPreferences.getUserID());
	}

	// 更新数据
	// 0 代表更新一级部门
	// 1 代表下级部门
	public void updateWidget(final int type, final String depid, boolean isBack) {
		// Set before the thread starts; it is read on the main thread when UPDATE_UI arrives.
		backbool = isBack;
		new Thread() {
			public void run() {
				LogUtil.i("部门ID" + depid);
				ArrayList<GroupItem> mGroups = SQLiteDBUserInfo.getGroups(
						SQLiteDBHelper.getInstance(), type, depid, idString);
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_UI;
				msg.arg1 = type;
				msg.obj = mGroups;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 滑到顶部
	 * 
	 * @param v
	 */
	@SuppressLint("NewApi")
	public void toTheTop(View v) {
		if (lvGroup != null) {
			lvGroup.smoothScrollBy(0, 0);
			lvGroup.setSelection(0);
		}
	}

	private void updateui(int type, ArrayList<GroupItem> mGroupItems) {
		// 类型为1，代表不是一级部门，显示返回按钮
		if (type == 1) {
			backLayout.setVisibility(View.VISIBLE);
		} else { // 不是的话，隐藏并且清空数据
			// Returning to the top level clears the title stack.
			pathList.clear();
			backLayout.setVisibility(View.GONE);
		}

		gAdapter = new GroupAdapter(MyApplication.mContext, mGroupItems,
				lvGroup);
		lvGroup.setAdapter(gAdapter);
		if (pathList.size() >= 1) {
			currentDep.setText(pathList.get(pathList.size() - 1));
		}
		// Moving forward starts at the top row. Going back restores and pops the row clicked on
		// entry; for example, entering from row 7 and going back selects row 7.
		if (!backbool)
			lvGroup.setSelection(0);
		else if (indexList.size() > 0) {
			lvGroup.setSelection(indexList.get(indexList.size() - 1));
			indexList.remove(indexList.size() - 1);
		}
	}

	class GetAllIDAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The database read runs off the main thread; onPostExecute then runs on the main
			// thread and starts the first top-level load.
			idString = getAllDepId();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			updateWidget(0, currentId, false);
		}
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an intent whose "update" extra is true reloads the top level.
			if (intent.getBooleanExtra("update", false)) {
				updateWidget(0, currentId, false);
			}
		}

	}

}
