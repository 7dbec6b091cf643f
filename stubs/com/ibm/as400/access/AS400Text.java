// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Stand-in: fixed-length text in the job's CCSID 37 (Java's IBM037 charset).
 */
public class AS400Text {

	private static final Charset EBCDIC = Charset.forName("IBM037");

	private final int length;

	public AS400Text(int length) {
		this.length = length;
	}

	/**
	 * Ignores ccsid, always IBM037, unlike the real class.
	 */
	public AS400Text(int length, int ccsid, AS400 system) {
		this(length);
	}

	/** The text, cut or padded with blanks to the length */
	public byte[] toBytes(Object text) {
		byte[] bytes = Arrays.copyOf(((String) text).getBytes(EBCDIC), length);
		Arrays.fill(bytes, Math.min(((String) text).length(), length), length, (byte) 0x40);
		return bytes;
	}

	public Object toObject(byte[] data, int offset) {
		return new String(data, offset, length, EBCDIC);
	}
}
