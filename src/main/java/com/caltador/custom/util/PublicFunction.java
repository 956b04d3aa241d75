/*
 * Static helpers shared across the app. Many reach system services, resources and storage through
 * the Context stored by MyApplication, so they work only after MyApplication.onCreate has run. The
 * storage helpers all build paths through makeDir, and the Base64 pair encrypt/decrypt is meant to
 * be used together.
 */
package com.caltador.custom.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.caltador.custom.MyApplication;
import com.caltador.custom.R;
import com.bridanix.networker.core.BasicConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 公共方法，上下文为 {@link MyApplication#mContext}
 */
public class PublicFunction {

	/** SPUtils 中部门、人员、关系表的最后更新时间（Long） **/
	public static final String DEPT_TIME = "dept_time";
	public static final String USER_TIME = "user_time";
	public static final String RELATION_TIME = "relation_time";

	/** 组织架构当前显示的是否为顶层部门（打开下级部门后为 false） **/
	public static boolean isRootDep = true;

	/**
	 * 网络状态：没有已连接的网络时为 {@link BasicConfig#NO_NET}(-1)，wifi 为
	 * {@link BasicConfig#WIFI_NET}，其他为 {@link BasicConfig#MOBILE_NET}
	 */
	public static int getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; a network that exists but
		// is not connected also counts as NO_NET.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return BasicConfig.NO_NET;
		}
		// Only TYPE_WIFI counts as wifi; any other connected type, such as Ethernet, is reported
		// as MOBILE_NET.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? BasicConfig.WIFI_NET
				: BasicConfig.MOBILE_NET;
	}

	/**
	 * Uses the application context, so no Activity is needed, but it must run on a thread with a
	 * Looper, normally the main thread.
	 */
	public static void showToast(String msg) {
		Toast.makeText(MyApplication.mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param gravity  Toast 的位置（Gravity 常量）
	 * @param showTime 0 短时间，其他长时间
	 */
	public static void showToast(String msg, int gravity, int showTime) {
		// Any showTime other than 0, negatives included, selects LENGTH_LONG.
		Toast toast = Toast.makeText(MyApplication.mContext, msg,
				showTime == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		// Offsets are zero, so the toast sits right at the gravity edge.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/** 功能开发中的提示 **/
	public static void isDevelopering() {
		showToast("该功能正在开发中，敬请期待");
	}

	public static int dip2px(float dpValue) {
		float scale = MyApplication.mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 10 dp at density 1.33 gives 13.3 + 0.5 =
		// 13.8, then 13.
		return (int) (dpValue * scale + 0.5f);
	}

	/** SD卡根目录，未挂载时为 "" **/
	public static String getSDPath() {
		// Only MEDIA_MOUNTED counts; read-only media also gives "".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	/** 新闻图片的保存目录（末尾无 /） **/
	public static String getNewsPictureSavePath() {
		// Created on demand through makeDir, so callers can write into it directly.
		return makeDir("/UMC/newsPicture");
	}

	/** 附件下载目录（末尾无 /），与网页下载的 UMC/file 相同 **/
	public static String getFileDownLoadPath() {
		return makeDir("/UMC/file");
	}

	/** 头像目录，末尾带 /，后接文件名 **/
	public static String getPersonIconPath() {
		// The trailing slash lets callers append a file name directly.
		return makeDir("/UMC/personIcon") + "/";
	}

	/** SD卡（未挂载时为应用的 files 目录）下的目录，不存在时创建 **/
	private static String makeDir(String dir) {
		String root = getSDPath();
		// Without mounted external storage the same relative path is built under the app's files
		// directory instead, e.g. getFilesDir() + "/UMC/file".
		if ("".equals(root)) {
			root = MyApplication.mContext.getFilesDir().getAbsolutePath();
		}
		File file = new File(root + dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Returned without a trailing slash, even though dir starts with one.
		return file.getAbsolutePath();
	}

	/** 删除目录下的所有文件（含子目录），目录本身保留 **/
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		// listFiles returns null when the path is missing or not a directory, and then nothing is
		// deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Recurses first, because File.delete removes a directory only once it is empty.
			if (file.isDirectory()) {
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * 可逆编码：UTF-8 字节的 Base64（不换行，android.util.Base64.NO_WRAP）。保存的密码、服务端下发的
	 * 手机号都用这一方式，例如 "13800138000" 编码为 "MTM4MDAxMzgwMDA="。null、"" 和 "null" 原样返回。
	 */
	public static String encrypt(String str) {
		if (str == null || "".equals(str) || "null".equals(str)) {
			return str;
		}
		try {
			// NO_WRAP keeps the output on one line with no trailing newline, so it can be stored
			// or compared as a single value.
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			throw new IllegalStateException(e);
		}
	}

	/** {@link #encrypt} 的逆过程；null、"" 和 "null" 原样返回 **/
	public static String decrypt(String str) {
		if (str == null || "".equals(str) || "null".equals(str)) {
			return str;
		}
		try {
			// Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
			// which reaches the caller.
			return new String(Base64.decode(str, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 字符串（UTF-8）的 MD5，小写十六进制 **/
	public static String getMd5Code(String str) {
		return SHA1Utils.digest("MD5", str);
	}

	/** 十六进制字符串转为 UTF-8 文本 **/
	public static String hexStr2Str(String hexStr) throws UnsupportedEncodingException {
		// Two hex digits per byte: "4869" gives 0x48 0x69, i.e. "Hi"; with an odd length the last
		// digit is ignored, and "ff" parses to 255, cast to the byte -1.
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, "UTF-8");
	}

	/** 手机的设备号（IMEI）；无权读取时用 ANDROID_ID **/
	public static String getDeviceID() {
		try {
			TelephonyManager tm = (TelephonyManager) MyApplication.mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may return null, for example without telephony, or throw
			// SecurityException without permission; both cases fall back to ANDROID_ID.
			String id = tm.getDeviceId();
			if (id != null) {
				return id;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return Settings.Secure.getString(MyApplication.mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Throws when the package cannot be found.
	 */
	public static String getVersionName() throws Exception {
		return MyApplication.mContext.getPackageManager()
				.getPackageInfo(MyApplication.mContext.getPackageName(), 0).versionName;
	}

	/** 按头像下载地址加载人员头像 **/
	public static void loadPhoto(String path, ImageView imageView, DisplayImageOptions options) {
		// An empty path passes a null uri, so ImageLoader shows what the options define for an
		// empty uri instead of loading; otherwise the server path is sent as the url query
		// parameter.
		String uri = StringUtils.isNullOrEmpty(path) ? null : UrlHelper.getUrl()
				+ UrlHelper.PHOTO_PATH + "?url=" + path;
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/** 屏幕的宽(x)、高(y)像素 **/
	public static Point getDisplayMetrics() {
		DisplayMetrics dm = MyApplication.mContext.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** 释放 ImageView 中的图片 **/
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		// The view is cleared before recycling so it never draws a recycled bitmap; only
		// BitmapDrawable content is recycled.
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** 系统通知栏消息 **/
	@SuppressWarnings("deprecation")
	public static void notification(String title, String body) {
		NotificationManager nm = (NotificationManager) MyApplication.mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a channel is required; creating the "message" channel again on each
			// call does not add a second channel.
			nm.createNotificationChannel(new NotificationChannel("message", "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(MyApplication.mContext, "message");
		} else {
			builder = new Notification.Builder(MyApplication.mContext);
		}
		// setAutoCancel removes the notification when the user taps it.
		builder.setSmallIcon(R.drawable.icon_default).setContentTitle(title)
				.setContentText(body).setAutoCancel(true);
		// The id is the current time cut to int, so successive notifications get different ids and
		// do not replace each other.
		nm.notify((int) System.currentTimeMillis(), builder.build());
	}

	/** 拨打电话（打开拨号界面） **/
	public static void callPhone(Context context, String number) {
		// ACTION_DIAL only fills the number into the dialer and needs no call permission; the user
		// still presses call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	/** assets 中的图片，没有时为 null **/
	public static Bitmap getFaceFromAssetsFile(String path) {
		try {
			// decodeStream returns null for data that is not an image, so null can also come from
			// a file that exists.
			InputStream is = MyApplication.mContext.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
