/*
 * Builds and runs CRTPNLGRP commands. OPTION and REPLACE fragments are built first from their
 * defaults or setters, and both paths share them. With a nested member set, one command runs for
 * each member, taking the panel group name and source member from the member name and the source
 * file from the member's library and file. Without a set, a single command is built from the
 * attributes, and a non-blank panel group name is required.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CRTPNLGRPTask extends AbstractIBMiCommandTask {

	/**
	 * The trailing space separates the command name from the first fragment.
	 */
	private static final String CMD_NAME = "CRTPNLGRP ";                               

	/**
	 * These defaults fill the library, source and option values that are not set through
	 * attributes.
	 */
	private static final String DEFAULT_LIB = "*CURLIB";   
	private static final String DEFAULT_SRCLIB = "*LIBL";     
	private static final String DEFAULT_SRCFILE = "QPNLSRC";     
	private static final String DEFAULT_SRCNAME = "*PNLGRP";     
	private static final String DEFAULT_OPTION = "*EVENTF";
	private static final String DEFAULT_REPLACE = "*YES";

	private String lib = DEFAULT_LIB;
	private String name = null;
	private String srclib = DEFAULT_SRCLIB;
	private String srcfile = DEFAULT_SRCFILE;
	private String srcmbr = DEFAULT_SRCNAME;
	private String option = DEFAULT_OPTION;
	private String replace = DEFAULT_REPLACE;
	/**
	 * The fragments are rebuilt on every execute call, so values left from an earlier run do not
	 * carry over.
	 */
	private String _pnlgrpParm = "";
	private String _srcfileParm = "";
	private String _srcmemberParm = "";
	private String _optionParm = "";
	private String _replaceParm = "";
	private	String _otheroptionParms = "";





	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {


		// OPTION parm
		this._optionParm	= "OPTION(" + option + ") ";
	
		// REPLACE parm
		this._replaceParm	= "REPLACE(" + replace + ") ";
		
		// check for the sub collection of members
		if (getResourceCollection() != null) {

			// On this path the panelgroupname, sourcelibrary, sourcefile and sourcemember
			// attributes are not used.
			IResourceCollection resourceCollection = getResourceCollection();

			Iterator iter;
			try {
				// If the iterator cannot be built, the exception is logged and rethrown as a
				// BuildException.
				iter = resourceCollection.iterator();
			} catch (Exception e) {
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}

			// An empty set runs no command and raises no error.
			while (iter.hasNext()) {

				Object curRes = iter.next();
				// A wrong entry type stops the loop, but commands for the members before it have
				// already run.
				if (!(curRes instanceof IISeriesHostMemberNameOnly)) { 
		
		           log("Unexpected resource type in resource set.", Project.MSG_ERR);
		           throw new BuildException("Unexpected resource type in resource set.");
		
		         } else {
				

	        	
					// For example, member HELP in file QPNLSRC of library SRCL gives
					// "PNLGRP(*CURLIB/HELP) SRCFILE(SRCL/QPNLSRC) SRCMBR(HELP) OPTION(*EVENTF)
					// REPLACE(*YES) ".
					IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly) curRes;

					// PNLGRP parm
		            this._pnlgrpParm = "PNLGRP(" + lib + "/" + curMember.getName() + ") "; 

				
					//--SRCFILE parm
		            this._srcfileParm = "SRCFILE(" + curMember.getLibrary() + "/" + curMember.getFile() + ") ";

					// --SRCMbr parm
					this._srcmemberParm = "SRCMBR(" + curMember.getName() + ") ";
				
				    // run the command for each member
					String compileString = CMD_NAME + _pnlgrpParm + _srcfileParm + _srcmemberParm + _optionParm + _replaceParm + _otheroptionParms;
					runCommand(compileString);
						
				}
			}

		} else {

			// 'name' is required
			if (this.name == null || this.name.trim().length() <= 0) {
				log("No panel group name provided.", Project.MSG_ERR); //$NON-NLS-1$
				throw new BuildException("No panel group name provided."); //$NON-NLS-1$
			}

			// PNLGRP parm
			this._pnlgrpParm = "PNLGRP(" + lib + "/" + name + ") ";
				
			//--SRCFILE parm
			_srcfileParm = "SRCFILE(" + srclib + "/" + srcfile + ") ";
			
			// --SRCMbr parm
			this._srcmemberParm = "SRCMBR(" + srcmbr  + ") ";
			
			// run the command
	        String compileString = CMD_NAME + _pnlgrpParm + _srcfileParm + _srcmemberParm + _optionParm + _replaceParm + _otheroptionParms;
			// With only panelgroupname set, the source file defaults to *LIBL/QPNLSRC and the
			// member to *PNLGRP.
			runCommand(compileString);
			
		}

	}

	/**
	 * @param lib
	 */
	public void setPanelgrouplibrary(String lib) {
		// Applies to both paths, since the set path also uses this library for each panel group.
		this.lib = lib;
		IAntTaskUtils.logParam(getProject(), "panelgrouplibrary --> " + lib);
	}

	/**
	 * @param name
	 */
	public void setPanelgroupname(String name) {
		this.name = name;
		IAntTaskUtils.logParam(getProject(), "panelgroupname --> " + name);
	}


	/**
	 * @param srclib
	 */
	public void setSourcelibrary(String srclib) {
		this.srclib = srclib;
		IAntTaskUtils.logParam(getProject(), "sourcelibrary --> " + srclib);
	}

	/**
	 * @param srcfile
	 */
	public void setSourcefile(String srcfile) {
		this.srcfile = srcfile;
		IAntTaskUtils.logParam(getProject(), "sourcefile --> " + srcfile);
	}


	/**
	 * @param srcmbr
	 */
	public void setSourcemember(String srcmbr) {
		this.srcmbr = srcmbr;
		IAntTaskUtils.logParam(getProject(), "sourcemember --> " + srcmbr);
	}


	/**
	 * @param option
	 */
	public void setOption(String option) {
		// Stored raw and wrapped into the OPTION fragment at the start of execute.
		this.option = option;
		IAntTaskUtils.logParam(getProject(), "option --> " + option);
	}

	/**
	 * @param replace
	 */
	public void setReplace(String replace) {
		this.replace = replace;
		IAntTaskUtils.logParam(getProject(), "replace --> " + replace);
	}

	/**
	 * @param otheroptions
	 */
	public void setOtheroptions(String otheroptions) {
		// Appended last, exactly as given.
		this._otheroptionParms = otheroptions;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions);
	}

	/**
	 * Creates the nested member set through the superclass; once it exists, execute takes the
	 * per-member path.
	 */
	public IMemberSet createIMemberSet() {
		return (IMemberSet) super.createIResourceCollection(new IMemberSet());
	}


}
