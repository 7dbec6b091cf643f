package com.ibm.iant.types;

/**
 * Object for wrapping the text of CL commands
 */
public class IBMiRemoteCommand {
	/**
	 * Starts as an empty string, so getCommand returns null only if null was passed in.
	 */
	private String command = "";

	/**
	 * Constructor
	 */
	public IBMiRemoteCommand() {
	}

	public IBMiRemoteCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String c) {
		command = c;
	}

}
