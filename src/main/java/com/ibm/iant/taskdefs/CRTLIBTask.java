/*
 * Checks the library name, builds a CRTLIB command from the setter values and passes it to
 * runCommand once per execute call. Setters store raw values; execute wraps them into LIB, TYPE,
 * TEXT and ASP segments, each ending in a space.
 */
package com.ibm.iant.taskdefs;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * an Ant task that can run the CRTLIB command on an IBM i host. 
 */
public class CRTLIBTask extends AbstractIBMiCommandTask {

    private static final String DEFAULT_LIBTYPE = "*PROD";
    private static final String DEFAULT_TEXT = "";
    private static final String CRTLIB_CMD = "CRTLIB ";

    	private String lib = null;
    	private String type = DEFAULT_LIBTYPE;
    	private String text = DEFAULT_TEXT;

    	/**
    	 * A name such as G1 gives ASP(*ASPDEV) ASPDEV(G1); null or empty gives ASPDEV(*SYSTEM).
    	 */
    	private String aspGroupName = "";
    	
    	private String otheroptions = "";
    	
	// pre-defined segments of the CL command
    	private String _libParm = "";
    	private String _typeParm = "";
    	private String _textParm = "";
    	private String _aspParm = "";
    
	public void execute() throws BuildException {
	    
		// A null, empty or all-blank name stops the build before any command is built.
		if (lib == null || lib.trim().length() == 0) {
		    log("Need to provide library name",Project.MSG_ERR);
			throw new BuildException("Need to provide library name");
		}
		
		_libParm = new StringBuilder("LIB(").append(lib).append(") ").toString();
		_typeParm = new StringBuilder("TYPE(").append(type).append(") ").toString();
		// The text is placed inside TEXT() as given, so the empty default produces TEXT() and any
		// quoting is left to the caller.
		_textParm = new StringBuilder("TEXT(").append(text).append(") ").toString();
		
		// with an ASP group the library goes on that ASP device, otherwise on the system ASP
		if (aspGroupName != null && !aspGroupName.isEmpty())
			_aspParm = new StringBuilder("ASP(*ASPDEV) ASPDEV(").append(aspGroupName).append(") ").toString();
		else
			_aspParm = "ASPDEV(*SYSTEM) ";
		
		// With defaults and library MYLIB this gives CRTLIB LIB(MYLIB) TYPE(*PROD) TEXT()
		// ASPDEV(*SYSTEM) followed by any other options as given.
		String createCommandString = new StringBuilder(CRTLIB_CMD).append(_libParm).append(_typeParm).append(_textParm).append(_aspParm).append(otheroptions).toString();
		
		runCommand(createCommandString);
	}

	public void setLibraryname(String lib) {
		this.lib = lib;
		IAntTaskUtils.logParam(getProject(), "libraryname --> " + lib);	//$NON-NLS-1$
	}

	public void setLibrarytype(String type) {
		this.type = type;
		IAntTaskUtils.logParam(getProject(), "librarytype --> " + type);	//$NON-NLS-1$
	}

	public void setText(String text) {
		this.text = text;
		IAntTaskUtils.logParam(getProject(), "text --> " + text);	//$NON-NLS-1$
	}

	public void setOtheroptions(String option) {
		otheroptions = option;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + option);	//$NON-NLS-1$
	}

	public void setASPGroupName(String aspGroupName) {
		this.aspGroupName = aspGroupName;
	}
	
}
