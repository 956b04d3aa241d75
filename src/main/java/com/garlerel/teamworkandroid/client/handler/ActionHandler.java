/*
 * Base for reply callbacks: a handler carries an action number and the reply's JSON, fills its
 * fields from that JSON in parse, and posts the outcome to a UI Handler in process. callbackThread
 * runs parse and then process on a fresh thread. The static table maps action numbers to concrete
 * handler classes so the JSON is bound through the right type. The error codes supply returnCode
 * values such as SEND_FAIL.
 */
package com.garlerel.teamworkandroid.client.handler;

import android.os.Handler;
import android.os.Message;

import com.garlerel.teamworkandroid.client.JSONHelper;
import com.garlerel.teamworkandroid.client.Logger;
import com.garlerel.teamworkandroid.client.handler.receive.ReceiveChannelPauseHandler;
import com.garlerel.teamworkandroid.client.handler.receive.ReceiveChannelResumeHandler;
import com.garlerel.teamworkandroid.client.handler.receive.ReceiveRelpyMessageStatusHandler;
import com.garlerel.teamworkandroid.client.handler.receive.ReceiveSystemPushMessageHandler;
import com.garlerel.teamworkandroid.client.handler.receive.ReceiverPushMessageHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class ActionHandler {
	// 错误码定义
	public final static int FAIL = -1;
	public final static int SUCCESS = 1;
	public final static int NO_AUTHORITY = -100;
	public final static int PARAM_ERROR = -101;
	public final static int DATABASE_ERROR = -102;
	public final static int OPERATION_REPEAT = -103;
	public final static int OBJECT_NO_EXIT = -104;
	public final static int NO_LOGIN = -105;
	public final static int WAIT_APRROVE = -106;
	public final static int LICENSE_ERROR = -107;
	public final static int SEND_FAIL = -108;
	public final static int NO_BIND_DEVICE = -109;
	
    /**
     * Negative values are the error codes above. A value of 0 means no code was set, and process
     * then replaces it with 1 or -1.
     */
    public int returnCode;
    public String error = null;
    public String success = null;
    public int action;
    public JSONObject jo;
    public long packetID;
	private static final String TAG = ActionHandler.class.getSimpleName();
    /**
     * Keyed by each handler's returnAction or actionNumber, and parse looks up the current action
     * here.
     */
    public static HashMap<Integer,Class<?>> defaultHandlerClassMap = new HashMap<Integer,Class<?>>();
    
    static{
		defaultHandlerClassMap = new HashMap<Integer,Class<?>>();
		defaultHandlerClassMap.put(PingDefaultHandler.returnAction, PingDefaultHandler.class);
		defaultHandlerClassMap.put(LoginDefaultHandler.returnAction, LoginDefaultHandler.class);
		defaultHandlerClassMap.put(ReplyMessageStatusDefaultHandler.returnAction, ReplyMessageStatusDefaultHandler.class);
		defaultHandlerClassMap.put(ReceiveChannelPauseHandler.actionNumber, ReceiveChannelPauseHandler.class);	
		defaultHandlerClassMap.put(ReceiveChannelResumeHandler.actionNumber, ReceiveChannelResumeHandler.class);	
		defaultHandlerClassMap.put(ReceiverPushMessageHandler.actionNumber, ReceiverPushMessageHandler.class);
		defaultHandlerClassMap.put(ReceiveSystemPushMessageHandler.actionNumber, ReceiveSystemPushMessageHandler.class);
        defaultHandlerClassMap.put(ReceiveRelpyMessageStatusHandler.actionNumber, ReceiveRelpyMessageStatusHandler.class);  //回复消息状态变化  
    }
    
	/**
	 * Held weakly so a callback does not keep the UI Handler alive. Once the Handler is collected,
	 * process posts nothing.
	 */
	protected WeakReference<Handler> wfUiHandler;

    public void process()
    {
    	Logger.i(TAG, "start process" + action);
    	if (wfUiHandler != null && wfUiHandler.get() != null)
    	{
    		Handler h = wfUiHandler.get();
    		
    		Message msg = h.obtainMessage();
    		msg.what = action;
    		// Success means a success text or a positive code. Because parse fills in success when
    		// the reply has neither error nor success, a reply lacking both counts as success. The
    		// failure path in SocketSendThread sets error and SEND_FAIL (-108); with success still
    		// null, that gives arg1 -1 and returnCode stays -108.
    		if (success != null || returnCode > 0) {
			msg.arg1 = 1;
    		msg.obj = this;
			if (returnCode == 0) {
				returnCode = 1;
			}
    		} else {
    		msg.arg1 = -1;
    		msg.obj = this;
			if (returnCode == 0) {
				returnCode = -1;
			}
    		}
			
			Logger.i(TAG, "start send message" + msg.arg1 +  "action=" + action + ", error = " + error);
			
    		// Delivered on the Handler's thread with this object as msg.obj.
    		msg.sendToTarget();
    	}
    }
    
    public void parse()
    {
    	// With no JSON, fields set by the caller are left as they are.
    	if (jo != null) {
			Logger.i(TAG, "actionHandler start parse" + jo.toString() + ",class" + getClass());
			// Each key is read on its own and missing keys are ignored, so a reply with only
			// returnCode still sets that field.
			try {
				error = jo.getString("error");
			} catch (Exception e1) {
			}
			try {
				success = jo.getString("success");
			} catch (Exception e1) {
			}
			try {
				returnCode = jo.getInt("returnCode");
			} catch (Exception e1) {
			}
			try {
				packetID = jo.getLong("packetID");
			} catch (Exception e1) {
			}
			if (error == null && success == null) {
				success = "success";
			}
			Logger.i(TAG,  "this action=" + action + "1111" + defaultHandlerClassMap.get(action));

			try {
				// A registered action binds the JSON through its concrete class. Otherwise, or if
				// that throws, the fallback binds through this object alone, and if both fail the
				// end log is skipped.
				if (defaultHandlerClassMap.get(action)!= null) {
	    			JSONHelper.parseObject(jo, this, defaultHandlerClassMap.get(action));
	    		}
	    		else {
	    			JSONHelper.parseObject(jo, this);
				}
	    		
    		} catch (Exception e1) {
    			try {
	    			JSONHelper.parseObject(jo, this);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.i(TAG, "parse error" + jo.toString());
						return;
					}
    		} 
        	Logger.i(TAG, "end parse action =" + action + ",success=" + success + ",error=" + error + ",packetID"+packetID);
    	}
		
    }
    
    public void setWFUiHandler(Handler uiHandler)
    {
    	wfUiHandler = new WeakReference<Handler>(uiHandler);
    }
    
    public Handler getWFUiHandler()
    {
    	return wfUiHandler == null ? null : wfUiHandler.get();
    }
	/**
	 * Returns at once, and parse and process run later on the new thread, so fields must be set
	 * before this call.
	 */
	public void callbackThread() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
					Logger.i(TAG, Thread.currentThread().getId() + "*****start handler receivee message" + ",packetID=" + packetID);
					parse();
	                process();
	                Logger.i(TAG, Thread.currentThread().getId() + "*****End handler receivee message" + ",packetID=" + packetID);
				}
			});
			t.start();
	}
}
