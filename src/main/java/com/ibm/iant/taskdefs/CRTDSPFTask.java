/*
 * Builds a CRTDSPF command string and passes it to runCommand, either once per source member in a
 * nested member set or once for the single file named by the attributes. Ant calls the setters
 * before execute. The source-member, option and replace setters store finished command segments,
 * while the others store raw names that execute wraps into FILE and SRCFILE segments. Each segment
 * ends with a space so plain concatenation keeps parameters apart, and an empty segment leaves
 * that parameter out of the command.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * an Ant task that can run the CRTDSPF command on a sequential file source
 * member on a IBM i system host.
 * 
 */
public class CRTDSPFTask extends AbstractIBMiCommandTask {

    // the CL command name for CRTDSPF
    private static final String CMD_NAME = "CRTDSPF ";
    private static final String DEFAULT_FILELIB = "*CURLIB";
    private static final String DEFAULT_SRCLIB = "*LIBL";
    private static final String DEFAULT_SRCFILE = "QDDSSRC";
    
    /**
     * Target library for the created file, used in both modes, so member-set runs also create
     * every file here.
     */
    private String _filelib = DEFAULT_FILELIB;
    private String _filename;
    private String _srclib = DEFAULT_SRCLIB;
    private String _srcfile = DEFAULT_SRCFILE;
    
    /**
     * Command segments shared between the setters and execute; an empty string leaves the
     * parameter out of the command.
     */
    private String _fileParm = "";
    private String _srcfileParm = "";
    private String _srcmemberParm = ""; 
    private String _optionParm = "";
    private String _replaceParm = "";
    /**
     * Appended as given as the last piece, with no trailing space added, so it can carry any
     * further CL parameters.
     */
    private String _otheroptionParms = ""; 
    
	public void execute() throws BuildException {
	    if (getResourceCollection() != null) {
	        IResourceCollection resourceCollection = getResourceCollection();
	        Iterator iter = null;
	        try {
	            // A failure while listing the set is logged and rethrown as a BuildException
	            // before any command runs.
	            iter = resourceCollection.iterator();
	        } catch (Exception e) {
	            log(e,Project.MSG_ERR);
	            throw new BuildException(e);
	        }
	        while (iter.hasNext()) {
	            Object curRes = iter.next();
	            // Stops at the first entry that is not a member; commands for earlier members have
	            // already run by then.
	            if (!(curRes instanceof IISeriesHostMemberNameOnly)) {
	                log("Unexpected resource type in resource set.", Project.MSG_ERR);
	                throw new BuildException("Unexpected resource type in resource set.");
	            }
	            IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly)curRes;
	            // The created file takes the member's name, so member ABC in MYLIB/QDDSSRC with
	            // default settings gives FILE(*CURLIB/ABC) SRCFILE(MYLIB/QDDSSRC) SRCMBR(ABC).
	            _fileParm = new StringBuilder("FILE(").append(_filelib).append("/").append(curMember.getName()).append(") ").toString();
	            // Source library and file come from the member itself, so setSourcelibrary and
	            // setSourcefile have no effect in this mode.
	            _srcfileParm = new StringBuilder("SRCFILE(").append(curMember.getLibrary()).append("/").append(curMember.getFile()).append(") ").toString();
	            // Replaces any SRCMBR segment stored by setSourcemember, and the field keeps the
	            // last member's segment after the loop ends.
	            _srcmemberParm = new StringBuilder("SRCMBR(").append(curMember.getName()).append(") ").toString();

	            String compileString = new StringBuilder(CMD_NAME).append(_fileParm).append(
	                    _srcfileParm).append(_srcmemberParm).append(_optionParm).append(_replaceParm).append(
	                    _otheroptionParms).toString();
	            
	            runCommand(compileString);
	            
	        }
    	} else {
        	// Without a member set the filename attribute is required; the source attributes
        	// default to *LIBL/QDDSSRC.
        	if (_filename == null) {
    		    log("The required 'filename' parameter was not provided.", //$NON-NLS-1$
    			    Project.MSG_ERR);
    		    throw new BuildException(
    			    "The required 'filename' parameter was not provided.");
    		}

	        _fileParm = new StringBuilder("FILE(").append(_filelib).append("/").append(_filename).append(") ").toString();
            if (_srcfile.equals("*NONE")) {
	            _srcfileParm = new StringBuilder("SRCFILE(").append(_srcfile).append(") ").toString();
            } else {
                _srcfileParm = new StringBuilder("SRCFILE(").append(_srclib).append("/").append(_srcfile).append(") ").toString();
            }

            // SRCMBR appears only if setSourcemember was called; otherwise that segment is empty
            // and the parameter is omitted.
            String compileString = new StringBuilder(CMD_NAME).append(_fileParm).append(
                    _srcfileParm).append(_srcmemberParm).append(_optionParm).append(_replaceParm).append(
                    _otheroptionParms).toString();
            
            runCommand(compileString);
    	}
	}
	
	public void setFilelibrary(String filelib) {
		_filelib = filelib;
		IAntTaskUtils.logParam(getProject(), "filelibrary --> " + filelib); //$NON-NLS-1$
	}
	
	public void setFilename(String filename) {
		_filename = filename;
		IAntTaskUtils.logParam(getProject(), "filename --> " + filename); //$NON-NLS-1$
	}

	public void setSourcelibrary(String srclib) {
		_srclib = srclib;
		IAntTaskUtils.logParam(getProject(), "sourcelibrary --> " + srclib); //$NON-NLS-1$
	}
	
	public void setSourcefile(String srcfile) {
		_srcfile = srcfile;
		IAntTaskUtils.logParam(getProject(), "sourcefile --> " + srcfile); //$NON-NLS-1$
	}

	public void setSourcemember(String srcmember) {
		// Stores the finished segment, so a later call replaces it; member-set runs overwrite it
		// once per member.
		_srcmemberParm = new StringBuilder("SRCMBR(").append(srcmember).append(") ").toString();
		IAntTaskUtils.logParam(getProject(), "sourcemember --> " + srcmember); //$NON-NLS-1$
	} 
	
	public void setOption(String option) {
		_optionParm = new StringBuilder("OPTION(").append(option).append(") ").toString();
		IAntTaskUtils.logParam(getProject(), "option --> " + option); //$NON-NLS-1$
	}

	public void setReplace(String replace) {
		_replaceParm = new StringBuilder("REPLACE(").append(replace).append(") ").toString();
		IAntTaskUtils.logParam(getProject(), "replace --> " + replace); //$NON-NLS-1$
	}
	
	public void setOtheroptions(String otheroptions) {
		_otheroptionParms = otheroptions;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions); //$NON-NLS-1$
	}

    /**
     * Passes a new IMemberSet to createIResourceCollection; when getResourceCollection then
     * returns non-null, execute takes the per-member path.
     */
    public IMemberSet createIMemberSet() {
        return (IMemberSet) super.createIResourceCollection(
                new IMemberSet());
    }

}
