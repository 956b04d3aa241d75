/*
 * Drives a VPN SDK through setup and login and reports the outcome to a VpnCallBack. init(context)
 * must come first, because it registers this object as the SDK delegate. initSslVpn(callback) then
 * stores the callback, resolves the server and calls vpnInit. The SDK answers through vpnCallback:
 * an init success starts a name and password login. Further auth steps chain back through
 * doVpnLogin until the final success. Failures and successes reach the stored callback via
 * doResourceRequest.
 */
package com.caltador.custom.util;

import android.content.Context;
import android.util.Log;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Vpn管理类
 *
 */

public class VpnManager implements IVpnDelegate {

    private static final String TAG = VpnManager.class.getSimpleName();

    private static VpnManager instance;

    private static final String VPN_IP = "203.0.113.10";
    private static final int VPN_PORT = 443;
    private static final String USERNAME = "YOUR_VPN_USERNAME";
    private static final String PWD = "YOUR_VPN_PASSWORD";

    /**
     * Set by initSslVpn; SDK callbacks report through this field, and doResourceRequest throws if
     * it is still null.
     */
    private VpnCallBack vpnCallBack;

    /**
     * Written by the resolver thread and read after join, which makes the write visible to the
     * caller.
     */
    private InetAddress m_iAddr = null;

    public static VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    /**
     * Registers this object as the SDK delegate, so every later result arrives in vpnCallback; a
     * failure is only printed.
     */
    public void init(Context context) {
        SangforAuth sfAuth = SangforAuth.getInstance();
        try {
            sfAuth.init(context, this, 1);
            sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(5));
        } catch (SFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when vpnInit accepts the request. Whether the connection actually comes up
     * is reported later through vpnCallback.
     */
    public boolean initSslVpn(VpnCallBack vpnCallBack) {
        boolean flag = false;
        this.vpnCallBack = vpnCallBack;
        SangforAuth sfAuth = SangforAuth.getInstance();
        // Reset so that a failed lookup in this call is not masked by an address from an earlier
        // call.
        m_iAddr = null;
        // Resolve the VPN host off the calling thread, then wait for it
        Thread thd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_iAddr = InetAddress.getByName(VPN_IP);
                    Log.i(TAG, "ip Addr is : " + m_iAddr.getHostAddress());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        });
        // join blocks the calling thread until the lookup ends. An interrupt skips the wait and
        // may leave m_iAddr null, which the check below handles.
        thd.start();
        try {
            thd.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
            Log.d(TAG, "vpn host error");
        } else {
            // vpnInit takes the server address in the numeric form that ipToLong produces.
            long iServer = VpnCommon.ipToLong(m_iAddr.getHostAddress());
            if (sfAuth.vpnInit(iServer, VPN_PORT)) {
                flag = true;
            } else {
                Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
            }
        }
        return flag;
    }


    /**
     * The boolean only says whether the SDK accepted the login call; the outcome arrives later in
     * vpnCallback, possibly asking for another step. Type 2 makes no call and so logs a failure,
     * and unknown types only log a warning.
     */
    private void doVpnLogin(int authType) {
        Log.d(TAG, "doVpnLogin authType " + authType);
        boolean ret = false;
        SangforAuth sfAuth = SangforAuth.getInstance();
        switch (authType) {
            case 0: // certificate
                sfAuth.setLoginParam("CertAuth.Certs.PassWord", USERNAME);
                sfAuth.setLoginParam("CertAuth.Certs.P12File", PWD);
                ret = sfAuth.vpnLogin(0);
                break;
            case 1: // user name and password
                sfAuth.setLoginParam("NamePasswordAuth.name", USERNAME);
                sfAuth.setLoginParam("NamePasswordAuth.password", PWD);
                sfAuth.setLoginParam("NamePasswordAuth.svpn_rand_code", "");
                ret = sfAuth.vpnLogin(1);
                break;
            case 2:
                break;
            case 3:
                ret = sfAuth.vpnLogin(3);
                break;
            default:
                Log.w(TAG, "default authType " + authType);
                break;
        }
        if (ret) {
            Log.i(TAG, "success to call login method");
        } else {
            Log.i(TAG, "fail to call login method");
        }
    }

    @Override
    public void vpnCallback(int vpnResult, int authType) {
        SangforAuth sfAuth = SangforAuth.getInstance();
        // The codes are the SDK's result values, named in the log texts. Only -1, the final
        // success of code 2 and code 5 reach vpnCallBack; every other code just logs, so the
        // caller hears nothing about it.
        switch(vpnResult) {
            case -1:
                Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
                doResourceRequest(-1, sfAuth.vpnGeterr());
                break;
            case 2:
                // authType 17 marks the last step, and any other value is the next step to run.
                // Multi-step logins therefore chain here through doVpnLogin until 17 arrives.
                // Success is reported only when getModuleUsed() is 1.
                if (authType == 17) {
                    Log.i(TAG, "welcom to sangfor sslvpn!");
                    if (SangforAuth.getInstance().getModuleUsed() == 1) {
                        doResourceRequest(1, "登陆成功");
                    }
                } else {
                    Log.i(TAG, "auth success, and need next auth, next auth type is " + authType);
                    if (authType != 2) {
                        doVpnLogin(authType);
                    }
                }
                break;
            case 3:
                Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                break;
            case 4:
                Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                break;
            case 5:
                Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
                doResourceRequest(1, "登陆成功");
                break;
            case -3:
                Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
                break;
            // Init success sets the name and password and starts the first login, which begins the
            // chain above.
            case 1:
                sfAuth.setLoginParam("NamePasswordAuth.name", USERNAME);
                sfAuth.setLoginParam("NamePasswordAuth.password", PWD);
                Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
                doVpnLogin(1);
                break;
            case -2:
                Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
                break;
            case 12:
                Log.i(TAG, "online");
                break;
            case 13:
                Log.i(TAG, "offline");
                break;
            default:
                Log.i(TAG, "default result, vpn result is " + vpnResult);
                break;
        }
    }

    @Override
    public void reloginCallback(int status, int result) {
        switch (status) {
            case 0:
                Log.e(TAG, "relogin callback start relogin start ...");
                break;
            case 1:
                Log.e(TAG, "relogin callback end relogin ...");
                if (result == -1) {
                    Log.e(TAG, "relogin callback, relogin success!");
                } else {
                    Log.e(TAG, "relogin callback, relogin failed");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] rndCode) {

    }

    /**
     * Translates a result for the callback: -1 calls onFail with the SDK error text, 1 calls
     * onSucess, and other values do nothing. Because this runs inside SDK callbacks, a result that
     * arrives before initSslVpn stored a callback throws there.
     */
    private void doResourceRequest(int type, String textMsg) {
        if (vpnCallBack == null) {
            throw new NullPointerException("vpnCallBack 不能为 null");
        }
        switch (type) {
            case -1:
                vpnCallBack.onFail(textMsg);
                break;
            case 1:
                vpnCallBack.onSucess();
                break;
            default:
                break;
        }
    }

    public interface VpnCallBack {
        void onSucess();
        void onFail(String msg);
    }

}
