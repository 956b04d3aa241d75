/*
 * Outgoing action-39 receipt naming the original packet IDs as one string, the sender user, a
 * status and a receipt type.
 */
package com.garlerel.teamworkandroid.client.packet;

/**
 * 
 * 类描述：发送返回消息回执
 */
public class ReplyMessageStatusPacket extends BasePacket {
	
	/**
	 * A single String, unlike the Long[] in the incoming handler; the system push handler fills it
	 * with one decimal packetID.
	 */
	private String originPacketIDs;
	
	private String sendUserID; 
	 
	private int status;
	
	
	public String getSendUserID() {
		return sendUserID;
	}

	public void setSendUserID(String sendUserID) {
		this.sendUserID = sendUserID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ReplyMessageStatusPacket(){
		this.action = 39;
	}

	public String getOriginPacketIDs() {
		return originPacketIDs;
	}

	public void setOriginPacketIDs(String originPacketIDs) {
		this.originPacketIDs = originPacketIDs;
	}

	private int receipt_type;
	
	public int getReceipt_type() {
		return receipt_type;
	}

	public void setReceipt_type(int receipt_type) {
		this.receipt_type = receipt_type;
	}


}
