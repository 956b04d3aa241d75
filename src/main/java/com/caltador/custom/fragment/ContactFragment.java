/*
 * Shows the contact list with a search box, pull-to-refresh and an A to Z side bar that jumps the
 * list to a letter. Contacts are read from the local database on worker threads and posted to the
 * fragment's handler, which creates or refills the ContactAdapter on the main thread. Server
 * refreshes go through PublicHttpPost with the same handler, and a GetUserData.action reply starts
 * a new local load. The list's scroll listener and the side bar's touch listener share lastSelect
 * and locakScroll, so dragging the bar moves the list without the list's own scroll events moving
 * the highlight back. updateWidget relies on the views that onCreateView creates, so it must run
 * after it.
 */
package com.caltador.custom.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.custom.MyApplication;
import com.caltador.custom.PublicHttpPost;
import com.caltador.custom.R;
import com.caltador.custom.activity.ContactInfoActivity;
import com.caltador.custom.adapter.ContactAdapter;
import com.caltador.custom.bean.User;
import com.caltador.custom.db.SQLiteDBContact;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.servlet.GetUserData;
import com.caltador.custom.util.ImageLoader;
import com.caltador.custom.util.LogUtil;

import java.util.ArrayList;

/**
 * 联系人界面
 * 
 * @ClassName: ContactFragment
 * 
 */
public class ContactFragment extends Fragment {

	private static final String TAG = "ContactFragment";
	private static final int LOADDATA = 10000; // 初始化加载
	/**
	 * Used for every local load, the first page as well as later ones; the handler treats both the
	 * same way by creating or refilling the adapter.
	 */
	private static final int LOADMOREDATA = 20000; // 加载更多

