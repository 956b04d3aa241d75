/*
 * Logout request: a packet with only action 6 and the base packetID.
 */
package com.garlerel.teamworkandroid.client.packet;

/**
 * 
 * 类描述：登出数据包
 */
public class LogoutPacket extends BasePacket
{
	public LogoutPacket()
	{
		super();
		action = 6;
	}

}
