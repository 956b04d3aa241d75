/*
 * Receives the login reply with action 1005 and overrides process so the UI gets SUCCESS,
 * NO_BIND_DEVICE or FAIL in arg1.
 */
package com.garlerel.teamworkandroid.client.handler;

import android.os.Handler;
import android.os.Message;

import com.garlerel.teamworkandroid.client.Logger;

public class LoginDefaultHandler extends ActionHandler {
    public static final int returnAction = 1005;
	private static final String TAG = LoginDefaultHandler.class.getSimpleName();

    public LoginDefaultHandler()
    {
        action = returnAction;
    }
    public void process()
    {
    	Logger.i(TAG, "start process" + action);
    	if (wfUiHandler != null && wfUiHandler.get() != null) {
    		Handler h = wfUiHandler.get();
	    	Message msg = h.obtainMessage();
	    	msg.what = action;
	    	// Only success decides the outcome here, and returnCode matters only to single out
	    	// NO_BIND_DEVICE among failures.
	    	if (success != null) {
	    		msg.arg1 = ActionHandler.SUCCESS;
	    		
			} else {
				if (returnCode == ActionHandler.NO_BIND_DEVICE) {
					msg.arg1 = returnCode;
				} else {
					msg.arg1 = ActionHandler.FAIL;
				}
	    		// msg.obj is set only on failure, so success messages carry no handler object.
	    		msg.obj = this;
			}
			
			Logger.i(TAG, "start send message" + msg.arg1);
			
	    	msg.sendToTarget();
    	}
    }
}
