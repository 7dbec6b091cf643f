package com.ibm.iant.taskdefs;

import org.apache.tools.ant.BuildException;

/**
 * Retrieves source statements used to create an ILE program, service program, or module object and writes the statements to a database
 *  source file or an IFS file.<br>
 */
public class RTVBNDSRCTask extends AbstractIBMiCommandTask {

	private static final String CMD_NAME = "RTVBNDSRC ";
	
	private String _otheroptionParms = ""; //$NON-NLS-1$
	
	/**
	 * The main routine of this task. During execution, the RTVBNDSRC command will be run
	 * on the host. <br>
	 * 
	 * @throws BuildException
	 *             If a build exception occurs.
	 */
	@Override
	public void execute() throws BuildException {
		// The command carries no parameters of its own. Everything, including the object to
		// retrieve from, must come through otheroptions, and nothing is checked before it runs.
		String commandString = CMD_NAME + _otheroptionParms;
		runCommand(commandString);
	}
	
	public void setOtheroptions (String otheroptions) {
		_otheroptionParms = otheroptions;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions); 
						
	}	
}
