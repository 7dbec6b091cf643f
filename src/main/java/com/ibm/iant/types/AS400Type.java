package com.ibm.iant.types;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.User;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.etools.iseries.util.AS400Factory;
import com.ibm.iant.taskdefs.IAntTaskUtils;

import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Class for connecting to the IBM i box.
 */

public class AS400Type extends DataType {

	/** The AS400 object to be passed to tasks */
	private final AS400 _as400;

	/**
	 * Optional table that can be set by a task and used elsewhere to store
	 * results from queries. Many tasks return numerous results that the user
	 * may want to use further along in the build.
	 */
	private final HashMap<String, IISeriesHostObjectBrief> relationsTable;

	/**
	 * Values starting with this are Ant property references that were never resolved. The setters
	 * skip them, so the connection keeps its earlier setting.
	 */
	private static final String PROPERTY_PREFIX = "${";
	/** Test to see if we should attempt to change the job CCSID of every job */
	private boolean shouldSetCCSIDJob = false;

	/** Whether the CCSID of the job has been set or not */
	private boolean setCCSIDJob = false;

	/**
	 * This property is read on every getAS400 call. Any non-empty value makes the first call run
	 * CHGJOB with it.
	 */
	private static final String CCSID_JOB_PROPERTY = "teamp.build.jobCCSID";

	/**
	 * If true, then the IASP should be set from the options in the following
	 * properties: "team.enterprise.ibmi.toolkit.setASP" and
	 * "team.enterprise.ibmi.toolkit.ASPName"
	 */
	private boolean usesASP;

	/**
	 * IASP name from the property
	 * "team.enterprise.ibmi.toolkit.ASPName".
	 */
	private String aspName;

	/**
	 * IASP group name to be used to set the IASP group. IASP name same as the
	 * group name
	 */
	public String IASPGroup = "";

	/**
	 * Set to true once the IASPGroup has been initialized.
	 */
	private boolean isASPGroupInitialized = false;

	/**
	 * Constructor
	 */
	public AS400Type() {
		_as400 = AS400Factory.getInstance().getAS400();
		relationsTable = new HashMap<String, IISeriesHostObjectBrief>();
	}

	/**
	 * Set the IBM i system name (host name). Empty values and unresolved
	 * property references are ignored.
	 * 
	 * @param systemname
	 *            IBM i system name (TCP/IP host name)
	 * @throws PropertyVetoException
	 */
	public void setSystemname(String systemname) throws PropertyVetoException {
		if (systemname == null || systemname.trim().length() == 0
				|| systemname.trim().startsWith(PROPERTY_PREFIX))
			return;

		_as400.setSystemName(systemname);
		getProject().log("[AS400Type] systemname --> " + systemname,
				org.apache.tools.ant.Project.MSG_DEBUG);
	}

	/**
	 * Set the IBM i user id that will be used to connect to the system.
	 * Empty values and unresolved property references are ignored.
	 * 
	 * @param userid
	 *            user ID
	 * @throws PropertyVetoException
	 */
	public void setUserid(String userid) throws PropertyVetoException {
		if (userid == null || userid.trim().length() == 0
				|| userid.trim().startsWith(PROPERTY_PREFIX))
			return;

		_as400.setUserId(userid);
	}

	/**
	 * Set the password for the user to connect to the system. Empty values
	 * and unresolved property references are ignored.
	 * 
	 * @param userpw
	 *            The password for the user.
	 */
	public void setUserpassword(String userpw) {
		if (userpw == null || userpw.trim().length() == 0
				|| userpw.trim().startsWith(PROPERTY_PREFIX))
			return;

		_as400.setPassword(userpw);
	}

