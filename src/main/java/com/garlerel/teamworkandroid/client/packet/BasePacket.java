/*
 * Base for outgoing packets: getSendByte serialises the subclass to UTF-8 JSON with action and
 * packetID prefixed, startTimer arms a 30-second timeout, and removePacket matches server replies
 * against the shared HuangpuPushService.waitingPacket list. A matched reply cancels the timer and
 * hands the JSON and reply action to callbackObject; a timeout removes the packet from that list
 * and either calls back with an error or resends it, as timeoutErrorHandle decides.
 */
package com.garlerel.teamworkandroid.client.packet;

import com.garlerel.teamworkandroid.client.HuangpuPushService;
import com.garlerel.teamworkandroid.client.JSONHelper;
import com.garlerel.teamworkandroid.client.Logger;
import com.garlerel.teamworkandroid.client.NewConnection;
import com.garlerel.teamworkandroid.client.handler.ActionHandler;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * 类描述：数据包父类
 */
public abstract class BasePacket {
    
    private static final String TAG = BasePacket.class.getSimpleName();

	// 超时时间30秒
	private static int TIMEOUT_VALUE = 30000;

	/**
	 * 行为号
	 */
	public int action;

	/**
	 * 数据包编号
	 */
	public long packetID;

	public ActionHandler callbackObject;

	private Timer timer;

	/**
	 * 
	 * @return 发送给服务器的字节数组
	 */
	public byte[] getSendByte() {
		byte[] bb = null;
		try {
			// On an unsupported encoding the exception is swallowed and null is returned.
			bb = parseJsonString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return bb;
	}

	/**
	 * 解析jsonString
	 * @return
	 */
	protected String parseJsonString() {
		String str = JSONHelper.toJSON(this);
		// Splices the fields in after the opening brace: if toJSON gives {"a":1}, the result is
		// {"action":5,"packetID":7,"a":1}. Output of length 2 or less, such as {}, takes the else
		// branch so no trailing comma is left.
		if (str != null && !"".equals(str.trim()) && str.length() > 2) {
			str = "{\"action\":" + action + ",\"packetID\":" + packetID + ","
					+ str.substring(1);
		} else {
			str = "{\"action\":" + action + ",\"packetID\":" + packetID + "}";
		}
		Logger.i(TAG, "parseJsonString=" + str);
		return str;
	}

	/**
	 * 启动计时器
	 */
	public void startTimer() {
		// Restarting cancels any earlier timer so only one timeout is pending per packet.
		if (null != timer) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (timer != null) timer.cancel(); // 让计时线程结束
				timer = null;
				// 接受返回包错误或无应答。超时错误
				// 从发送队列中删除该数据
				HuangpuPushService.waitingPacket.remove(BasePacket.this);
				if (timeoutErrorHandle()) {
					if (callbackObject != null) {
						callbackObject.callbackThread();
					}
				} else {// 重新发送
					HuangpuPushService.sendMessage(NewConnection.context, BasePacket.this);
				}
			}
		}, TIMEOUT_VALUE);

	}

	// 默认超时错误处理
	public boolean timeoutErrorHandle() {
		boolean timeoutErrorHandleType = true;// true:按正常逻辑处理，callbackObject不为空则调用回调
		if (action == 26 && HuangpuPushService.mConnection != null
				&& NewConnection.context != null && HuangpuPushService.mConnection.getChannelStatus() == NewConnection.CHANNEL_LOGIN) {
			HuangpuPushService.mConnection.channelStatus.set(NewConnection.CHANNEL_ERROR);
			timeoutErrorHandleType = false;
		} else {
			if (callbackObject != null) {
				callbackObject.error = "超时错误 !";
				callbackObject.returnCode = ActionHandler.SEND_FAIL;
			}
		}
		return timeoutErrorHandleType;
	}

	// 处理返回结果
	private void handleResult(JSONObject jo, int returnAction) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (callbackObject != null) {
			if (jo != null) {
				callbackObject.jo = jo;
			}
			callbackObject.action = returnAction;
			callbackObject.callbackThread();
		}
	}

	/**
	 * 从待发队列中删除packetid
	 * 
	 * @param packetID
	 * @param returnAction
	 *            返回码
	 */
	public static void removePacket(long packetID, int returnAction,
			JSONObject jo) {
		if (!HuangpuPushService.waitingPacket.isEmpty()) {
			BasePacket bp = null;
			synchronized (HuangpuPushService.waitingPacket) {
				for (int i = HuangpuPushService.waitingPacket.size() - 1; i > -1; i--) {
					bp = HuangpuPushService.waitingPacket.get(i);
					// A reply's action is the request action plus 1000, e.g. login 5 is answered
					// by 1005. Actions above 7, except 27, must also match packetID; others remove
					// every waiting packet with that action. The loop runs backwards so removals
					// do not skip entries.
					if (bp.action + 1000 == returnAction) { // 对应的回复包
							if (bp.action > 7 && bp.action != 27) {
							// 需匹配数据包编号
							if (bp.packetID == packetID) {
								Logger.i(TAG,
										"删除等待" + packetID);
								HuangpuPushService.waitingPacket.remove(bp);
								bp.handleResult(jo, returnAction);
							}
						} else {
							Logger.i(TAG,
									"删除等待" + packetID + ",action=" + bp.action);
							// 删除指定包
							HuangpuPushService.waitingPacket.remove(bp);
							bp.handleResult(jo, returnAction);
						}
					}
				}
			}
		}
	}
}
