/*
 * Stand-in for the Sangfor SSL VPN SDK, which no registry serves: the callback that the SDK
 * calls with its results. Only the members that VpnManager uses.
 */
package com.sangfor.ssl;

public interface IVpnDelegate {
	void vpnCallback(int vpnResult, int authType);

	void reloginCallback(int status, int result);

	void vpnRndCodeCallback(byte[] rndCode);
}
