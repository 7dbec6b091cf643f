/*
 * Reports whether a target IBM i object is at least as new as every source object by comparing
 * modification dates, usable as an Ant condition or as a property-setting task. createITarget and
 * createISource each keep only the most recently created nested element of their kind. eval reads
 * the first item of the target set and returns false when that set is empty. It then returns false
 * at the first source modified after the target, and true otherwise, including when there are no
 * sources. Errors during iteration or date reading become a BuildException.
 */
package com.ibm.iant.taskdefs;

import java.util.Date;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.condition.Condition;

public class IUpToDate extends org.apache.tools.ant.Task implements Condition {
	private String property;
	private String value;
	private com.ibm.iant.types.ITarget target;
	private com.ibm.iant.types.ISource source;
	/**
	 * Set to true only by execute after eval succeeds.
	 */
	private boolean isUpdateToDate = false;

	public IUpToDate() {
		log("[IUpToDate] constructor", Project.MSG_VERBOSE);
	}

	public void setProperty(String property) {
		this.property = property;
		IAntTaskUtils.logParam(getProject(), "[IUpToDate] property --> " + property);
		log("[IUpToDate] Property set", Project.MSG_DEBUG);
	}

	public void setValue(String value) {
		this.value = value;
		IAntTaskUtils.logParam(getProject(), "[IUpToDate] value --> " + value);
		log("[IUpToDate] value --> " + value, Project.MSG_INFO);
	}

	private String getValue() {
		// An omitted value attribute gives the property the value "true".
		return this.value != null ? this.value : "true";
	}

	public com.ibm.iant.types.ITarget createITarget() {
		this.target = new com.ibm.iant.types.ITarget();
		return this.target;
	}

	public com.ibm.iant.types.ISource createISource() {
		this.source = new com.ibm.iant.types.ISource();
		return this.source;
	}

	public boolean eval() throws BuildException {
		log("eval()", Project.MSG_VERBOSE);

		com.ibm.iant.types.AbstractIResourceSet targetResourceSet = this.target.getAbstractResourceSet();
		com.ibm.iant.types.AbstractIResourceSet sourceResourceSet = this.source.getAbstractResourceSet();

		try {
			Date inputDate = null;
			Date outputDate = null;

			// only the first target object is compared
			Iterator targetIter = targetResourceSet.iterator();

			if (targetIter.hasNext() == false) {
				return false;
			}
			com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic tgtHostObject = (com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic) targetIter
					.next();
			// Only this first target's date is used; any further target items are ignored.
			outputDate = tgtHostObject.getDateModified();
			log("Output Object (" + tgtHostObject.getName() + ") Date: " + outputDate.getTime(), Project.MSG_VERBOSE);

			Iterator i = sourceResourceSet.iterator();
			while (i.hasNext()) {
				com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic hostObj = (com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic) i
						.next();
				inputDate = hostObj.getDateModified();
				log(hostObj.getName() + " Date: " + inputDate.getTime(), Project.MSG_VERBOSE);
				// A negative result means the target is older than this source. For example, an
				// output time of 1000 ms against an input time of 1500 ms returns false. Equal
				// dates count as up to date.
				if (outputDate.compareTo(inputDate) < 0) {
					log("Found out of date input", Project.MSG_VERBOSE);
					return false;
				}
			}
		} catch (Exception e) {
			log("[IUpToDate] " + e.toString(), Project.MSG_ERR);
			throw new BuildException(e);
		}
		return true;
	}

	public void execute() throws BuildException {
		log("[IUpToDate] execute()", Project.MSG_VERBOSE);
		// The property is required because execute exists only to set it.
		if (this.property == null) {
			BuildException ex = new BuildException("property attribute is required.", getLocation());
			String location = ex.getLocation().toString();
			log("[IUpToDate] property attribute is required." + location, Project.MSG_ERR);
			throw ex;
		}
		boolean upToDate = eval();
		if (upToDate) {
			getProject().setNewProperty(this.property, getValue());
			isUpdateToDate = true;
		}
	}

	public boolean isUpdateToDate() {
		return isUpdateToDate;
	}
}
