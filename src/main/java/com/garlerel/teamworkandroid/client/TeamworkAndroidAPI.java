/*
 * Gives the app one entry point to the push client. Each request builds a packet, attaches the
 * caller's ActionHandler as its reply callback and passes it to HuangpuPushService.sendMessage,
 * while the status getters read the service's current connection.
 */
package com.garlerel.teamworkandroid.client;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garlerel.teamworkandroid.client.handler.LoginDefaultHandler;
import com.garlerel.teamworkandroid.client.handler.PingDefaultHandler;
import com.garlerel.teamworkandroid.client.handler.ReplyMessageStatusDefaultHandler;
import com.garlerel.teamworkandroid.client.packet.LoginPacket;
import com.garlerel.teamworkandroid.client.packet.PingPacket;
import com.garlerel.teamworkandroid.client.packet.ReplyMessageStatusPacket;

public class TeamworkAndroidAPI {
    private Context mContext = null;
    
    public TeamworkAndroidAPI(Context ctx){
        mContext = ctx;
        // Also stores the context statically in NewConnection.
        NewConnection.setContext(mContext);
    }
    /**
     * ping服务器
     */
    public void pingServer(PingDefaultHandler callbackObject){
        PingPacket packet = new PingPacket();
        packet.callbackObject = callbackObject;
        HuangpuPushService.sendMessage(mContext, packet);
    }
    /**
     * 登陆
     */
    public void userLogin(String userID, String username, LoginDefaultHandler callbackObject){ 
		Logger.i("yantest", "login start ");

        LoginPacket packet = new LoginPacket();
        packet.setUserID(userID);
        packet.setUserName(username);
        PushConfig.setUserName(mContext, username);//重连时 autoLogin 用

        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission and may return null, in which case the
        // text "null" is appended below.
        String strDeviceID = mTelephonyMgr.getDeviceId();  			//手机MEI号,固定唯一值，被刷机会变

        packet.setDeviceDes(packet.getDeviceDes() +strDeviceID);//获取设备标识号
        // A null handler leaves whatever callbackObject the packet already had.
        if (callbackObject != null ) {
            packet.callbackObject =callbackObject;
        }
        HuangpuPushService.sendMessage(mContext, packet);
    }
    
    
    /**
     * 登出
     */
    public void userLogout(){
    	// Delegates entirely to HuangpuPushService.actionStop, and no packet is built here.
    	HuangpuPushService.actionStop(mContext);
    }
    
    public void replyMessageStatus(ReplyMessageStatusPacket packet, ReplyMessageStatusDefaultHandler callbackObject) {
        packet.callbackObject = callbackObject;
        HuangpuPushService.sendMessage(mContext, packet); 
    }
    

	/**
	 * ctx is not used. Returns 0 when there is no connection, otherwise the connection's channel
	 * status.
	 */
	public int channelConnectedStatus(Context ctx)
	{
		if(HuangpuPushService.mConnection != null){
			return HuangpuPushService.mConnection.getChannelStatus();
		}
		
		return 0;
	}
	
	/**
	 * Reads channelAliveTime from the current connection, or returns 0 when there is none.
	 */
	public long getsocketLastWriteTime()
	{
		if(HuangpuPushService.mConnection != null){
			return HuangpuPushService.mConnection.channelAliveTime;
		}
		
		return 0;
	}

}
