/*
 * Finishes the hosting activity, on the UI thread, when the action is "BACK". Every other action
 * is accepted and ignored, and no reply is ever sent.
 */
package com.caltador.custom.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能描述：方法集合类
 */
public class PublicPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        if (action.equals("BACK")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().finish();
                }
            });
        }
        return true;
    }
}
