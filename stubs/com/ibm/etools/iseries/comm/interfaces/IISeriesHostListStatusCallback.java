// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;

/**
 * Stand-in: told when a list request starts.
 */
public interface IISeriesHostListStatusCallback {

	public void startingFilterProcessing(ISeriesAbstractFilterString filter);
}
