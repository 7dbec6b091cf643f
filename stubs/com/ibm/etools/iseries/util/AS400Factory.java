// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.util;

import com.ibm.as400.access.AS400;

/**
 * Stand-in: makes the system objects.
 */
public class AS400Factory {

	private static final AS400Factory INSTANCE = new AS400Factory();

	public static AS400Factory getInstance() {
		return INSTANCE;
	}

	/** A new system object, not yet connected */
	public AS400 getAS400() {
		return new AS400();
	}
}
