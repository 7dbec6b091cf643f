// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: makes list entries without dates.
 */
public class ISeriesHostListObjectBriefFactory implements IISeriesHostListObjectFactory {

	public Object createObject(String type, String subType) {
		return new ISeriesHostObjectBrief();
	}
}
