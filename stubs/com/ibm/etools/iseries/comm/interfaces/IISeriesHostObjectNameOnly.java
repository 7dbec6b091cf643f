// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

/**
 * Stand-in: a library, object or member known by name.
 */
public interface IISeriesHostObjectNameOnly {

	public String getName();

	public void setName(String name);

	public String getLibrary();

	public void setLibrary(String library);
}
