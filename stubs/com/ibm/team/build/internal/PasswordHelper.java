// Stand-in for the IBM team repository client (com.ibm.team), written for this project's calls only.
package com.ibm.team.build.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

/**
 * Stand-in: reads a password file, which holds the password as plain text.
 */
public class PasswordHelper {

	public static String getPassword(File passwordFile) throws GeneralSecurityException, IOException {
		return Files.readString(passwordFile.toPath()).trim();
	}
}
