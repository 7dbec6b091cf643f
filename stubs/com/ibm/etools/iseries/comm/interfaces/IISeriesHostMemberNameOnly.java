// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: a member known by library, file and name.
 */
public interface IISeriesHostMemberNameOnly extends IISeriesHostObjectNameOnly {

	public String getFile();
}
