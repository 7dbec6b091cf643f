// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

import java.util.Date;

/**
 * Stand-in: a member of a list, with its date of last change.
 */
public class ISeriesHostMemberBasic extends ISeriesHostMemberBrief implements IISeriesHostObjectBasic {

	public Date getDateModified() {
		return date();
	}
}
