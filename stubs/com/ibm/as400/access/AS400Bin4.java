// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.nio.ByteBuffer;

/**
 * Stand-in: a four-byte binary number, high byte first.
 */
public class AS400Bin4 {

	public byte[] toBytes(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	public int toInt(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 4).getInt();
	}
}
