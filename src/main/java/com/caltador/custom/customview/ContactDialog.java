/*
 * Shows a contact card as a full-width overlay window added through the WindowManager, fills it
 * from a User, and lets the user drag it vertically while remembering the position. The
 * constructor runs createView, which inflates the layout, reads the status bar height by
 * reflection and prepares layout params whose y comes from saved preferences. showSuspensionFrame
 * adds the view and starts a thread that closes it after 60 seconds; closeSuspensionFrame
 * interrupts that thread and removes the view. The touch listener and updateViewPosition share y,
 * mTouchStartY and sbar to compute the window position.
 */
package com.caltador.custom.customview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltador.custom.MyApplication;
import com.caltador.custom.R;
import com.caltador.custom.bean.User;
import com.caltador.custom.util.CommontSharedPreferences;
import com.caltador.custom.util.PublicFunction;

import java.lang.reflect.Field;

public class ContactDialog {

	View view;
	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	private TextView name, posname;
	private ImageView img;
	/**
	 * Status bar height in pixels, left at 0 if the reflection lookup fails; it is subtracted so a
	 * raw screen Y becomes a window Y.
	 */
	int sbar = 0;
	/**
	 * Y of the finger inside the card at touch-down, so dragging keeps that point under the
	 * finger.
	 */
	private float mTouchStartY;
	private float y;
	private Thread timer; // 60 秒后关掉卡片的线程

	public ContactDialog(Context context) {
		createView(context);
	}

	public void showSuspensionFrame() {
		// All three are set by createView, so this guard only fails if that setup did not
		// complete.
		if (wm != null && view != null && wmParams != null) {
			try {
				// Any exception from addView is logged, and then no close timer is started.
				wm.addView(view, wmParams);
				timer = new Thread(new Runnable() {
					public void run() {
						try {
							// An interrupt during the 60000 ms wait returns without closing, which
							// is how closeSuspensionFrame cancels it.
							Thread.sleep(60000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
						closeSuspensionFrame();
					}
				});
				timer.start();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
		}
	}

	public void closeSuspensionFrame() {
		if (timer != null) {
			timer.interrupt(); // 手动关掉时，上一张卡片的计时不再关下一张
		}
		if (wm != null && view != null) {
			try {
				// removeView throws when the view is not attached, for example on a second close;
				// the exception is caught and logged.
				wm.removeView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void createView(final Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.call_dialog, null);
		name = (TextView) view.findViewById(R.id.tvName);
		posname = (TextView) view.findViewById(R.id.tvCount);
		img = (ImageView) view.findViewById(R.id.ivPhoto);
		try {
			// Looks up the internal status_bar_height resource id by reflection and converts it to
			// pixels; any failure keeps sbar at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = MyApplication.mContext.getResources()
					.getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// A system-level overlay type, so the card is drawn above other windows;
		// FLAG_NOT_FOCUSABLE leaves key input to the window beneath.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;
		wmParams.x = 0;
		// Restores the Y the user last dragged the card to.
		wmParams.y = CommontSharedPreferences.getSuspensionFrameY();
		wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw Y is in screen coordinates, unlike getY, which is relative to the card.
				y = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					updateViewPosition();
					break;
				case MotionEvent.ACTION_UP:
					updateViewPosition();
					// Example: raw Y 500, touch start 40, sbar 50 gives y 410, which is saved and
					// reused the next time a card is created.
					CommontSharedPreferences
							.setSuspensionFrameY((int) (y - mTouchStartY)
									- sbar);
					mTouchStartY = 0;
					break;
				}
				// Every touch event is consumed, so the card never passes touches through.
				return true;
			}
		});
	}

	public void updateContactInfo(User user) {
		if (user != null) {
			name.setText(user.getUser_name());
			String info = "";
			if (user.getDepartmentName() != null
					&& !"".endsWith(user.getDepartmentName())) {
				info += user.getDepartmentName() + " ";
			} else if (user.getDepartmentName() != null
					&& !"".equals(user.getDepartmentName())) {
				info += user.getDepartmentName() + " ";
			}
			// A position stored as the literal text "null" is skipped as well as null or empty
			// values.
			if (user.getPositionName() != null
					&& !"".equals(user.getPositionName())
					&& !"null".equals(user.getPositionName())) {
				info += user.getPositionName() + " ";
			}
			posname.setText(info);
			// The photo is loaded from the assets path photo/<user_id>.jpg.
			img.setBackgroundDrawable(new BitmapDrawable(PublicFunction
					.getFaceFromAssetsFile("photo/" + user.getUser_id()
							+ ".jpg")));
		}
	}

	private void updateViewPosition() {
		// Same formula as the value saved on ACTION_UP.
		wmParams.y = (int) (y - mTouchStartY) - sbar;
		wm.updateViewLayout(view, wmParams);
	}

}
