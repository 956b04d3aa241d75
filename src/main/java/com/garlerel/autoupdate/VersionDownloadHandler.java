/*
 * Turns messages from a version check and a download thread into update UI on the thread that owns
 * this handler. A HAS_NEWVERSION message shows a prompt dialog. Its confirm button, or a
 * NOT_INSTALLED message directly, calls startDownload, which starts a DownloadFile thread that
 * posts back to this same handler. The thread's INCREASE_PROGRESS, FINISHED_PROGRESS or
 * DOWNLODAD_FAIL messages drive the shared progress dialog. On finish, the APK is handed to the
 * package installer. urlDownload must be set by the message case before startDownload runs.
 */
package com.garlerel.autoupdate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class VersionDownloadHandler extends Handler {

	/**
	 * Static and rewritten by every HAS_NEWVERSION message; the cancel button's listener reads it
	 * when clicked, not when the dialog was built.
	 */
	public static boolean mustUpdate = false;
	// 没有安装
	public static final int NOT_INSTALLED = 100;
	// 有新版本
	public static final int HAS_NEWVERSION = 200;
	// 下载失败
	public static final int DOWNLODAD_FAIL = 300;
	// 进度
	public static final int INCREASE_PROGRESS = 400;
	// 下载进度条100%
	public static final int FINISHED_PROGRESS = 500;
	// 已经是最新版本
	public static final int IS_NEWVERSION = 600;
	/**
	 * Created on the first download and reused afterwards; the progress, fail and finish cases
	 * check for null because they can arrive before any download started.
	 */
	private ProgressDialog versionPd;

	private String urlDownload;
	private Context context;
	// 下载线程
	private DownloadFile downloadthread;

	/**
	 * Uses the no-argument Handler constructor, so it binds to the Looper of the constructing
	 * thread; that thread must be able to show dialogs.
	 */
	protected VersionDownloadHandler(Context context) {
		this.context = context;
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {

		if (versionPd == null) {
			versionPd = new ProgressDialog(context);
		}

		// Cancelling the dialog, by the user or by cancel() in FINISHED_PROGRESS, interrupts the
		// current download thread.
		versionPd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (downloadthread != null) {
					downloadthread.interrupt();
				}

			}
		});

		versionPd.setTitle("升级安装");
		versionPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		versionPd.setMessage("下载中...");
		versionPd.setProgress(0);// 进度为0

		versionPd.show();
		// Interrupts any earlier download before replacing the reference, so only the newest
		// thread is reachable for later interrupts.
		if (downloadthread != null) {
			downloadthread.interrupt();
		}
		downloadthread = new DownloadFile(context, urlDownload, this);
		downloadthread.start();
	}

	/**
	 * 打开安装文件
	 */
	private void openFile(File file) {
		Intent intent = new Intent();
		// NEW_TASK is required because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type lets the system package installer open the downloaded
		// file.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	@SuppressLint("InflateParams")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 没安装过
		case NOT_INSTALLED:
			urlDownload = (String) msg.obj;
			startDownload();
			break;
		// 已安装 需要升级
		case HAS_NEWVERSION:

			// Expected layout: [0] version text, [1] download URL, [2] description, [3] "true"
			// (any case) for a forced update; any other length shows nothing.
			String[] tmp = (String[]) msg.obj;
			if (tmp != null) {
				if (tmp.length == 4) {
					urlDownload = tmp[1];

					String tip = "";
					if ("true".equalsIgnoreCase(tmp[3])) {
						tip = "检测到最新" + tmp[0] + "版，升级之后可以使用以下功能：(必须更新)";
						mustUpdate = true;
					} else {
						tip = "检测到最新" + tmp[0] + "版，升级之后可以使用以下功能：";
						mustUpdate = false;
					}

					LayoutInflater factory = LayoutInflater.from(context);
					final View view = factory.inflate(R.layout.updateversion,
							null);

					final Dialog querenDialog = new Dialog(context,
							R.style.MyDialog);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView content = (TextView) view
							.findViewById(R.id.content);
					title.setText(tip);
					// Turns literal backslash-n pairs in the description into real line breaks.
					String updateContent = tmp[2].replace("\\n", "\n");
					content.setText(updateContent);

					Button suerBtn = (Button) view.findViewById(R.id.sureBtn);
					suerBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startDownload();
							setCheckTime(System.currentTimeMillis(), context);
							querenDialog.dismiss();
						}
					});

					Button cancelBtn = (Button) view
							.findViewById(R.id.cancelBtn);
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!mustUpdate)
								querenDialog.dismiss();
						}
					});

					querenDialog.setContentView(view, new ViewGroup.LayoutParams(
							dip2px(320), ViewGroup.LayoutParams.WRAP_CONTENT));
					querenDialog.setCanceledOnTouchOutside(true);

					if (mustUpdate) {
						querenDialog.setCanceledOnTouchOutside(false);
						querenDialog.setCancelable(false);
						cancelBtn.setVisibility(View.GONE);

						// A forced prompt stores 0 as the check time instead of the current time.
						setCheckTime(0, context);
					}

					querenDialog.show();
				}

			}
			break;
		// 下载失败
		case DOWNLODAD_FAIL:
			if (versionPd != null) {
				versionPd.dismiss();
			}
			Toast.makeText(context, "由于网络错误，软件更新失败", Toast.LENGTH_SHORT).show();
			break;
		// 进度
		case INCREASE_PROGRESS:
			if (versionPd != null) {
				// arg1 goes straight into a dialog with the default maximum of 100, so senders
				// must report a percentage.
				versionPd.setProgress(msg.arg1);
			}
			break;
		// 完成
		case FINISHED_PROGRESS:
			if (versionPd != null) {
				versionPd.setProgress(100);
				// cancel() also fires the cancel listener above, so the finished thread receives
				// an interrupt.
				versionPd.cancel();
			}
			String filePath = (String) msg.obj;
			openFile(new File(filePath));
			break;
		// 最新版本
		case IS_NEWVERSION:
			Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			break;

		}
	}

	/**
	 * Writes synchronously with commit() into the private "YUEXUN_CHECK_VERSION" preferences under
	 * "versionCheckTime".
	 */
	public static void setCheckTime(long time, Context context) {
		SharedPreferences prefer = context.getSharedPreferences(
				"YUEXUN_CHECK_VERSION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putLong("versionCheckTime", time);
		editor.commit();
	}

	private int dip2px(int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 320 dp at density 1.5 gives 480.5, which becomes
		// 480.
		return (int) (dpValue * scale + 0.5f);
	}

}
