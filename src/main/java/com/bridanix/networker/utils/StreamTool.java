/*
 * Reads text lines byte by byte from a PushbackInputStream and decodes each line as UTF-8 only
 * once its terminator is reached.
 */
package com.bridanix.networker.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * 流读取工具
 */
public class StreamTool {

	/**
	 * 读取一行（以 \n、\r 或 \r\n 结束，不含行尾），流已结束且没有内容时返回 null
	 */
	public static String readLine(PushbackInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = in.read();
		if (c == -1) {
			return null;
		}
		// Bytes are gathered rather than chars, so multi-byte UTF-8 sequences decode whole at the
		// end.
		while (c != -1 && c != '\n' && c != '\r') {
			line.write(c);
			c = in.read();
		}
		// After a lone \r the next byte is pushed back to start the next line; for \r\n it is
		// consumed, so "a\r\nb" yields "a" then "b". The stream needs a pushback buffer of at
		// least one byte.
		if (c == '\r') {
			int next = in.read();
			if (next != '\n' && next != -1) {
				in.unread(next);
			}
		}
		return line.toString("UTF-8");
	}
}
