// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.filters;

/**
 * Stand-in: an object type with an attribute, TYPE:ATTR.
 */
public class ISeriesObjectTypeAttr {

	private String objectType = "*ALL";
	private String objectAttr;

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public void setObjectAttr(String objectAttr) {
		this.objectAttr = objectAttr;
	}

	public String toString() {
		return objectType + ":" + (objectAttr == null ? "*ALL" : objectAttr);
	}
}
