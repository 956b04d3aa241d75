/*
 * Holds an action-26 push message: title and body, the sender user and device, and its targets as
 * receiver user IDs, group IDs and department IDs with or without sub-departments, plus a chat
 * model, receipt flag and failure handling type. The class only stores these through getters and
 * setters; the constructor sets the inherited action to 26.
 */
package com.garlerel.teamworkandroid.client.handler.receive;

import com.garlerel.teamworkandroid.client.handler.ActionHandler;

/**
 * 
 * 类描述：接收消息
 */
public class ReceiverPushMessageHandler extends ActionHandler {

	/**
	 * 26 is also the action BasePacket.timeoutErrorHandle treats specially: when an action-26
	 * packet times out on a logged-in channel, the channel is marked as errored and the packet is
	 * resent instead of failing.
	 */
	public static final int actionNumber = 26;
	
	// 接收用户列表
	private Integer[] receivers;
	
	// 接收组列表
	private Integer[] groups;

	// 消息内容
	private String message;

	// 消息标题
	private String title;

	// 发送人编号
	private int senderUserID;

	// 发送人设备编号
	private int senderDeviceID;

	public Integer[] getReceivers() {
		return receivers;
	}

	public void setReceivers(Integer[] receivers) {
		this.receivers = receivers;
	}

	public Integer[] getGroups() {
		return groups;
	}

	public void setGroups(Integer[] groups) {
		this.groups = groups;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSenderUserID() {
		return senderUserID;
	}

	public void setSenderUserID(int senderUserID) {
		this.senderUserID = senderUserID;
	}

	public int getSenderDeviceID() {
		return senderDeviceID;
	}

	public void setSenderDeviceID(int senderDeviceID) {
		this.senderDeviceID = senderDeviceID;
	}

	public ReceiverPushMessageHandler() {
		this.action = actionNumber;
	}

	private Integer[] departmentIDs;//部门ID

	private Integer[] departmentIDsWithSub;//部门ID，包含子部门人员

	private int chatModel;//通道类型

	private boolean needReceipt;//需要回执

	private int failHandleType;//发送失败处理类型

	public Integer[] getDepartmentIDs() {
		return departmentIDs;
	}

	public void setDepartmentIDs(Integer[] departmentIDs) {
		this.departmentIDs = departmentIDs;
	}

	public Integer[] getDepartmentIDsWithSub() {
		return departmentIDsWithSub;
	}

	public void setDepartmentIDsWithSub(Integer[] departmentIDsWithSub) {
		this.departmentIDsWithSub = departmentIDsWithSub;
	}

	public int getChatModel() {
		return chatModel;
	}

	public void setChatModel(int chatModel) {
		this.chatModel = chatModel;
	}

	public boolean getNeedReceipt() {
		return needReceipt;
	}

	public void setNeedReceipt(boolean needReceipt) {
		this.needReceipt = needReceipt;
	}

	public int getFailHandleType() {
		return failHandleType;
	}

	public void setFailHandleType(int failHandleType) {
		this.failHandleType = failHandleType;
	}
}
