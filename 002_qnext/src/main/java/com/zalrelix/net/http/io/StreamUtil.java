/*
 * Reads protocol lines straight from a stream without reading ahead.
 */
package com.zalrelix.net.http.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for the HTTP client.
 */
public class StreamUtil {

	/**
	 * Reads one line byte by byte, so nothing past its end is taken from the stream. The line
	 * ends at LF; a CR before it is dropped. Returns null at the end of the stream when no byte
	 * was read.
	 */
	public static String readLine(InputStream input, String charset) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = input.read()) >= 0 && b != '\n') {
			line.write(b);
		}
		// A lone LF gives an empty string, not null. Only an immediate end of stream gives null,
		// and a final line without LF is still returned.
		if (b < 0 && line.size() == 0) {
			return null;
		}
		byte[] bytes = line.toByteArray();
		int length = bytes.length;
		// Only a CR right before the LF is dropped: "OK\r\n" gives "OK", while a CR anywhere else
		// stays.
		if (length > 0 && bytes[length - 1] == '\r') {
			length--;
		}
		return new String(bytes, 0, length, charset);
	}
}
