package com.ibm.iant.taskdefs;

import com.ibm.as400.access.AS400;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.iant.types.AS400Type;
import com.ibm.iant.types.IResourceCollection;

import java.util.HashMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public abstract class AbstractIBMiCommandTask extends Task {
	/**
	 * Separator used when building IFS paths.
	 */
	protected final String SLASH = "/"; //$NON-NLS-1$

	protected String _systemref;

	private IResourceCollection _resourceCollection;
	private AS400 _as400;
	private AS400Type _as400dt;
	/**
	 * Once set, getAS400 returns the cached connection and does not look up the reference again,
	 * even if systemref changes later.
	 */
	private boolean _isSetAS400 = false;
	private boolean _failOnError = false;
	
	public abstract void execute() ;

	/**
	 * Run a command on the referenced system. Failure handling depends on
	 * the failOnError setting.
	 * 
	 * @param cmd
	 *            the CL command to run
	 * @exception BuildException
	 *                error in execution of command
	 */
	protected void runCommand(String cmd) throws BuildException {
		Project thisProject = getProject();
		AS400 as400 = getAS400();
		IAntTaskUtils.runCommand(cmd, as400, thisProject, _failOnError);
	}

	/**
	 * Run command ignoring any exception or return code from command
	 *
	 * @param cmd
	 *            the CL command to run
	 */
	protected void runCommandWithNoFailure(String cmd) throws BuildException {
		Project thisProject = getProject();
		AS400 as400 = getAS400();
		IAntTaskUtils.runCommandWithNoFailure(cmd, as400, thisProject);
	}

	public void setFailOnError(boolean failOnError)
	{
	   _failOnError = failOnError;
	}
	
	/**
	 * Sets the id of the AS400Type reference used to access the host.
	 */
	public void setSystemref(String systemref) {
		_systemref = systemref;
	}

	/**
	 * Sets the collection of IBMI resources for this task and returns it
	 *
	 * @return The resourceCollection value
	 */
	public IResourceCollection createIResourceCollection(IResourceCollection resourceCollection) {
		_resourceCollection = resourceCollection;
		return _resourceCollection;
	}

	protected IResourceCollection getResourceCollection() {
		return _resourceCollection;
	}
	/**
	 * Gets the connection attribute of the AbstractIBMiCommandTask object
	 *
	 * @return The connection value
	 */
	protected AS400 getAS400() {
		// Lookup order: an explicit systemref wins; the "default.system.id" property is used only
		// when systemref is null.
		if (!_isSetAS400) {
			if (_systemref == null) {
				String systemID = getProject().getProperty("default.system.id"); //$NON-NLS-1$
				if (systemID == null) {
					throw new BuildException(
							"The property \"default.system.id\" was not found. " //$NON-NLS-1$
									+ "This property is needed to access the AS400Type instance, " //$NON-NLS-1$
									+ "in order to have access to the host. " //$NON-NLS-1$
									+ "The value of the property must match the id " //$NON-NLS-1$
									+ "of the AS400Type instance. Alternatively, the " //$NON-NLS-1$
									+ "parameter \"systemref\", with the value of the " //$NON-NLS-1$
									+ "AS400Type instance id, may be passed to the task directly."); //$NON-NLS-1$
				}
				// The reference must be an AS400Type; any other object type makes this cast throw
				// ClassCastException.
				_as400dt = (AS400Type) getProject().getReference(systemID);
				if (_as400dt == null) {
					throw new BuildException(
							"No AS400Type instance was found with an ID matching " //$NON-NLS-1$
									+ "the value of the \"default.system.id\" property."); //$NON-NLS-1$
				}
			} else {
				_as400dt = (AS400Type) getProject().getReference(_systemref);
				if (_as400dt == null) {
					throw new BuildException(
							"No AS400Type instance was found with an ID matching " //$NON-NLS-1$
									+ "the value provided in the \"systemref\" parameter."); //$NON-NLS-1$
				}
			}
			// _as400dt stays set as well, because getRelationsTable and getASPGroupName read it.
			setAS400(_as400dt.getAS400());
		}
		return _as400;
	}

	/**
	 * Sets the connection attribute of the AbstractIBMiCommandTask object
	 *
	 * @param as400
	 *            The new connection value
	 */
	private void setAS400(AS400 as400) {
		_as400 = as400;
		_isSetAS400 = true;
	}

	protected HashMap<String, IISeriesHostObjectBrief> getRelationsTable() {
		// Null until getAS400 has resolved the system.
		if (_as400dt != null) {
			return _as400dt.getRelationsTable();
		}
		return null;
	}
	
	protected String getASPGroupName(){
		// Requires getAS400 to have run first; before that _as400dt is null.
		return _as400dt.IASPGroup;
	}

	protected String getBaseIFSPath(String libraryName){
		return IAntTaskUtils.getBaseIFSPath(getASPGroupName(), libraryName);
	}
}
