// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.filters;

/**
 * Stand-in: object types with attributes, TYPE:ATTR separated by blanks.
 */
public class ISeriesObjectTypeAttrList {

	private final String list;

	public ISeriesObjectTypeAttrList(String list) {
		this.list = list.trim();
	}

	public String toString() {
		return list;
	}
}
