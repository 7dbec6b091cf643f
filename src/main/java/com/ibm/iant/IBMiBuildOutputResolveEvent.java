/*
 * Carries the decision taken about one output object of a build spec target, together with the
 * inputs that led to it. The object's library, name, type and attribute, the inputs and the
 * decision are fixed at construction and read through getters. The listener test sees it through
 * beforeCommandRun, ahead of the compile it decides on.
 */
package com.ibm.iant;

import java.util.Collection;

import org.apache.tools.ant.Project;

/**
 * Fired by a build task when it has decided about an output object.
 */
public class IBMiBuildOutputResolveEvent extends IBMIBuildEvent {

	private static final long serialVersionUID = 1L;

	private final String buildSpecTargetName;
	private final String outputObjectLib;
	private final String outputObjectName;
	private final String outputObjectType;
	private final String outputObjectAttribute;
	/**
	 * Transient, like the system of the parent, so it is dropped when the event is serialized. The
	 * collection is stored as given; in the listener test it prints as [SRC/QRPGLESRC(HELLO)
	 * RPGLE].
	 */
	private final transient Collection inputs;
	/**
	 * Decision string; the listener test sees NEED_BUILD when the program HELLO does not yet exist
	 * in OBJ.
	 */
	private final String decision;

	public IBMiBuildOutputResolveEvent(Project project, String buildSpecTargetName,
			String outputObjectLib, String outputObjectName, String outputObjectType,
			String outputObjectAttribute, Collection inputs, String decision) {
		// Passes no command and no system, as the status event does, so getCommand() returns null
		// here.
		super(project, null, null);
		this.buildSpecTargetName = buildSpecTargetName;
		this.outputObjectLib = outputObjectLib;
		this.outputObjectName = outputObjectName;
		this.outputObjectType = outputObjectType;
		this.outputObjectAttribute = outputObjectAttribute;
		this.inputs = inputs;
		this.decision = decision;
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

	public Collection getInputs() {
		return inputs;
	}

	public String getDecision() {
		return decision;
	}
}
