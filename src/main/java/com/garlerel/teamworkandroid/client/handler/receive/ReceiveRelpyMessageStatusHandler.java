/*
 * Holds the fields of an incoming message status reply: sender device and user, receiver user, a
 * status code and the boxed IDs of the packets it refers to, all set and read only through getters
 * and setters.
 */
package com.garlerel.teamworkandroid.client.handler.receive;

import com.garlerel.teamworkandroid.client.handler.ActionHandler;

/**
 * 
 * 类描述：回复消息状态
 */
public class ReceiveRelpyMessageStatusHandler extends ActionHandler {

	/**
	 * Same action number 39 that ReplyMessageStatusPacket sets on the outgoing receipt.
	 */
	public static final int actionNumber = 39;

	// 设备编号
	private int sendDeviceID;

	// 用户编号
	private int sendUserID;
	
	// 消息ID数组
	private Long[] originPacketIDs;
	
	// 接收者用户ID
	private int receiveUserID;

	private int status;
	
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReceiveUserID() {
		return receiveUserID;
	}

	public void setReceiveUserID(int receiveUserID) {
		this.receiveUserID = receiveUserID;
	}

	public Long[] getOriginPacketIDs() {
		return originPacketIDs;
	}

	public void setOriginPacketIDs(Long[] originPacketIDs) {
		this.originPacketIDs = originPacketIDs;
	}

	public int getSendUserID() {
		return sendUserID;
	}

	public void setSendUserID(int sendUserID) {
		this.sendUserID = sendUserID;
	}

	public int getSendDeviceID() {
		return sendDeviceID;
	}

	public void setSendDeviceID(int sendDeviceID) {
		this.sendDeviceID = sendDeviceID;
	}
	
	

}
