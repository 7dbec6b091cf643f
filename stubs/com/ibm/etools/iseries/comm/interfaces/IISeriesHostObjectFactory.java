// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: makes the entries of a list.
 */
public interface IISeriesHostObjectFactory {

	/** A new, empty entry for an object of the type and attribute */
	public Object createObject(String type, String subType);
}
