/*
 * Shows a toast for any action name, taking either [message] or [message, gravity, showTime] as
 * arguments. The toast is shown on the UI thread through PublicFunction.showToast.
 */
package com.caltador.custom.plugin;

import android.view.Gravity;

import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能描述：显示Toast
 */
public class HGUtil extends CordovaPlugin {

    private static final String TAG = "HGUtil";

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        LogUtil.i(TAG, "start");
        // One argument means bottom gravity and showTime 0. Two arguments make getInt(2) throw
        // JSONException, and none makes getString(0) throw.
        if (args.length() == 1) {
            showToast(args.getString(0));
        } else {
            String msg=args.getString(0);
            int gravity=args.getInt(1);
            int showTime=args.getInt(2);
            showToast(msg,gravity,showTime);
        }

        // The callback context is never answered.
        return true;
    }

    private void showToast(final String msg){
        showToast(msg,Gravity.BOTTOM,0);
    }

    private void showToast(final String msg,final int gravity,final int showTime){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublicFunction.showToast(msg,gravity,showTime);
            }
        });
    }


}
