/*
 * Builds and runs CRTRPGMOD commands. Unlike the other member tasks, the sourcemember, option,
 * dbgview and replace setters store finished fragments, and an unset one stays empty, so its
 * parameter is left out. With a nested member set, one command runs per member, naming the module
 * after the member and taking the source file from the member. Otherwise a single command is built
 * from the module and source attributes and their defaults, with no required-name check.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CRTRPGMODTask extends AbstractIBMiCommandTask {

  /**
   * The trailing space separates the command name from the first fragment.
   */
  private static final String CMD_NAME = "CRTRPGMOD ";                               

  private static final String DEFAULT_MODLIB = "*CURLIB";   
  /**
   * Used as the module name in the attribute path when modulename is not set.
   */
  private static final String DEFAULT_MODNAME = "*CTLSPEC";     
  private static final String DEFAULT_SRCLIB = "*LIBL";     
  private static final String DEFAULT_SRCFILE = "QRPGLESRC";

  private String _modlib = DEFAULT_MODLIB;
  private String _modname = DEFAULT_MODNAME;
  private String _srclib = DEFAULT_SRCLIB;
  private String _srcfile = DEFAULT_SRCFILE;
  private String _modParm = "";
  private String _srcfileParm = "";
  /**
   * Empty unless sourcemember is set; the set path overwrites it for each member.
   */
  private String _srcmemberParm = "";
  private String _optionParm = "";
  /**
   * Empty by default, so DBGVIEW is sent only when dbgview is set.
   */
  private	String _dbgviewParm = "";
  private	String _replaceParm = "";
  private	String _otheroptionParms = "";	
 
  
  /* (non-Javadoc)
   * @see org.apache.tools.ant.Task#execute()
   */
  public void execute() throws BuildException {
	  // check for the sub collection of members
	  if (getResourceCollection() != null) {
		
		  // On this path the modulename, sourcelibrary and sourcefile attributes are not used, and
		  // a sourcemember value is replaced by each member name.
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
		    // Members before an entry of the wrong type have already been compiled when this
		    // throws.
		    if (!(curRes instanceof IISeriesHostMemberNameOnly)) { 
		
		           log("Unexpected resource type in resource set.", Project.MSG_ERR);
		           throw new BuildException("Unexpected resource type in resource set.");
		
		    } else {
		  
		        
		      IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly) curRes;

		      // MODULE parm
              this._modParm = "MODULE(" + _modlib + "/" + curMember.getName() + ") "; 

          
		      //--SRCFILE parm
              this._srcfileParm = "SRCFILE(" + curMember.getLibrary() + "/" + curMember.getFile() + ") ";

		      // --SRCMbr parm
		      this._srcmemberParm = "SRCMBR(" + curMember.getName() + ") ";

		      // run the command for each member
			  String compileString = CMD_NAME + _modParm + _srcfileParm + _srcmemberParm + _optionParm + _dbgviewParm + _replaceParm + _otheroptionParms;
		      // For example, member CALC in file QRPGLESRC of library SRCL, with no other setters,
		      // gives "MODULE(*CURLIB/CALC) SRCFILE(SRCL/QRPGLESRC) SRCMBR(CALC) ".
		      runCommand(compileString);
		      
		    }
		  }

	  } else {
	  
	  	// MODULE parm
      	this._modParm = "MODULE(" + _modlib + "/" + _modname + ") ";
      	
      	//--SRCFILE parm
      	this._srcfileParm = "SRCFILE(" + _srclib + "/" + _srcfile + ") ";
      	
      	// run the command
	    String compileString = CMD_NAME + _modParm + _srcfileParm + _srcmemberParm + _optionParm + _dbgviewParm  + _replaceParm + _otheroptionParms;
	    runCommand(compileString);
	  }
  }

  public void setModulelibrary(String modlib) {
      this._modlib = modlib;
      IAntTaskUtils.logParam(getProject(), "modulelibrary --> " + modlib);
  }  

  public void setModulename(String modname) {
      this._modname = modname;
      IAntTaskUtils.logParam(getProject(), "modulename --> " + modname);
  }

  public void setSourcelibrary(String srclib) {
      this._srclib = srclib;
      IAntTaskUtils.logParam(getProject(), "sourcelibrary --> " + srclib);
  }

  public void setSourcefile(String srcfile) {
      this._srcfile = srcfile;
      IAntTaskUtils.logParam(getProject(), "sourcefile --> " + srcfile);
  }

  /**
   * Stored as a finished fragment, unlike the library and file setters above.
   */
  public void setSourcemember(String srcmember) {
      this._srcmemberParm = "SRCMBR(" + srcmember + ") ";
      IAntTaskUtils.logParam(getProject(), "sourcemember --> " + srcmember);
  }

  /**
   * Stored as a finished fragment; OPTION is sent only if this is called.
   */
  public void setOption(String option) {
      this._optionParm = "OPTION(" + option + ") ";
      IAntTaskUtils.logParam(getProject(), "option --> " + option);      
  }

  public void setDbgview(String dbgview) {
      this._dbgviewParm = "DBGVIEW(" + dbgview + ") ";
      IAntTaskUtils.logParam(getProject(), "dbgview --> " + dbgview);
  }
  
  public void setReplace(String replace) {
      this._replaceParm = "REPLACE(" + replace + ") ";
      IAntTaskUtils.logParam(getProject(), "replace--> " + replace);
  }

  /**
   * Appended last, exactly as given.
   */
  public void setOtheroptions(String otheroptions) {
    this._otheroptionParms = otheroptions;
    IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions);
  }

/**
 * Creates the member set for this task
 *
 * @return   The new member set
 */
public IMemberSet createIMemberSet() {
  // Creates the nested member set through the superclass; once it exists, execute takes the
  // per-member path.
  return (IMemberSet) super.createIResourceCollection(new IMemberSet());
}


}
