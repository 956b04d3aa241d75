/*
 * Computes the lowercase hex digest of a string's UTF-8 bytes; hex_sha1 fixes the algorithm to
 * SHA-1, and digest works for any MessageDigest algorithm name.
 */
package com.caltador.custom.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Utils {

	/**
	 * 字符串（UTF-8）的 SHA-1，小写十六进制
	 */
	public static String hex_sha1(String str) {
		return digest("SHA-1", str);
	}

	/** MessageDigest 算法的小写十六进制结果（PublicFunction.getMd5Code 也用它） **/
	static String digest(String algorithm, String str) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff makes each byte 0 to 255, so every byte gives exactly two
				// digits, e.g. byte -1 gives ff and 10 gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
