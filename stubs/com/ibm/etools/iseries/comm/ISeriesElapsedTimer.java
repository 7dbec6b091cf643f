// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm;

import java.io.PrintStream;

/**
 * Stand-in: measures the time of a request, from its creation to setEndTime().
 */
public class ISeriesElapsedTimer {

	private final long start = System.currentTimeMillis();
	private long end = start;

	public void setEndTime() {
		end = System.currentTimeMillis();
	}

	public void writeElapsedTime(PrintStream stream, String message) {
		stream.println(message + ": " + (end - start) + " ms");
	}
}
