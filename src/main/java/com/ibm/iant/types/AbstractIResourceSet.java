package com.ibm.iant.types;

import com.ibm.as400.access.AS400;

import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Abstract class will define the following common parameters for each of the
 * extended classes. Each task that extends this class is assumed to treat
 * "objects" of some kind.
 */
public abstract class AbstractIResourceSet extends DataType implements
		Cloneable, IResourceCollection {

	/**
	 * Get an AS400 connection to use in the task
	 * 
	 * @return AS400 connection
	 */
	public AS400 getAS400() {
		// The connection is looked up once and cached, so a setSystemref after the first call has
		// no effect.
		if (!isSetAS400) {
			AS400Type as400dt;
			// systemref takes precedence; without it, the id comes from the default.system.id
			// property. Either way the reference must be an AS400Type, or the cast throws
			// ClassCastException.
			if (systemref == null) {
				String systemID = getProject().getProperty("default.system.id");
				if (systemID == null) {
					log("[AbstractIResourceSet] The property \"default.system.id\" was not found. This property is needed to access the AS400Type instance, in order to have access to the host. The value of the property must match the id of the AS400Type instance. Alternatively, the parameter \"systemref\", with the value of the AS400Type instance id, may be passed to the task directly.",
							Project.MSG_ERR);
					throw new BuildException(
							"The property \"default.system.id\" was not found. This property is needed to access the AS400Type instance, in order to have access to the host. The value of the property must match the id of the AS400Type instance. Alternatively, the parameter \"systemref\", with the value of the AS400Type instance id, may be passed to the task directly.");
				}
				as400dt = (AS400Type) getProject().getReference(systemID);
				if (as400dt == null) {
					log("[AbstractIResourceSet] No AS400Type instance was found with an ID matching the value of the \"default.system.id\" property.",
							Project.MSG_ERR);
					throw new BuildException(
							"No AS400Type instance was found with an ID matching the value of the \"default.system.id\" property.");
				}
			} else {
				as400dt = (AS400Type) getProject().getReference(systemref);
				if (as400dt == null) {
					log("[AbstractIResourceSet] No AS400Type instance was found with an ID matching the value provided in the \"systemref\" parameter.",
							Project.MSG_ERR);
					throw new BuildException(
							"No AS400Type instance was found with an ID matching the value provided in the \"systemref\" parameter.");
				}

			}
			// AS400Type.getAS400 may run CHGJOB and SETASPGRP the first time it is called on that
			// instance.
			setAS400(as400dt.getAS400());
		}
		return as400;
	}

	/**
	 * Set the system reference by providing the id of an AS400Type that will
	 * provide a connection to the host. This parameter is optional.
	 * 
	 * @param systemref
	 *            The id of an AS400Type that will provide a connection to the
	 *            host
	 */
	public void setSystemref(String systemref) {
		this.systemref = systemref;
		logResourceSetParam(getProject(),
				"[AbstractIResourceSet] systemref --> " + systemref);
	}

	/**
	 * Set an AS400 connection to use in the task
	 * 
	 * @param as400
	 *            AS400 connection
	 */
	private void setAS400(AS400 as400) {
		this.as400 = as400;
		logResourceSetParam(getProject(),
				"[AbstractIResourceSet] as400--> " + as400);
		isSetAS400 = true;
		logResourceSetParam(getProject(),
				"[AbstractIResourceSet] isSetAS400--> " + isSetAS400);
	}

	private boolean isSetAS400 = false;

	private AS400 as400;

	private String systemref;

	/**
	 * A vector to hold the include/exclude patterns
	 */
	private final Vector<IPatternSet> patternsList = new Vector<IPatternSet>();

	/**
	 * Called to set the include and/or exclude parameters.
	 * 
	 * @return the patternset
	 */
	public synchronized IPatternSet createIPatternSet(IPatternSet patterns) {
		// Ant does not allow nested elements on a data type that is used through refid.
		if (isReference()) {
			throw noChildrenAllowed();
		}
		patternsList.add(patterns);
		return patterns;
	}

	/**
	 * This returns the live list, not a copy, and subclasses read it while iterating.
	 */
	protected List<IPatternSet> getIPatternsList() {
		return patternsList;
	}

	/**
	 * Log a message to the project when the user has explicitly set a
	 * parameter for this task. The log level is debug so the user will only
	 * see these messages if they have set the log level to DEBUG,
	 * specifically via the "-debug" command line switch.
	 * 
	 * @param msg
	 *            message to be logged
	 * 
	 */
	public static void logResourceSetParam(Project project, String msg) {
		// A null project is tolerated; in that case nothing is logged.
		if (project != null) {
			project.log(msg, Project.MSG_DEBUG);
		}
	}

}
