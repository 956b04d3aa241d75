/*
 * Handles a push-message broadcast by logging the sender, title, body and time extras from the
 * intent, then raising a notification that shows only the title and body.
 */
package com.caltador.custom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltador.custom.util.Loger;
import com.caltador.custom.util.PublicFunction;

// 推送消息广播
public class ReceiverPushMessage extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Loger.i("发送人：" + intent.getStringExtra("senderUserID") + "；标题："
		        + intent.getStringExtra("messageTitle") + "；内容："
		        + intent.getStringExtra("messageBody") + "；时间："
		        + intent.getStringExtra("trans_datetime"));
		PublicFunction.notification(intent.getStringExtra("messageTitle"),
		        intent.getStringExtra("messageBody"));
	}

}
