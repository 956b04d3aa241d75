/*
 * Checks PublicFunction's encrypt/decrypt pair and its digest and hex helpers against fixed
 * values. The pair round-trips mixed Chinese, space and symbol text, and it passes null, the empty
 * string and the literal "null" through unchanged.
 */
package com.caltador.custom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicFunctionTest {

	/** The stored password and the server's phone numbers go through this pair. */
	@Test
	public void encryptAndDecryptArePairedAndLeaveEmptyValuesAlone() {
		assertEquals("MTM4MDAxMzgwMDA=", PublicFunction.encrypt("13800138000"));
		assertEquals("13800138000", PublicFunction.decrypt("MTM4MDAxMzgwMDA="));
		assertEquals("密码 p@ss", PublicFunction.decrypt(PublicFunction.encrypt("密码 p@ss")));
		assertNull(PublicFunction.encrypt(null));
		assertNull(PublicFunction.decrypt(null));
		assertEquals("", PublicFunction.encrypt(""));
		assertEquals("", PublicFunction.decrypt(""));
		assertEquals("null", PublicFunction.encrypt("null"));
		assertEquals("null", PublicFunction.decrypt("null"));
	}

	@Test
	public void digestsAndHexMatchKnownValues() throws Exception {
		// These are the well-known MD5 and SHA-1 digests of "abc", written as lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PublicFunction.getMd5Code("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1Utils.hex_sha1("abc"));
		// Hex pairs are read as UTF-8 bytes, so the three-byte Chinese characters come back whole.
		assertEquals("中文 A1", PublicFunction.hexStr2Str("e4b8ade6968720" + "4131"));
	}
}