	/**
	 * Set to the first character of the contact at the top of the list, both when scrolling stops
	 * and when a side bar letter is picked.
	 */
	private TextView tvHead; // 联系人首字显示
	private SwipeRefreshLayout refreshLayout;
    private LinearLayout searchLayout;
	private EditText etSearch;
	private ImageButton btnSearchClear;
	private ViewStub viewStub;
	private LayoutInflater mInflater;
	private ListView lv; 
	private ListView capitalListView;// 右侧字母列表
	/**
	 * Large letter shown over the list while the side bar is dragged, hidden one second after the
	 * last letter change by message 100, or at once when the touch ends.
	 */
	private View tvToast; // 字母提示
	private ArrayAdapter<String> capitalAdapter;// 字母列表适配器
	// 右侧边栏字母数组
	private String[] py = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };
	// 边栏字母高度
	private int height;
	// 上一次点击的位置
	private int lastSelect = 0;
	// 触摸边栏时锁定列表滚动联动
	private boolean locakScroll = false;
	// 通讯录总数
	private int contactNum;

	/**
	 * Null until the first LOADMOREDATA message arrives, then reused through setData.
	 */
	private ContactAdapter cAdapter;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "start");
		context = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.contact, container, false);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewStub = (ViewStub) view.findViewById(R.id.toast_layout);
		// The stub is inflated at once and replaced by its layout; the returned view stays hidden
		// until the side bar is touched.
		tvToast = viewStub.inflate();
		tvToast.setVisibility(View.GONE);
		
		searchLayout = (LinearLayout)view.findViewById(R.id.searchLayout);
		etSearch = (EditText) view.findViewById(R.id.etSearch2);
		btnSearchClear = (ImageButton)view.findViewById(R.id.btnSearchClear);
		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			
			// Records which of the two messages was sent last, so 10001 goes out once when the
			// text becomes non-empty and 10002 once when it is emptied, not on every keystroke.
			boolean hasPadding = true;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					if (s.toString().length() > 0) {
						btnSearchClear.setVisibility(View.VISIBLE);
						if (hasPadding) {
							Message msg = new Message();
							msg.what = 10001;
							handler.sendMessage(msg);
							hasPadding = false;
						}
					} else {
						btnSearchClear.setVisibility(View.INVISIBLE);
						if (!hasPadding) {
							Message msg = new Message();
							msg.what = 10002;
							handler.sendMessage(msg);
							hasPadding = true;
						}
					}
					if (cAdapter != null) {
						// Runs on every change with the full text, including the empty string
						// after clearing, so the adapter also receives the cleared query.
						cAdapter.getMyFilter(s.toString());
					}
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the box itself rather than s; the result panel is shown exactly while the
				// box holds text.
				if (etSearch.getText().toString().length() > 0) {
					searchLayout.setVisibility(View.VISIBLE);
				} else {
					searchLayout.setVisibility(View.GONE);
				}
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
						updateAllMember();
						updateDeptData();
						// No handler case matches 999, so two seconds later it only reaches the
						// handler's common tail, which stops the spinner if no server reply has
						// already done so.
						handler.sendEmptyMessageDelayed(999,
								2000);
		
					}
				});

		tvHead = (TextView) view.findViewById(R.id.tvHead);
		lv = (ListView) view.findViewById(R.id.lvContact);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				User user = (User) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, ContactInfoActivity.class);
                intent.putExtra("people", user);
                intent.putExtra("deptID", user.getDepartment_id());
                // The search text travels to the detail screen, and it comes back through
                // onActivityResult when that screen finishes with result code 1.
                intent.putExtra("searchTxt", etSearch.getText().toString());
                startActivityForResult(intent, 1);
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Position handled by the last onScroll call, so repeated callbacks for the same
			// position return early.
			int current = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 滑动状态
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滑动停止状态
					// Scrolling has settled, so list movement may drive the side bar again after a
					// drag on the bar set the lock.
					locakScroll = false;
					int position = lv.getFirstVisiblePosition();
					User user = (User) cAdapter.getItem(position);
					tvHead.setText(user.getFirstChar());
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触屏滚动状态
					break;
				}
			}

			int firstName;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (locakScroll) {
					return;
				}
				int firstPosition;
				// When the last item is visible, the last visible position is used instead, so
				// letters with too few entries to reach the top can still be highlighted; for
				// example, with 30 items, first visible 22 and 8 visible, 22 + 8 = 30, so position
				// 29 is used.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					firstPosition = lv.getLastVisiblePosition();
				} else {
					firstPosition = lv.getFirstVisiblePosition();
				}
				if (firstPosition == current) {
					return;
				}
				current = firstPosition;
				if (firstPosition < 0) {
					return;
				}
				if (cAdapter.getItem(firstPosition) == null) {
					return;
				}
				if ("".equals(((User) cAdapter.getItem(firstPosition))
						.getSortkey())) {
					return;
				}
				firstName = ((User) cAdapter.getItem(firstPosition))
						.getSortkey().charAt(0);
				// The first sort key character is compared as a char code, and only A to Z (65 to
				// 90) moves the highlight; for example, key "Li" gives 'L' = 76, so lastSelect
				// becomes 11.
				if (lastSelect + 65 != firstName && firstName >= 65
						&& firstName <= 90) {
					TextView tvLast = (TextView) capitalListView
							.getChildAt(lastSelect);

					if (tvLast != null) {
						tvLast.setBackgroundResource(0);
					}
					lastSelect = firstName - 65;
					TextView tv = (TextView) capitalListView
							.getChildAt(lastSelect);
					if (tv != null) {
						tv.setBackgroundResource(R.color.zimutiao);
					}

				}
			}
		});
		capitalListView = (ListView) view.findViewById(R.id.lvScroll);
		capitalListView.setOnTouchListener(pinyinclick);
		LogUtil.i(TAG, "end");
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the detail screen; setting the returned text fires the text watcher, which
		// reapplies the filter.
		if (requestCode == 1 && resultCode == 1) {
			String str = data.getStringExtra("searchTxt");
			if (str != null) {
				etSearch.setText(str);
			}
		}
	}

	/**
	 * Creates the side bar adapter but does not attach it; the pre-draw listener attaches it once
	 * the bar has a measured height, because each row's height is derived from that height.
	 */
	private void initcapitalListView() {

		// 异步初始化边栏高度
		ViewTreeObserver vto = capitalListView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (height == 0) {
					// Each of the 26 rows gets an equal share; for example, a bar measured at 780
					// px gives rows 30 px tall.
					height = capitalListView.getMeasuredHeight() / 26;
					// 边栏高度中拿不到高度的重新设置边栏
					capitalListView.setAdapter(capitalAdapter);
				}
				// Returning true lets the frame draw; the listener stays registered but only acts
				// while height is 0.
				return true;
			}
		});
		// 初始化边栏
		capitalAdapter = new ArrayAdapter<String>(context, android.R.layout.test_list_item, py) {

			private void resetTextView(Holder holder) {
				holder.textView.setText(null);
			}

			@Override
			public synchronized View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.scroll_list_item, parent, false);
					holder = new Holder();
					// 设置边栏高度
					android.view.ViewGroup.LayoutParams params = convertView
							.getLayoutParams();
					// With a fixed row height the 26 rows fill the bar, and pointToPosition can
					// then map a touch y to a letter.
					params.height = height;
					convertView.setLayoutParams(params);
					holder.textView = (TextView) convertView
							.findViewById(android.R.id.text1);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				resetTextView(holder);

				// Rebound rows take their background from lastSelect, so the current letter stays
				// highlighted after the bar is redrawn.
				if (lastSelect == position) {
					holder.textView.setBackgroundResource(R.color.zimutiao);
				} else {
					holder.textView.setBackgroundResource(0);
				}
				holder.textView.setText(py[position]);
				return convertView;
			}

			class Holder {
				TextView textView;
			}
		};

	}

	// 右侧边栏点击事件处理类
	View.OnTouchListener pinyinclick = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:// 如果滑动到边栏
				// Set on down and on every move so onScroll ignores the list movement caused by
				// setSelection below; only the list reaching the idle scroll state clears it.
				locakScroll = true;

				capitalListView.setBackgroundColor(0x10787878);
				// Locked while dragging; stop() unlocks on ACTION_UP or ACTION_CANCEL.
				ImageLoader.getInstance().lock();

				int y = (int) event.getY();
				// pointToPosition returns -1 when y falls on no row, for example when the finger
				// is dragged past either end of the bar.
				int position = capitalListView.pointToPosition(0, y);
				// 发生移动和开始位置不一样
				if (position != -1 && position != lastSelect) {
					if (lastSelect >= 0
							&& lastSelect < capitalListView.getChildCount()) {
						// 需要重置背景色
						TextView lastView = (TextView) capitalListView
								.getChildAt(lastSelect);
						lastView.setBackgroundResource(0);
					}

					lastSelect = position;
					TextView view = (TextView) capitalListView
							.getChildAt(position);

					if (view != null) {
						view.setBackgroundResource(R.color.zimutiao);
						((TextView) tvToast.findViewById(R.id.tv_msg))
								.setText(view.getText());// 设置提示字符
						tvToast.setVisibility(View.VISIBLE);

						// Any pending hide is dropped first, so the letter hides one second after
						// the last change rather than the first.
						handler.removeMessages(100);
						Message msg = handler.obtainMessage();
						msg.what = 100;
						handler.sendMessageDelayed(msg, 1000);

						lastSelect = position;
						// Rows 0 to 25 map to char codes 65 to 90; for example, row 3 gives 68
						// ('D'), and a non-negative result from getSortKeyPosition is the list
						// position to jump to.
						int id = 65 + position; // 'A' 为65

						if (id >= 65 && id <= 90 && cAdapter != null) {
							position = cAdapter.getSortKeyPosition(id);
							if (position >= 0) {
								lv.setSelection(position);

								User user = (User) cAdapter.getItem(position);
								tvHead.setText(user.getFirstChar());
							}

						}
					}
				}
				break;
			case MotionEvent.ACTION_UP: // 滑动到边栏外
			case MotionEvent.ACTION_CANCEL: // 手势被系统或上层收走
				// Undoes the visual state from the move branch and releases the ImageLoader lock;
				// locakScroll stays set until the list reports idle.
				stop();
			}
			// Every event is consumed, so the side bar list never scrolls or handles clicks on its
			// own.
			return true;
		}

		public void stop() {
			ImageLoader.getInstance().unlock();
			capitalListView.setBackgroundColor(Color.TRANSPARENT);
			tvToast.setVisibility(View.GONE);
		}
	};

	private void loadMore() {
		new Thread() {
			public void run() {
				// 查询联系人信息
				contactNum = SQLiteDBContact.getContactsNum();
				ArrayList<User> mGroups = SQLiteDBContact.getContactsByLimit(
						SQLiteDBHelper.getInstance(), contactNum - 10, 10);
				Message msg = handler.obtainMessage();
				msg.obj = mGroups;
				msg.what = LOADMOREDATA;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * Built on the thread that creates the fragment, so handleMessage runs there, while worker
	 * threads and server requests only post to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<User> mGroups;
			switch (msg.what) {
			case GetUserData.action:
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				// A server reply for user data triggers a fresh read from the local database.
				startLoadData();
				break;
			case LOADMOREDATA:
				// 加载更多
				mGroups = (ArrayList<User>) msg.obj;
				if (cAdapter == null) {
					cAdapter = new ContactAdapter(MyApplication.mContext, mGroups);
					lv.setAdapter(cAdapter);
				} else {
					cAdapter.setData(mGroups);
				}

				break;
			case 100: // 字母提示显示 1 秒后隐藏
				tvToast.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Whatever the message code, handling ends by stopping the refresh animation.
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
		}
	};

	/**
	 * 更新控件数据
	 */
	public void updateWidget() {
		if (capitalAdapter == null) {
			// The side bar adapter is built on the first call only.
			initcapitalListView();
		}
		startLoadData();
		if (!"".equals(etSearch.getText().toString())) {
			// Assigning the same non-empty text again fires the text watcher, so the current
			// filter is applied again.
			etSearch.setText(etSearch.getText().toString());
		}
	}

	private void startLoadData() {

		new Thread() {
			public void run() {
				// 查询联系人信息
				ArrayList<User> mGroups = SQLiteDBContact.getContactsByLimit(
						SQLiteDBHelper.getInstance(), 10, 0);
				Message msg = handler.obtainMessage();
				msg.what = LOADMOREDATA;
				msg.obj = mGroups;
				msg.sendToTarget();
			}
		}.start();

	}

	public void updateDeptData() {
		// Both requests reply to this fragment's handler.
		PublicHttpPost.getDepartmentData(context, handler);
		// 获取部门与成员关系请求
		PublicHttpPost.getRelation(context, handler);
	}

	public void updateAllMember() {
		PublicHttpPost.getContactsData(context, handler);
	} 

	/**
	 * 滑到顶部
	 * 
	 * @param v
	 */
	@SuppressLint("NewApi")
	public void toTheTop(View v) {
		if (lv != null) {
			// A zero-distance smooth scroll stops any running fling, so the following
			// setSelection(0) is not overridden by it.
			lv.smoothScrollBy(0, 0);
			lv.setSelection(0);
		}
	}
}
