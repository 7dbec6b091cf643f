package com.ibm.iant.taskdefs.build;

import com.ibm.iant.taskdefs.AbstractIBMiCommandTask;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class IBMICommandTask extends AbstractIBMiCommandTask {
  private String _command;
  
  /**
   * Runs a CL command on the IBM i system.
   * 
   */
  public void execute() throws BuildException
  {
  	// A missing command fails the build before runCommand is reached.
  	if (_command == null) {
  		  		log("The required 'command' parameter was not provided.", Project.MSG_ERR);
		  		// throw an execption, exit the task to fail the build
		  		throw new BuildException("The required 'command' parameter was not provided.");
  	}
    String commandString = _command;		
		// fail build if command is unsuccessful
		setFailOnError(true);
		runCommand(commandString);
	}
  
  /**
   * Sets the CL command to run on the IBM i system.
   * 
   * @param command A CL comments to execute on the IBM i system.
   */
  public void setCommandString(String command) {
    this._command = command;
    // Logged when Ant sets the attribute during configuration, not when the task runs.
    log("command --> "+command, Project.MSG_INFO);
	}
}
