package com.bridanix.networker.main;

import android.content.Context;

import com.bridanix.networker.core.BasicNetwork;
import com.bridanix.networker.core.Network;
import com.bridanix.networker.core.RequestQueue;

public class NetWorker {

	
	public static RequestQueue newRequestQueue(Context mContext) {

		Network network = new BasicNetwork ();

		RequestQueue queue = new RequestQueue(network);
		queue.start();

		return queue;
	}
	
	
}
