// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

/**
 * Stand-in: a sign-on or authority failure on the system.
 */
public class AS400SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public AS400SecurityException(String message) {
		super(message);
	}
}