	/**
	 * Return the AS400 object
	 * 
	 * @return AS400 object
	 */
	public AS400 getAS400() {
		Project project = getProject();
		// Once a value has been seen, shouldSetCCSIDJob stays true, and setCCSIDJob limits the
		// command to one successful run per instance. A value of 1208 builds CHGJOB CCSID(1208).
		String ccsidJob = project.getProperty(CCSID_JOB_PROPERTY);

		if (ccsidJob != null && !ccsidJob.equals(""))
			shouldSetCCSIDJob = true;

		if (shouldSetCCSIDJob && !setCCSIDJob) {
			CommandCall command = new CommandCall(_as400);

			String changeJobCommandString = "CHGJOB CCSID(" + ccsidJob + ")";
			project.log("Running Command: " + changeJobCommandString);
			try {
				boolean ok = command.run(changeJobCommandString);
				if (ok) {
					setCCSIDJob = true;
				} else {
					AS400Message[] messageList = command.getMessageList();
					if (messageList.length > 0) {
						for (int i = 0; i < messageList.length; i++) {
							AS400Message m = messageList[i];
							log(m.getText(), Project.MSG_ERR);
						}
					}
					// This exception is caught just below and rethrown with the command text, so
					// callers always see the "Cannot run" message.
					throw new BuildException("the command failed");
				}
			} catch (Exception e) {
				throw new BuildException("Cannot run " + changeJobCommandString + ": " + e.getMessage(), e);
			}
		}
		// Sets Active IASP name
		if (!isASPGroupInitialized) {

			// If the property "team.enterprise.ibmi.toolkit.ASPName" is not
			// empty then the aspName is set from the property
			// "team.enterprise.ibmi.toolkit.ASPName", otherwise by using
			// User.getIASPNames().

			aspName = project.getProperty("team.enterprise.ibmi.toolkit.ASPName");
			// Boolean.valueOf is true only for "true" in any case. A missing property gives false,
			// and then no IASP is set.
			usesASP = Boolean.valueOf(project
					.getProperty("team.enterprise.ibmi.toolkit.setASP"))
					.booleanValue();

			// This flag is set before setIASPGroup runs because that method calls getAS400 again.
			// The nested call then skips this block instead of recursing without end.
			isASPGroupInitialized = true;
			project.log("[AS400Type] property \"team.enterprise.ibmi.toolkit.setASP\" --> ["
							+ usesASP + "]",
					org.apache.tools.ant.Project.MSG_VERBOSE);
			project.log("[AS400Type] property \"team.enterprise.ibmi.toolkit.ASPName\" --> ["
							+ aspName + "]",
					org.apache.tools.ant.Project.MSG_VERBOSE);

			// Set the IASP group only if property needs it
			if (usesASP) {
				// getting ASP name from the property
				// "team.enterprise.ibmi.toolkit.ASPName".
				if (aspName != null && !aspName.trim().isEmpty()) {
					// IASP name
					IASPGroup = aspName;
					setIASPGroup(aspName);
					project.log("[AS400Type] aspGroupName --> " + aspName,
							org.apache.tools.ant.Project.MSG_VERBOSE);
				} else if (aspName == null || aspName.trim().isEmpty()) { // if
																			// not
																			// use
																			// User.getIASPNames().
					String[] userIASPs = null;
					String iasp = "";
					try {
						// A lookup failure is only printed. The build goes on with no IASP set,
						// and the log below shows null.
						userIASPs = new User(_as400, _as400.getUserId())
								.getIASPNames();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only the first IASP of the user profile is used.
					if (userIASPs != null && userIASPs.length > 0) {
						iasp = userIASPs[0];
						setIASPGroup(iasp);
						IASPGroup = iasp;
					}
					project.log(
							"[AS400Type] User.getIASPNames() --> "
									+ Arrays.toString(userIASPs) + ", iasp => "
									+ iasp,
							org.apache.tools.ant.Project.MSG_VERBOSE);
				}
			}
		}
		return _as400;
	}

	/**
	 * Get the relations table
	 * 
	 * @return hash map of relations table
	 */
	public HashMap<String, IISeriesHostObjectBrief> getRelationsTable() {
		// The same map is returned each time, so results one task stores are visible to later
		// tasks using this instance.
		return relationsTable;
	}

	/**
	 * Runs SETASPGRP for the given group, e.g. IASP1 gives SETASPGRP ASPGRP(IASP1). It goes
	 * through getAS400, which is why the caller marks IASP setup as done first.
	 */
	private void setIASPGroup(String aspGroupName) {
		String command = "SETASPGRP ASPGRP(" + aspGroupName + ")";
		IAntTaskUtils.runCommand(command, getAS400(), getProject(), true);
	}
}
