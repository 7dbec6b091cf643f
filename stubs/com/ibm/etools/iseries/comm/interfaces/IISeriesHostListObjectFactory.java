// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: the factory of the entries of a list of libraries or objects.
 */
public interface IISeriesHostListObjectFactory extends IISeriesHostListBaseFactory, IISeriesHostObjectFactory {
}
