// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in: a user profile. Its independent ASPs are the folders of the
 * system's root that hold a QSYS.LIB, by name.
 */
public class User {

	private final AS400 system;

	public User(AS400 system, String name) {
		// The name is ignored here, where the Toolbox describes that user's profile.
		this.system = system;
	}

	public String[] getIASPNames() {
		String[] names = system.getSystemFolder().list((dir, n) -> new File(dir, n + "/QSYS.LIB").isDirectory());
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		return names;
	}
}
