package com.ibm.iant.types;

/**
 * A CL command of a command set process.
 */
public class ICommand {

	/**
	 * May hold variables; in the tests &OBJLIB and &N become OBJ and HELLO.
	 */
	private String commandString;

	public String getCommandString() {
		return commandString;
	}

	public void setCommandString(String commandString) {
		this.commandString = commandString;
	}
}
