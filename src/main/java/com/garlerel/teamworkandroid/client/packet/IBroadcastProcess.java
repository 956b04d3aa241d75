package com.garlerel.teamworkandroid.client.packet;

/**
 * 
 * 类描述：广播处理接口
 */
public interface IBroadcastProcess {

	/**
	 * 广播处理接口
	 * 
	 * @param packetID
	 * @param returnAction
	 */
	void broadcastProcess(long packetID, int returnAction);
}
