package com.bridanix.networker.main;

import android.content.Context;

import com.bridanix.networker.core.NetStack;
import com.bridanix.networker.core.RequestQueue;
import com.bridanix.networker.core.StringRequest;

public class NetWorkerUtils {

	private static RequestQueue queue = null;

	public static RequestQueue getInstance(Context mContext) {
		if (queue == null) {
			queue = NetWorker.newRequestQueue(mContext);
		}
		return queue;
	}
	
	public static void addTask(Context mContext,StringRequest request,NetStack netStack){
		NetWorkerUtils.getInstance(mContext).add(request, netStack);
	}
	public static void addTask(Context mContext,StringRequest request){
		NetWorkerUtils.getInstance(mContext).add(request);
	}
	
	public static void stop(Context mContext){
		if(NetWorkerUtils.getInstance(mContext)!=null){
			NetWorkerUtils.getInstance(mContext).stop();
			queue=null;
		}
	}
}
