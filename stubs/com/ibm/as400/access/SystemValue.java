// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

/**
 * Stand-in: a system value. The stand-in system knows QIGC only: no
 * double-byte character set is installed ("0").
 */
public class SystemValue {

	private final String name;

	public SystemValue(AS400 system, String name) {
		this.name = name;
	}

	public Object getValue() {
		if (name.equals("QIGC")) {
			// This value is fixed here, where the Toolbox asks the system.
			return "0";
		}
		throw new IllegalArgumentException("Unknown system value " + name);
	}
}
