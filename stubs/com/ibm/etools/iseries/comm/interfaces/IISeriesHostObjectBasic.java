// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

import java.util.Date;

/**
 * Stand-in: a library, object or member with its date of last change.
 */
public interface IISeriesHostObjectBasic extends IISeriesHostObjectBrief {

	public Date getDateModified();
}
