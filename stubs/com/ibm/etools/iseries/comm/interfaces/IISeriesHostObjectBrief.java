// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: a library, object or member with its type, attribute and text.
 */
public interface IISeriesHostObjectBrief extends IISeriesHostObjectNameOnly {

	public String getType();

	public void setType(String type);

	public String getSubType();

	public void setSubType(String subType);

	public String getDescription();
}
