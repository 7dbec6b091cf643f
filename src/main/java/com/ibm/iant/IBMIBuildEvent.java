package com.ibm.iant;

import com.ibm.as400.access.AS400;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.Project;

/**
 * A build event that carries a CL command and the system it runs on.
 */
public class IBMIBuildEvent extends BuildEvent {

	private static final long serialVersionUID = 1L;

	private final String command;
	/**
	 * Transient, so serializing the event leaves the connection out; a deserialized event returns
	 * null from getSystem().
	 */
	private final transient AS400 system;

	public IBMIBuildEvent(Project project, String command, AS400 system) {
		super(project);
		this.command = command;
		this.system = system;
	}

	public String getCommand() {
		return command;
	}

	public AS400 getSystem() {
		return system;
	}
}
