/*
 * Shows one person's contact card and lets the user call, text or save that person to the device
 * contacts. initData reads the User passed in the intent, swaps in the stored copy when the local
 * database has one, and loads that user's relations; initView then builds the photo, department
 * and position lines, the phone rows and a list of work numbers from those relations. Each
 * onResume starts a worker thread that looks the person's number up in the device contacts and
 * posts a message to the handler, which shows the save button only when no match exists. The back
 * button and back key both return searchTxt to the caller with result code 1.
 */
package com.caltador.custom.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.custom.R;
import com.caltador.custom.bean.ContactInfoItem;
import com.caltador.custom.bean.Relation;
import com.caltador.custom.bean.Tb_Attribute;
import com.caltador.custom.bean.User;
import com.caltador.custom.db.SQLiteDBHelper;
import com.caltador.custom.db.SQLiteDBUserInfo;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactInfoActivity extends BaseActivity {
	private ImageButton add_contact;
	/**
	 * Relations of the shown user, loaded in initData; initView reads their phone numbers,
	 * department names and position, so initData must run first.
	 */
	private List<Relation> relationList = new ArrayList<Relation>();
	private List<Tb_Attribute> attributeList = new ArrayList<Tb_Attribute>();
	private TableLayout tablelayout;
	private RelativeLayout moremessage;
	/**
	 * Starts as the intent's "people" extra and is replaced by the database copy when one exists,
	 * so later reads see stored values.
	 */
	private User user;
	private String deptID;
	/**
	 * Built up in initView as one "parent | department" line per relation, joined with newlines.
	 */
	private String departmentName;
	private String zhiji;
	private String searchTxt;
	private boolean isLeader = false;
	private ImageView touxiang;
	private String positionName;

	/**
	 * Created on the activity's thread, so messages posted from the CheckContact worker are
	 * handled where views may be touched: 100 shows the save button, 101 hides it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:
				add_contact.setVisibility(View.VISIBLE);
				break;
			case 101:
				add_contact.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so after returning from the contacts insert screen the save button
		// is checked again.
		initContactBtn();
	}

	private void initData() {
		Intent intent = getIntent();
		user = (User) intent.getSerializableExtra("people");
		deptID = intent.getStringExtra("deptID");
		searchTxt = intent.getStringExtra("searchTxt");
		// The database lookup uses the id from the intent's User, so the extra must be present.
		User dbUser = SQLiteDBUserInfo.getUser(user.getUser_id());
		if (dbUser != null) {
			user = dbUser;
		}
		relationList = SQLiteDBUserInfo.getTb_Relation(
				SQLiteDBHelper.getInstance(), user.getUser_id(), 0);
	}

	private void initView() {
		touxiang = (ImageView) findViewById(R.id.imgIcon);
		if (user != null) {
			String path = SQLiteDBUserInfo.getPhotoPathByDeptid(
					user.getUser_id(), deptID,
					SQLiteDBHelper.getInstance());

			PublicFunction.loadPhoto(path, touxiang,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.icon_default)
							.showImageForEmptyUri(R.drawable.icon_default)
							.showImageOnFail(R.drawable.icon_default)
							.resetViewBeforeLoading(false).cacheInMemory(true)
							.cacheOnDisk(true)
							.displayer(new RoundedBitmapDisplayer(
									PublicFunction.dip2px(90))).build());
		}
		TextView goback_btn = (TextView) findViewById(R.id.tvBack);
		goback_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("searchTxt", searchTxt);
				setResult(1, intent);
				finish();
			}
		});

		add_contact = (ImageButton) findViewById(R.id.add_contact_btn);
		add_contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					toExecuteSaveContact();
				} catch (Exception e) {
					Toast.makeText(ContactInfoActivity.this,
							"抱歉，您的设备不支持此功能",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});

		List<String> telnets = new ArrayList<String>();
		Set<String> telNoSet = new HashSet<String>();
		// Collects numbers from all relations: telno may hold several numbers separated by ";" and
		// goes into a set, so a number repeated across relations shows once; for example "111;222"
		// and "222" give {111, 222}. telnets keeps order, but only its first entry is shown.
		for (int i = 0; i < relationList.size(); i++) {
			if (!judgeStr(relationList.get(i).getTelno())) {
				telNoSet.addAll(Arrays.asList(relationList.get(i).getTelno()
						.split(";")));
			}
			if (!judgeStr(relationList.get(i).getTelnet())) {
				telnets.add(relationList.get(i).getTelnet());
			}
			String parentDeptName = SQLiteDBUserInfo
					.getDeptName(SQLiteDBHelper.getInstance(),
					relationList.get(i).getParentDeptID());
			if (departmentName == null || "".equals(departmentName)) {
				departmentName = parentDeptName + " | "
						+ relationList.get(i).getDepartmentName();
			} else {
				departmentName = departmentName + "\n" + parentDeptName + " | "
						+ relationList.get(i).getDepartmentName();
			}
			// Overwritten each pass, so the last relation's position is the one displayed.
			positionName = relationList.get(i).getPosition_name();
		}
		TextView tvDept = (TextView) findViewById(R.id.tvDept);
		tvDept.setText(StringUtils.isNullOrEmpty(departmentName) ? "暂无部门"
				: departmentName);

		TextView tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvPosition.setText(StringUtils.isNullOrEmpty(positionName) ? "暂无职务"
				: positionName);

		TextView username = (TextView) findViewById(R.id.tvName);
		username.setText(user.getUser_name());

		TextView number = (TextView) findViewById(R.id.tvNumber);
		number.setText("员工号:" + user.getUser_id());

		// ********************************基本信息**************************************
		
		RelativeLayout rlTelNet = (RelativeLayout) findViewById(R.id.rlPhone);
		rlTelNet.setOnClickListener(new BtnListener());
		TextView tvTelNet = (TextView) findViewById(R.id.tvPhone);

		RelativeLayout rlLongPhone = (RelativeLayout) findViewById(R.id.rlLongPhone);
		rlLongPhone.setOnClickListener(new BtnListener());
		TextView tvLongPhone = (TextView) findViewById(R.id.tvLongPhone);

		RelativeLayout rlMsg = (RelativeLayout) findViewById(R.id.rlMsg);
		rlMsg.setOnClickListener(new BtnListener());
		TextView tvMsg = (TextView) findViewById(R.id.tvMsg);

		// A non-empty phone number is shown and dialable unless isLeader matches the fixed id
		// below, in which case it is masked and the row disabled.
		if (StringUtils.isNullOrEmpty(user.getPhone_no())) {
			rlLongPhone.setEnabled(false);
			tvLongPhone.setText("暂无号码");
		} else {
			// 当前用户是否是领导
			if (SQLiteDBUserInfo.isLeader(SQLiteDBHelper.getInstance(), user
					.getUser_id(), "8e7dd33e-3f37-4af1-833a-4e41c1badba9")) {
				tvLongPhone.setText("****");
				rlLongPhone.setEnabled(false);
			} else {
				tvLongPhone.setText(user.getPhone_no());
			}
		}
		// With no relation extension, both the dial row and the SMS row are disabled and show the
		// placeholder; otherwise both show the first extension.
		if (telnets.size() == 0) {
			rlTelNet.setEnabled(false);
			rlMsg.setEnabled(false);
			tvTelNet.setText("暂无号码");
			tvMsg.setText("暂无号码");
		} else {
			tvTelNet.setText(telnets.get(0));
			tvMsg.setText(telnets.get(0));
		}
		// ********************************基本信息**************************************

		// ********************************其他方式**************************************
		RelativeLayout rlFenji = (RelativeLayout) findViewById(R.id.rlFenji);
		rlFenji.setOnClickListener(new BtnListener());
		TextView tvFenji = (TextView) findViewById(R.id.tvFenji);
		tvFenji.setText(user.getQq());
		// The earlier setText is replaced here in both branches.
		if (StringUtils.isNullOrEmpty(user.getQq())) {
			rlFenji.setEnabled(false);
			tvFenji.setText("暂无号码");
		} else {
			tvFenji.setText(user.getQq());
		}
		// ********************************其他方式**************************************
		List<ContactInfoItem> data = new ArrayList<ContactInfoItem>();

		// Titles get a running suffix after the first: three numbers give the base title, then
		// suffix 1, then 2. HashSet order is unspecified, so which number gets which title isn't
		// fixed.
		int i = 0;
		Iterator<String> it = telNoSet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			ContactInfoItem item = new ContactInfoItem("工作号码"
					+ (i == 0 ? "" : i), key);
			data.add(item);
			i++;
		}
		// Keeps at least one row visible, holding the placeholder text instead of a number.
		if (data.size() == 0) {
			ContactInfoItem item = new ContactInfoItem("工作号码", "暂无号码");
			data.add(item);
		}

		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
		for (ContactInfoItem item : data) {
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.contact_user_info, null);
			// The tag carries the number so the shared click handler can read it; placeholder or
			// masked content is never dialled.
			v.setTag(item.getContent());
			TextView title = (TextView) v.findViewById(R.id.tvTitle);
			title.setText(item.getTitle());
			TextView content = (TextView) v.findViewById(R.id.tvWorkNo);
			content.setText(item.getContent());
			infoLayout.addView(v);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = (String) v.getTag();
					if (!phone.contains("暂无号码") && !phone.contains("****")) {
						PublicFunction.callPhone(ContactInfoActivity.this,
								phone);
					}
				}
			});
		}

	}

	/**
	 * Prefers phone_no and falls back to telephone2; when both are empty by judgeStr no thread
	 * starts and the save button keeps its layout visibility.
	 */
	private void initContactBtn() {
		String phone = user.getPhone_no();
		if (judgeStr(phone)) {
			phone = user.getTelephone2();
		}
		if (!judgeStr(phone)) {
			final String phoneNumber = phone;
			// The contacts query runs off the main thread; exceptions from it are only printed,
			// leaving the button as it was.
			new Thread() {
				@Override
				public void run() {
					try {
						CheckContact(phoneNumber);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}.start();
		}

	}

	/**
	 * Treats null, the empty string and the literal text "null" or "NULL" as missing, since stored
	 * fields may hold those words.
	 */
	private boolean judgeStr(String str) {
		if (str == null || "".equals(str) || "null".equals(str)
				|| "NULL".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("searchTxt", searchTxt);
			setResult(1, intent);
			finish();
			break;
		}
		// The result is set and finish called before the default handling still runs.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds the attribute table from the database: existing rows are removed, then one row per
	 * attribute with its name plus ":" and its value after two spaces. An empty or null list hides
	 * both the table and the moremessage layout.
	 */
	public void updateAttribute() {
		attributeList = SQLiteDBUserInfo.getTb_Attribute(SQLiteDBHelper.getInstance(),
				user.getUser_id());
		tablelayout.removeAllViewsInLayout();
		if (attributeList == null || attributeList.size() == 0) {
			tablelayout.setVisibility(View.GONE);
			moremessage.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < attributeList.size(); i++) {
				TableRow tableRow = new TableRow(this);
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 5, 1);
				lp1.setMargins(0, 0, 0, 1);

				TextView textView = new TextView(this);// 属性
				textView.setText(attributeList.get(i).getAttribute_name() + ":");
				textView.setTextColor(0xff686868);
				textView.setTextSize(15);

				TextView textView1 = new TextView(this);// 属性的值
				textView1.setTextColor(0xff686868);
				textView1.setTextSize(15);

				textView.setGravity(Gravity.CENTER);
				textView1.setGravity(Gravity.CENTER_VERTICAL);
				textView1.setText("  " + attributeList.get(i).getValue());
				textView.setPadding(14, 10, 0, 0);
				textView1.setPadding(2, 10, 14, 0);

				tableRow.addView(textView, lp);
				tableRow.addView(textView1, lp1);
				tablelayout.addView(tableRow);
			}
		}

	}

	// 保存到手机通讯录
	private void toExecuteSaveContact() {
		// Opens the system insert-contact screen prefilled with name and up to three numbers; if
		// no activity handles it, the exception reaches the add_contact click handler, which shows
		// a toast.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		// Each setType replaces the previous one, so only this last type is sent.
		intent.setType("vnd.android.cursor.dir/raw_contact");
		intent.putExtra(android.provider.ContactsContract.Intents.Insert.NAME,
				user.getUser_name());

		// ========================电话====================================
		// =====================工作手机===================================
		String phone = user.getPhone_no();
		// The type extras are always put, but each number only when it is non-null and not the
		// text "null"; an empty string still passes.
		intent.putExtra(
				android.provider.ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
				Phone.TYPE_WORK_MOBILE);
		if (phone != null && !phone.equals("null")) {
			intent.putExtra(
					android.provider.ContactsContract.Intents.Insert.TERTIARY_PHONE,
					phone);
		}
		// =====================工作手机===================================
		// ====================移动电话=====================================
		String phone2 = user.getTelephone2();
		intent.putExtra(
				android.provider.ContactsContract.Intents.Insert.PHONE_TYPE,
				Phone.TYPE_MOBILE);
		if (phone2 != null && !phone2.equals("null")) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE,
					phone2);
		}
		// ======================移动电话===================================

		// =====================工作电话===================================
		String phone1 = user.getTelephone1();
		intent.putExtra(
				android.provider.ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
				Phone.TYPE_WORK);
		if (phone1 != null && !phone1.equals("null")) {
			intent.putExtra(
					android.provider.ContactsContract.Intents.Insert.SECONDARY_PHONE,
					phone1);
		}
		// =====================工作电话===================================

		// =======================电话======================================

		startActivity(intent);
	}

	// 根据电话块状查询当前电话是否已添加快速联系人
	private void CheckContact(String phoneNumber) {
		boolean have = false;

		// The phone filter URI matches stored numbers against the given one; any returned row
		// counts as already saved.
		Uri uri = Uri
				.parse("content://com.android.contacts/data/phones/filter/"
						+ phoneNumber);
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { Phone.DISPLAY_NAME },
				null, null, null);
		if (cursor.moveToFirst()) {
			have = true;
		}
		cursor.close();
		// 101 hides the save button when a match exists, 100 shows it otherwise; the message goes
		// to the handler on the activity's thread.
		Message msg = handler.obtainMessage();
		if (!have) {
			msg.what = 100;

		} else {
			msg.what = 101;
		}
		msg.sendToTarget();
	}

	/**
	 * Shared by the dial, SMS and rlFenji rows. Cases without a break fall through on failure: if
	 * SMS can't start, the extension is dialled; if that fails, phone_no is dialled; only this
	 * last step shows a toast.
	 */
	class BtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlMsg:
				try {
					System.out.println("senmsm");
					// The number shown in the row: the first extension.
					Uri uri1 = Uri.parse("smsto:"
							+ ((TextView) findViewById(R.id.tvMsg)).getText());
					Intent intentMSM = new Intent(Intent.ACTION_SENDTO, uri1);
					startActivity(intentMSM);
					// Returning here stops the fall-through once the SMS screen has started.
					return;
				} catch (Exception e) {

				}
				// 失败时改为拨号
			case R.id.rlPhone:
				try {
					System.out.println("callphone");
					Uri uri2 = Uri.parse("tel:"
							+ ((TextView) findViewById(R.id.tvPhone)).getText());
					Intent intentPhone = new Intent(Intent.ACTION_DIAL, uri2);
					startActivity(intentPhone);
					return;
				} catch (Exception e) {

				}
				// 失败时改拨手机号
			case R.id.rlLongPhone:
				try {
					// Uses the stored phone_no directly rather than the row text, which may read
					// "****".
					Uri uri2 = Uri.parse("tel:" + user.getPhone_no());
					Intent intentPhone = new Intent(Intent.ACTION_DIAL, uri2);
					startActivity(intentPhone);
				} catch (Exception e) {
					Toast.makeText(ContactInfoActivity.this, "抱歉，您的设备不支持此功能", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rlFenji:
				try {
					System.out.println("calltel");
					// Dials the value from getQq, which is also the text shown in the rlFenji row.
					Uri uri4 = Uri.parse("tel:" + user.getQq());
					Intent intentTel = new Intent(Intent.ACTION_DIAL, uri4);
					startActivity(intentTel);
				} catch (Exception e) {
					Toast.makeText(ContactInfoActivity.this, "抱歉，您的设备不支持此功能", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	}
}
