/* Stand-in for the Sangfor SSL VPN SDK's address helper (the SDK is not served by any registry). */
package com.sangfor.ssl.common;

public class VpnCommon {
	/** "a.b.c.d" as the unsigned 32-bit number a.b.c.d; -1 for text that is no IPv4 address. */
	public static long ipToLong(String ip) {
		String[] parts = ip == null ? new String[0] : ip.split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		for (String part : parts) {
			int n;
			try {
				n = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				return -1;
			}
			if (n < 0 || n > 255) {
				return -1;
			}
			value = (value << 8) | n;
		}
		return value;
	}
}
