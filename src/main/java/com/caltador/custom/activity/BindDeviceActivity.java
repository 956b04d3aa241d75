/*
 * Binds the device to a user: the screen checks the employee number and an 11-character phone
 * number, requests a verification code, then submits that code with the device ID. All results
 * arrive on one Handler: 2006 ends a code request and may start a 90-second countdown driven by
 * run on a background thread, 100 is one countdown tick, and 2007 ends a bind attempt. A
 * successful bind stores login data in JumpToMainThread and opens MainActicity. Buttons are locked
 * while a request is pending and unlocked on failure.
 */
package com.caltador.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltador.custom.PublicHttpPost;
import com.caltador.custom.R;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.PublicFunction;
import com.sangfor.ssl.SangforAuth;

public class BindDeviceActivity extends BaseActivity implements Runnable{
	private Button bindBtn;
	private Button getcodeBtn;
	private TextView backBtn;
	private EditText useridEt;
	private EditText codeEt;
	private EditText phonenoEt;
	/**
	 * Kept so the success message masks the number the code was requested for, even if the field
	 * has changed since.
	 */
	private String codePhone; // 验证码发往的号码
	private TextView errorTxt;
	private RelativeLayout processbar;
	private String userid;
	private String strPwd;
	private Context context;
	/**
	 * Created on the main thread, so ticks posted from the countdown thread are handled there and
	 * may touch views; for 2006 and 2007, arg1 of 1 is handled as success and -1 as failure with
	 * the error text in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:
				// Trace: after a code is sent time is 90, so the first tick shows 90s and leaves
				// 89; after ninety ticks time is 0, and the next tick takes the else branch,
				// restores the button and clears isRunning, which ends the loop in run.
				if (time > 0) {
					getcodeBtn.setBackgroundResource(R.color.forget_pwd);
					getcodeBtn.setText(msg.arg1 + "s后重新获取");
					getcodeBtn.setClickable(false);
					time--;
				} else {
					getcodeBtn.setBackgroundResource(R.drawable.face_back_selector);
					errorTxt.setText("");
					isRunning = false;
					getcodeBtn.setText("获取验证码");
					getcodeBtn.setClickable(true);
				}
				break;
			case 2007:
				switch (msg.arg1) {
				case 1:
                    // Login data is written off the main thread before the next screen opens.
                    new JumpToMainThread().execute();
					break;
				case -1:
					if (processbar.getVisibility() == View.VISIBLE) {
						processbar.setVisibility(View.GONE);
					}
					errorTxt.setVisibility(View.VISIBLE);
					errorTxt.setText((String) msg.obj);
					bindBtn.setClickable(true);

					break;
				}

				break;
			case 2006:
				// The overlay is hidden for both outcomes before the result is inspected.
				processbar.setVisibility(View.GONE);
				switch (msg.arg1) {
				case 1:
					errorTxt.setVisibility(View.VISIBLE);
					String message = "验证码已发送至" + ChangePhone(codePhone);
					errorTxt.setText(message);
					codeEt.requestFocus();
					Toast.makeText(BindDeviceActivity.this, message,
							Toast.LENGTH_SHORT).show();
					// Restarts the countdown; run keeps posting ticks while isRunning stays true.
					time = 90;
					isRunning = true;
					new Thread(BindDeviceActivity.this).start();
					break;
				case -1:
					bindBtn.setClickable(true);
					errorTxt.setText((String) msg.obj);
					errorTxt.setVisibility(View.VISIBLE);
					getcodeBtn.setBackgroundResource(R.drawable.face_back_selector);
					getcodeBtn.setClickable(true);
					// Zeroing time makes any tick still arriving take the reset branch.
					time = 0;
					break;
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Seconds left before the code button unlocks; changed by the handler on the main thread and
	 * read by the countdown thread.
	 */
	private int time = 90;
	private boolean isRunning = false;
    /**
     * Writes login data only when not already logged in; both user ID and username get userid, and
     * the password comes from the launching intent.
     */
    private final class JumpToMainThread extends AsyncTask<Void, Void, Void>{
        
		@Override
		protected Void doInBackground(Void... params) {
			boolean islogin = CommontSharedPreferences.getLoginStatus();
			if(!islogin){
				CommontSharedPreferences.setLoginStatus(true);
				CommontSharedPreferences.setUserID(userid);
				CommontSharedPreferences.setUsername(userid);
				CommontSharedPreferences.setPassword(strPwd);
			}
			return null;
		}
    
		/**
		 * Runs on the main thread after the writes finish, so MainActicity starts with the stored
		 * values in place; finish then removes this screen.
		 */
		protected void onPostExecute (Void result) {
			Intent intent = new Intent(BindDeviceActivity.this,MainActicity.class);
			startActivity(intent);
			finish();
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binddevice);
		context = this.getApplicationContext();
		processbar = (RelativeLayout) this
				.findViewById(R.id.bind_processbar);
		// Setting a click listener makes the overlay clickable, so while visible it absorbs taps
		// meant for the buttons beneath it.
		processbar.setOnClickListener(null);
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		strPwd = intent.getStringExtra("pwd");
		// Only an empty string stops setup here, leaving the buttons without listeners.
		if("".equals(userid) || "".equals(strPwd))
			return;
		
