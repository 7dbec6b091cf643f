package com.ibm.iant;

/**
 * A listener told before and after each CL command that a task runs.
 */
public interface IIBMICommandListener {

	/**
	 * In the build test, resolve events also arrive here and build status events at
	 * afterCommandRun.
	 */
	public void beforeCommandRun(IBMIBuildEvent event);

	public void afterCommandRun(IBMIBuildEvent event);
}
