// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: makes list entries with dates.
 */
public class ISeriesHostListObjectBasicFactory implements IISeriesHostListObjectFactory {

	public Object createObject(String type, String subType) {
		return new ISeriesHostObjectBasic();
	}
}
