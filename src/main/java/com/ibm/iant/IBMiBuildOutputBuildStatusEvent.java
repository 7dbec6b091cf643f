/*
 * Carries the outcome of building one output object of a build spec target to the command
 * listeners. It holds the target name, the object's library, name, type and attribute, and a
 * status string. All of these are fixed at construction and read through getters. In the listener
 * test a build hands this event to afterCommandRun once its compile has run.
 */
package com.ibm.iant;

import org.apache.tools.ant.Project;

/**
 * Fired by a build task after it has run the commands for an output object.
 */
public class IBMiBuildOutputBuildStatusEvent extends IBMIBuildEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the build spec target; in the listener test it equals the name of the Ant target
	 * that ran the build, main.
	 */
	private final String buildSpecTargetName;
	private final String outputObjectLib;
	private final String outputObjectName;
	private final String outputObjectType;
	private final String outputObjectAttribute;
	/**
	 * Status string; the value seen in the listener test after a good compile is BUILD_SUCCESS.
	 */
	private final String buildStatus;

	public IBMiBuildOutputBuildStatusEvent(Project project, String buildSpecTargetName,
			String outputObjectLib, String outputObjectName, String outputObjectType,
			String outputObjectAttribute, String buildStatus) {
		// No command or system goes to the parent, so getCommand() and getSystem() give null for
		// this event; listeners check its type before reading them.
		super(project, null, null);
		this.buildSpecTargetName = buildSpecTargetName;
		this.outputObjectLib = outputObjectLib;
		this.outputObjectName = outputObjectName;
		this.outputObjectType = outputObjectType;
		this.outputObjectAttribute = outputObjectAttribute;
		this.buildStatus = buildStatus;
	}

	public String getBuildSpecTargetName() {
		return buildSpecTargetName;
	}

	public String getOutputObjectLib() {
		return outputObjectLib;
	}

	public String getOutputObjectName() {
		return outputObjectName;
	}

	public String getOutputObjectType() {
		return outputObjectType;
	}

	public String getOutputObjectAttribute() {
		return outputObjectAttribute;
	}

	public String getBuildStatus() {
		return buildStatus;
	}
}