		BtnOnclickListener btnOnclickListener = new BtnOnclickListener();
		bindBtn=(Button)this.findViewById(R.id.bindBtn);
		bindBtn.setOnClickListener(btnOnclickListener);
		getcodeBtn=(Button)this.findViewById(R.id.getcodeBtn);
		getcodeBtn.setOnClickListener(btnOnclickListener);
		backBtn=(TextView)this.findViewById(R.id.tvBack);
		backBtn.setOnClickListener(btnOnclickListener);
		
		codeEt=(EditText)this.findViewById(R.id.codeEt);
		codeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The bind button is enabled only while the code field has text; the click handler
				// still runs its full checks.
				if (codeEt.getText().toString()
						.length() > 0) {
					bindBtn.setEnabled(true);
					bindBtn.setBackgroundResource(R.drawable.face_back_selector);
				} else {
					bindBtn.setEnabled(false);
					bindBtn.setBackgroundResource(R.color.forget_pwd);
				}
				
			}
		});
		useridEt=(EditText)this.findViewById(R.id.useridEt);
		phonenoEt = (EditText) this.findViewById(R.id.phonenoEt);
		errorTxt = (TextView) this
				.findViewById(R.id.errorTxt);
		useridEt.setText(""+userid);
	}
	
	/**
	 * Accepts any string of exactly 11 characters; no digit check is made.
	 */
	private boolean isMobileNum(String mobiles) {

		if (mobiles.length() == 11) {
			return true;
		}
		return false;
	}
	
    /**
     * Needs at least 11 characters, which isMobileNum ensures before getCode records the number;
     * 12345678901 becomes 123****8901.
     */
    private String ChangePhone(String phone) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(phone.substring(0, 3));
        buffer.append("****");
        buffer.append(phone.substring(7, 11));
        return buffer.toString();
    }

	@Override
	public void run() {
		try {
			// Each pass posts the current time as arg1 and sleeps a second; the handler, not this
			// loop, lowers time and clears isRunning to stop it.
			while (time >= 0 && isRunning) {
				Message msg = handler.obtainMessage();
				msg.arg1 = time;
				msg.what = 100;
				msg.sendToTarget();
				Thread.sleep(1000);

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

    private void getCode(String phoneno){
    	codePhone = phoneno;
    	// Sends the userid field, which holds the intent value until a bind click copies the text
    	// field into it, not the field's current text.
    	PublicHttpPost.getCode(context, handler, userid, phoneno);
    }
    
    private void binddevice(String valicode, String imei){
    	PublicHttpPost.bindDevice(context, handler, valicode, imei);
    }
    
	class BtnOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.getcodeBtn:
			{
                if ("".equals(useridEt.getText().toString())) {
                    errorTxt.setText("员工号不能为空");
                    Toast.makeText(BindDeviceActivity.this, "员工号不能为空",
                            Toast.LENGTH_SHORT).show();
                    errorTxt.setVisibility(View.VISIBLE);
                } else if ("".equals(phonenoEt.getText().toString())) {
                    errorTxt.setText("手机号码不能为空");
                    Toast.makeText(BindDeviceActivity.this, "手机号码不能为空",
                            Toast.LENGTH_SHORT).show();
                    errorTxt.setVisibility(View.VISIBLE);
                } else if (!isMobileNum(phonenoEt.getText().toString())) {
                    errorTxt.setText("请输入正确的手机号");
                    Toast.makeText(BindDeviceActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    errorTxt.setVisibility(View.VISIBLE);
                } else {
                	// Locks the button at once and shows the overlay; the 2006 reply hides the
                	// overlay and either starts the countdown or unlocks the button.
                	processbar.setVisibility(View.VISIBLE);
                    getCode(phonenoEt.getText().toString());
                    getcodeBtn.setBackgroundResource(R.color.forget_pwd);
                    getcodeBtn.setClickable(false);
                }
				
			}
				break;
			case R.id.bindBtn:{
				// Copied before validation, so JumpToMainThread later stores the number as typed
				// at the last bind attempt.
				userid=useridEt.getText().toString();
				errorTxt.setVisibility(View.GONE);
				if ("".equals(useridEt.getText().toString())) {
					errorTxt.setText("员工号不能为空");
					Toast.makeText(BindDeviceActivity.this, "员工号不能为空", Toast.LENGTH_SHORT).show();
					errorTxt.setVisibility(View.VISIBLE);
				} else if ("".equals(phonenoEt.getText().toString())) {
					errorTxt.setText("手机号码不能为空");
					Toast.makeText(BindDeviceActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					errorTxt.setVisibility(View.VISIBLE);
				} else if (!isMobileNum(phonenoEt.getText().toString())) {
					errorTxt.setText("请输入正确的手机号");
					Toast.makeText(BindDeviceActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					errorTxt.setVisibility(View.VISIBLE);
				} else if ("".equals(codeEt.getText().toString())) {
					errorTxt.setText("验证码不能为空");
					Toast.makeText(BindDeviceActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					errorTxt.setVisibility(View.VISIBLE);
				} else {
					// Only clickability is cleared here; a 2007 failure restores it.
					bindBtn.setClickable(false);
					processbar.setVisibility(View.VISIBLE);
					binddevice(codeEt.getText().toString(), PublicFunction.getDeviceID());
				}
			}
				break;
			case R.id.tvBack:
			{
				// Logs out of the VPN session through SangforAuth before closing the screen.
				SangforAuth.getInstance().vpnLogout();
				BindDeviceActivity.this.finish();
			}
				break;

			default:
				break;
			}

		}

	}
}
