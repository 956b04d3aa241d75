/*
 * On receiving a broadcast, starts HuangpuPushService with the same ACTION_START intent that
 * HuangpuPushService.actionStart builds, so the service connects if a user or queued packets
 * exist.
 */
package com.garlerel.teamworkandroid.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 开机自动启动服务
 * 
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("yantest", "bootReceiver onReceive");
        Logger.i("yantest", "系统重启");
        Intent serviceIntent = new Intent(context, HuangpuPushService.class);
        serviceIntent.setAction(context.getPackageName() + ".ACTION_START");
        context.startService(serviceIntent);
    }
}
