package com.ibm.iant;

/**
 * A command listener that processes the event file that a compile command
 * writes.
 */
public interface IIBMIEventFileListener extends IIBMICommandListener {

	/**
	 * Where the event file was found; a compile into OBJ gives OBJ/EVFEVENT(HELLO) in the test.
	 */
	public String getEventFileLibrary();

	public String getEventFileFile();

	public String getEventFileMember();

	public int getCCSID();

	public void cleanup();

	/**
	 * Process the event file found after the command of the event ran.
	 */
	public void processEventFile(IBMIBuildEvent event);
}
