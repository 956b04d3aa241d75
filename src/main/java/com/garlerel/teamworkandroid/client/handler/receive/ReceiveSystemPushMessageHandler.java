/*
 * Handles an action-3001 system push: process first acknowledges receipt by sending a
 * ReplyMessageStatusPacket with status 10 that names this handler's packetID and sender, then
 * rebroadcasts the title, body, sender and time as string extras to the app's own receivers. Both
 * steps read the static NewConnection.context, so it must be set before process runs.
 */
package com.garlerel.teamworkandroid.client.handler.receive;

import android.content.Intent;

import com.garlerel.teamworkandroid.client.NewConnection;
import com.garlerel.teamworkandroid.client.TeamworkAndroidAPI;
import com.garlerel.teamworkandroid.client.handler.ActionHandler;
import com.garlerel.teamworkandroid.client.packet.ReplyMessageStatusPacket;

/**
 * 
 * 类描述：系统推送消息
 */
public class ReceiveSystemPushMessageHandler extends ActionHandler {

	public static final int actionNumber = 3001;
	
	// 消息标题
	private String messageTitle;
	
	// 消息内容
	private String messageBody;
	
	private String senderUserID;
	
	/**
	 * Kept as the raw string received and forwarded unchanged in the broadcast extra
	 * "trans_datetime".
	 */
	private String trans_datetime;

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public String getSenderUserID() {
		return senderUserID;
	}

	public void setSenderUserID(String senderUserID) {
		this.senderUserID = senderUserID;
	}

	public String getTrans_datetime() {
		return trans_datetime;
	}

	public void setTrans_datetime(String trans_datetime) {
		this.trans_datetime = trans_datetime;
	}

	public ReceiveSystemPushMessageHandler() {
		this.action = actionNumber;
	}

	// 消息编号
	private String messageID;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	@Override
	public void process() {
		// The acknowledgement is handed off before the local broadcast is sent.
		replyStatus();
		Intent broadCastIntent = new Intent();
		// Only this app's receivers registered for exactly "<package name>.receivemessage" get this.
		// The messageID is not put into the intent.
		broadCastIntent.setAction(NewConnection.context.getPackageName() +  ".receivemessage");
		broadCastIntent.setPackage(NewConnection.context.getPackageName());
		broadCastIntent.putExtra("senderUserID", this.senderUserID);
		broadCastIntent.putExtra("messageTitle", this.messageTitle);
		broadCastIntent.putExtra("messageBody", this.messageBody);
		broadCastIntent.putExtra("trans_datetime", this.trans_datetime);
		NewConnection.context.sendBroadcast(broadCastIntent);
	}
	
	private void replyStatus(){
		TeamworkAndroidAPI twapi = new TeamworkAndroidAPI(NewConnection.context);
		ReplyMessageStatusPacket packet = new ReplyMessageStatusPacket();
		// packetID is a long turned into a decimal string, e.g. 123 becomes "123", because the
		// outgoing packet holds the IDs as one string.
		packet.setOriginPacketIDs(this.packetID + "");
		packet.setSendUserID(getSenderUserID());
		// Status 10 is the fixed value this handler reports for every received push.
		packet.setStatus(10);
		twapi.replyMessageStatus(packet, null); 
	}
	

}
