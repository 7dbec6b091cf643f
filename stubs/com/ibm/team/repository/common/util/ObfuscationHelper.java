// Stand-in for the IBM team repository client (com.ibm.team), written for this project's calls only.
package com.ibm.team.repository.common.util;

/**
 * Stand-in: the stand-in password file holds the password as plain text.
 */
public class ObfuscationHelper {

	public static byte[] decrypt(byte[] bytes) {
		return bytes;
	}
}
