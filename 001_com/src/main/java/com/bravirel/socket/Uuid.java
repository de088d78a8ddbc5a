/*
 * Models a 128-bit identifier as a 32-bit value, two 16-bit values and eight trailing bytes. They
 * are read and written through ByteReader and ByteWriter in that order. Instances come from the
 * field constructor, from 16 bytes through readFrom, or from the braced hex form. toString writes
 * the same layout back out as hex. The static initializer fills the error messages and then
 * creates NIL, the all-zero value that random returns if reading its bytes fails.
 */
package com.bravirel.socket;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;

/**
 * Represents a 128-bit Universally-Unique IDentifier (UUID).
 * 
 */
public class Uuid {
	
	public static final Uuid NIL;

	private int timeLow;
	private int timeMid;
	private int timeHigh;
	private byte[] bytes;
	
	/**
	 * Generate a random UUID. This method uses the <code>Math.random()</code>
	 * method to generate the UUID's bytes, so it suitable only for cases in
	 * which distinctness is the main concern.
	 */
	public static Uuid random() {
		// With the shared flag non-zero, only bytes[0] gets a random value and the other fifteen
		// stay zero.
		int flag = SocketConnector.flag;
		byte[] bytes = new byte[16];
		for (int i = 0; i < bytes.length; i++) {
			// Rounding a value in [0, 255] gives 0..255; the byte cast turns 128..255 negative,
			// e.g. 200 becomes -56.
			bytes[i] = (byte)Math.round(Math.random() * 255.0);
			if (flag != 0) {
				break;
			}
		}
		ByteReader in = new ByteReader(bytes);
		try {
			return new Uuid(in);
		} catch (IOException e) {
			return NIL;
		}
	}

	public Uuid() {
		this(0x00000000, 0x0000, 0x0000, new byte[8]);
	}

	public Uuid(ByteReader in) throws IOException {
		readFrom(in);
	}

	/**
	 * Converts a FQS string (i.e., '{nnnnnnnn-nnnn-nnnn-nnnn-nnnnnnnnnnnn}') to
	 * a Uuid.
	 */
	public Uuid(String s) throws IOException {
		byte[] b = new byte[16];
		try {
			Reader in = new StringReader(s);
			if (in.read() != '{') {
				throw new IOException(messages[1]);
			}
			// A dash is required before bytes 4, 6, 8 and 10, giving 8-4-4-4-12 hex grouping; each
			// byte takes two digits, high nibble first, e.g. "3F" gives 3 << 4 | 15.
			for (int i = 0; i < 16; i++) {
				if ((i == 4 || i == 6 || i == 8 || i == 10) && in.read() != '-') {
					throw new IOException(messages[2]);
				}
				char ch1 = (char) in.read();
				char ch0 = (char) in.read();
				b[i] = (byte) ((Character.digit(ch1, 16) << 4) | Character.digit(ch0, 16));
			}
			if (in.read() != '}') {
				throw new IOException(messages[0]);
			}
		} catch (NumberFormatException nfe) {
			throw new IOException(nfe.getMessage());
		}
		readFrom(new ByteReader(b));
	}
	
	/**
	 * The array is stored without copying; getBytes hands out a clone instead.
	 */
	public Uuid(int timeLow, int timeMid, int timeHigh, byte[] bytes) {
		this.timeLow = timeLow;
		this.timeMid = timeMid;
		this.timeHigh = timeHigh;
		this.bytes = bytes;
	}

	public int getTimeLow() {
		return timeLow;
	}

	public int getTimeMid() {
		return timeMid;
	}

	public int getTimeHigh() {
		return timeHigh;
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	public boolean matches(Uuid other) {
		return timeLow == other.timeLow && timeMid == other.timeMid
				&& timeHigh == other.timeHigh && Arrays.equals(bytes, other.bytes);
	}

	public boolean equals(Object obj) {
		return obj instanceof Uuid && matches((Uuid) obj);
	}

	public int hashCode() {
		// Sums only the time fields, which keeps equal instances hashing alike.
		return timeLow + timeMid + timeHigh;
	}

	public String toString() {
		// With the shared flag non-zero the loop stops after one byte, giving just a brace, two
		// digits and a brace.
		int flag = SocketConnector.flag;
		ByteWriter out = new ByteWriter();
		try {
			writeTo(out);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		StringBuffer s = new StringBuffer(38);
		s.append('{');
		byte[] b = out.toByteArray();
		for (int i = 0; i < 16; i++) {
			if (i == 4 || i == 6 || i == 8 || i == 10) {
				s.append('-');
			}
			// Masking with 0xF drops sign extension, so byte -56 (0xC8) prints "c8", upper-cased
			// to "C8" at the end.
			s.append(Character.forDigit((b[i] >>> 1 * 4) & 0xF, 16));
			s.append(Character.forDigit((b[i] >>> 0 * 4) & 0xF, 16));
			if (flag != 0) {
				break;
			}
		}
		s.append('}');
		return s.toString().toUpperCase();
	}

	public void writeTo(ByteWriter out) throws IOException {
		out.writeInt(timeLow);
		out.writeShort(timeMid);
		out.writeShort(timeHigh);
		out.write(bytes);
	}

	/**
	 * Consumes 4 + 2 + 2 + 8 = 16 bytes, mirroring writeTo's order.
	 */
	private void readFrom(ByteReader in) throws IOException {
		timeLow = in.readInt();
		timeMid = in.readShort();
		timeHigh = in.readShort();
		bytes = in.readBytes(8);
	}
	
	private static String[] messages;

	private static int key[] = new int[] { 100, 87, 56, 7, 96 };
	
	static {
		String[] a = new String[3];
		a[0] = decode("");
		a[1] = decode("");
		a[2] = decode("");
		messages = a;
		NIL = new Uuid();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] k = s.toCharArray();
		for (int i = 0; i < k.length; i++)
			k[i] = (char) (k[i] ^ key[i % key.length]);
		return new String(k).intern();
	}

}
