/*
 * Restores a saved library from a save file on the host with RSTLIB, after checking that the
 * required attributes are set and that the save file exists.
 */
package com.ibm.iant.taskdefs;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Restores a library. The library must have been saved via the SAVLIB command to a
 * save file.<br>
 */
public class RSTLIBTask extends AbstractIBMiCommandTask {

	private static final String CMD_NAME = "RSTLIB ";
	private static final String DEFAULT_DEVICE = "*SAVF";
	
	/**
	 * Each *Parm field holds a ready keyword fragment ending in a space. The setters fill them, so
	 * an unset restoretolibrary contributes nothing to the command.
	 */
	private String _savlibParm = ""; //$NON-NLS-1$
	private String _devParm = ""; //$NON-NLS-1$
	private String _savfParm = ""; //$NON-NLS-1$
	private String _savflib = null;
	private String _savfname = null;
	private String _rstlibParm = ""; //$NON-NLS-1$
	private String _otheroptionParms = ""; //$NON-NLS-1$
	
	/**
	 * The main routine of this task. During execution, the RSTLIB command will be run
	 * on the host. <br>
	 * 
	 * @throws BuildException
	 *             If a build exception occurs.
	 */
	@Override
	public void execute() throws BuildException {
		if (_savflib == null) {
			log("The required 'savefilelibrary' parameter was not provided.", Project.MSG_ERR);
			throw new BuildException("The required 'savefilelibrary' parameter was not provided.");
		}
		if (_savfname == null) {
			log("The required 'savefilename' parameter was not provided.", Project.MSG_ERR);
			throw new BuildException("The required 'savefilename' parameter was not provided.");
		}
		// Any setSavedlibrary call, even with an empty value, makes this field non-empty, because
		// the setter wraps its argument in SAVLIB( ).
		if (_savlibParm.equals("")) {
			log("The required 'library' parameter was not provided.", Project.MSG_ERR);
			throw new BuildException("The required 'library' parameter was not provided.");
		}
		_devParm = "DEV(" +
    		DEFAULT_DEVICE + ") ";
		_savfParm = "SAVF(" +
			_savflib + "/" + _savfname + ") ";
		
		// A missing save file is logged as an error, but the method returns normally, so the build
		// continues without running RSTLIB.
		boolean savfExists = IAntTaskUtils.doesObjectExist(getAS400(), _savflib, _savfname,
				"*FILE", "SAVF");
		
		if (savfExists == false) {
			log("RSTLIB command was not run because savefile " + _savflib + "/" + _savfname +
				" could not be found on the host.", Project.MSG_ERR);		        		
			return;
		}
		
		// Example: savedlibrary MYLIB, savefilelibrary BKUP and savefilename MYSAVF give RSTLIB
		// SAVLIB(MYLIB) DEV(*SAVF) SAVF(BKUP/MYSAVF) followed by otheroptions.
		String compileString = CMD_NAME + _savlibParm +
			_devParm +
			_savfParm +
			_rstlibParm +
			_otheroptionParms;

		runCommand(compileString);
	}
	
	public void setSavedlibrary (String savlib) {
		_savlibParm = "SAVLIB(" +
				savlib + ") ";
		IAntTaskUtils.logParam(getProject(), "savedlibrary --> " + savlib); 
	}
	
	public void setSavefilelibrary (String savflib) {
		_savflib = savflib;
		IAntTaskUtils.logParam(getProject(), "savefilelibrary --> " + savflib); 
	}
	
	public void setSavefilename (String savfname) {
		_savfname = savfname;
		IAntTaskUtils.logParam(getProject(), "savefilename --> " + savfname); 
	}
	
	public void setRestoretolibrary (String rstlib) {
		_rstlibParm = "RSTLIB(" +
			rstlib + ") ";
		IAntTaskUtils.logParam(getProject(), "restoretolibrary --> " + rstlib); 
	}
	
	public void setOtheroptions (String otheroptions) {
		_otheroptionParms = otheroptions;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions); 
						
	}
}
