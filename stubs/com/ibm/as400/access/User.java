// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

/**
 * Stand-in: a user profile. The stand-in system has no independent ASPs.
 */
public class User {

	public User(AS400 system, String name) {
	}

	public String[] getIASPNames() {
		return new String[0];
	}
}
