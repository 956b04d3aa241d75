/* Stand-in for the Sangfor SSL VPN SDK's exception (the SDK is not served by any registry). */
package com.sangfor.ssl;

public class SFException extends Exception {
	public SFException(String message) {
		super(message);
	}
}
