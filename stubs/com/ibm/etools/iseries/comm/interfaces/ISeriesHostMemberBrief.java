// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: a member of a list; its type is the member type. Two entries for
 * the same library, file, name and type are equal.
 */
public class ISeriesHostMemberBrief extends ISeriesHostObjectBrief implements IISeriesHostMemberBrief {

	private String file = "";

	public String getFile() {
		return file;
	}

	/** Stand-in: set by the list */
	public void setFile(String file) {
		this.file = file;
	}

	public String getFullName() {
		return getLibrary() + "/" + file + "(" + getName() + ")";
	}
}
