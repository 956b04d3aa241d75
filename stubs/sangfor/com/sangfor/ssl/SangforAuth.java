/*
 * Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl.SangforAuth), which no registry serves.
 * It opens no connection: it keeps the login parameters it is given and answers through
 * IVpnDelegate, on the main thread, in the order VpnManager's switch expects:
 * vpnInit -> RESULT_VPN_INIT_SUCCESS (1), vpnLogin -> RESULT_VPN_AUTH_SUCCESS (2) with the
 * last auth type 17, or RESULT_VPN_AUTH_FAIL (-1) when no user name or password was set;
 * vpnLogout -> RESULT_VPN_AUTH_LOGOUT (3), and the console shows the logout.
 */
package com.sangfor.ssl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SangforAuth {
	private static final int RESULT_VPN_INIT_SUCCESS = 1;
	private static final int RESULT_VPN_INIT_FAIL = -2;
	private static final int RESULT_VPN_AUTH_SUCCESS = 2;
	private static final int RESULT_VPN_AUTH_FAIL = -1;
	private static final int RESULT_VPN_AUTH_LOGOUT = 3;
	private static final int AUTH_TYPE_NONE = 17;
	private static final int STATUS_OFFLINE = 0;
	private static final int STATUS_ONLINE = 1;

	private static SangforAuth instance;

	private final Map<String, String> loginParams = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IVpnDelegate delegate;
	private int moduleUsed;
	private long server = -1;
	private int status = STATUS_OFFLINE;
	private String error = "";

	public static synchronized SangforAuth getInstance() {
		if (instance == null) {
			instance = new SangforAuth();
		}
		return instance;
	}

	public void init(Context context, IVpnDelegate delegate, int mode) throws SFException {
		if (context == null || delegate == null) {
			throw new SFException("context and delegate are required");
		}
		this.delegate = delegate;
		this.moduleUsed = mode;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	public boolean vpnInit(long server, int port) {
		if (delegate == null || server < 0 || port <= 0 || port > 65535) {
			error = "vpn is not initialised or the address is wrong";
			answer(RESULT_VPN_INIT_FAIL, 0);
			return false;
		}
		this.server = server;
		answer(RESULT_VPN_INIT_SUCCESS, 0);
		return true;
	}

	public boolean vpnLogin(int authType) {
		if (delegate == null || server < 0) {
			error = "vpn is not initialised";
			return false;
		}
		String name = loginParams.get("NamePasswordAuth.name");
		String password = loginParams.get("NamePasswordAuth.password");
		if (authType == 1 && (isEmpty(name) || isEmpty(password))) {
			error = "user name or password is empty";
			answer(RESULT_VPN_AUTH_FAIL, authType);
		} else {
			status = STATUS_ONLINE;
			answer(RESULT_VPN_AUTH_SUCCESS, AUTH_TYPE_NONE);
		}
		return true;
	}

	public void vpnLogout() {
		if (status == STATUS_ONLINE) {
			status = STATUS_OFFLINE;
			System.out.println("VPN: logout");
			answer(RESULT_VPN_AUTH_LOGOUT, 0);
		}
	}

	public String vpnGeterr() {
		return error;
	}

	public int getModuleUsed() {
		return moduleUsed;
	}

	public int vpnQueryStatus() {
		return status;
	}

	private void answer(final int result, final int authType) {
		final IVpnDelegate target = delegate;
		if (target == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.vpnCallback(result, authType);
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
