// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: a member with its type (getType) and text.
 */
public interface IISeriesHostMemberBrief extends IISeriesHostMemberNameOnly, IISeriesHostObjectBrief {
}
