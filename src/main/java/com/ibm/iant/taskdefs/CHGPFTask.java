package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * <p>The CHGPF task allows an Ant process to change one or more physical
 *    files on the IBM i host system. When a member set is nested, the task
 *    changes the physical file for each member in the set.
 * <p>
 * <pre>
 * Attributes:
 *   filelibrary - The library of the file to change. The default is *LIBL.
 *   filename - The name of the physical file to change.
 *   sourcelibrary - SRCLIB: The library that has the source file. The default is *LIBL.
 *   sourcefile - SRCFILE: The file that has the associated source. The default is *NONE.
 *   sourcemember - SRCMBR: The source member.
 *   option - OPTION: The OPTION parameter of the CHGPF command.
 *   otheroptions - Other options to pass onto the CHGPF command, such as "REUSEDLT(*YES)"
 * Nested elements:
 *   MemberSet
 * </pre>
*/
public class CHGPFTask extends AbstractIBMiCommandTask
{
    /**
     * Command name
     */
    private static final String CMD_NAME = "CHGPF "; //$NON-NLS-1$

    /**
     * Default value for FILELIB parameter
     */
    private static final String DEFAULT_FILELIB = "*LIBL"; //$NON-NLS-1$

    /**
     * Default value for SRCLIB parameter
     */
    private static final String DEFAULT_SRCLIB = "*LIBL"; //$NON-NLS-1$

    /**
     * Default value for SRCFILE parameter
     */
    private static final String DEFAULT_SRCFILE = "*NONE"; //$NON-NLS-1$

    // Task parameters
    private String _filelib = DEFAULT_FILELIB;
    private String _filename;
    private String _srclib = DEFAULT_SRCLIB;
    private String _srcfile = DEFAULT_SRCFILE;
    /**
     * Unlike the other parameter strings, SRCMBR and OPTION are stored already formatted by their
     * setters. All of them start empty, so an unset parameter adds nothing to the command string.
     */
    private String _fileParm = "";
    private String _srcfileParm = "";
    private String _srcmemberParm = "";
    private String _optionParm = "";
    private String _otheroptionParms = "";

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException
    {
        // With a nested member set, FILE, SRCFILE and SRCMBR are built from each member, so
        // filename, sourcelibrary, sourcefile and sourcemember are ignored. Only filelibrary,
        // option and otheroptions still apply.
        if (getResourceCollection() != null) {
            // Change using the IMemberSet resource collection
            IResourceCollection resourceCollection = getResourceCollection();
            Iterator iter;
            // Any failure to obtain the iterator is logged and rethrown as a BuildException, which
            // stops the build before any command runs.
            try {
                iter = resourceCollection.iterator();
            } catch (Exception e) {
                log(e,Project.MSG_ERR);
                throw new BuildException(e);
            }
            
            while (iter.hasNext()) {
                Object curRes = iter.next();
                // A non-member entry stops the build. Commands for the members before it have
                // already run and are not undone.
                if (!(curRes instanceof IISeriesHostMemberNameOnly))  {
                    log("Unexpected resource type in resource set.",Project.MSG_ERR); //$NON-NLS-1$
                    throw new BuildException("Unexpected resource type in resource set."); //$NON-NLS-1$
                }
                IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly)curRes;
                
                // The physical file takes the member's name, qualified with filelibrary. For
                // example, member ORDERS in MYLIB/QDDSSRC gives FILE(*LIBL/ORDERS)
                // SRCFILE(MYLIB/QDDSSRC) SRCMBR(ORDERS).
                _fileParm = "FILE(" + _filelib + "/" + curMember.getName() + ") ";
                _srcfileParm = "SRCFILE(" + curMember.getLibrary() + "/" + curMember.getFile() + ") ";
                _srcmemberParm = "SRCMBR(" + curMember.getName() + ") ";
                
                // The same option and otheroptions text is appended for every member. otheroptions
                // goes last, exactly as given.
                String compileString = CMD_NAME + _fileParm + _srcfileParm + _srcmemberParm + _optionParm + _otheroptionParms;
                runCommand(compileString);
            } // end while reasourceCollection iterator
        } else {
            // Need to ensure that the required parameter 'filename'
            // is set before we process.
            if (_filename == null) {
                log("The required 'filename' parameter was not provided.",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("The required 'filename' parameter was not provided."); //$NON-NLS-1$
            }
            _fileParm = "FILE(" + _filelib + "/" + _filename + ") ";
            // *NONE is passed without a library qualifier. The comparison is case-sensitive, so
            // "*none" would be qualified with sourcelibrary.
            if(_srcfile.equals("*NONE")) {
                _srcfileParm = "SRCFILE(" + _srcfile + ") ";
            } else {
                _srcfileParm = "SRCFILE(" + _srclib + "/" + _srcfile + ") ";
            }
                
            // SRCMBR appears here only if sourcemember was set; otherwise the command omits it.
            String compileString = CMD_NAME + _fileParm + _srcfileParm + _srcmemberParm + _optionParm + _otheroptionParms;
                runCommand(compileString);
        } // end if getResourceCollection
    } // end execute

    /**
     * Set the FILELIBRARY parameter
     */
    public void setFilelibrary(String filelib)
    {
        _filelib = filelib;
        IAntTaskUtils.logParam(getProject(), "filelibrary --> " + filelib); //$NON-NLS-1$
    }
    
    /**
     * Set the FILENAME parameter
     */
    public void setFilename(String filename)
    {
        _filename = filename;
        IAntTaskUtils.logParam(getProject(), "filename --> " + filename); //$NON-NLS-1$
    }
    
    /**
     * Set the SRCLIB parameter
     */
    public void setSourcelibrary(String srclib)
    {
        _srclib = srclib;
        IAntTaskUtils.logParam(getProject(), "sourcelibrary --> " + srclib); //$NON-NLS-1$
    }
    
    /**
     * Set the SRCFILE parameter
     */
    public void setSourcefile(String srcfile)
    {
        _srcfile = srcfile;
        IAntTaskUtils.logParam(getProject(), "sourcefile --> " + srcfile); //$NON-NLS-1$
    }
    
    /**
     * Set the SRCMBR parameter
     */
    public void setSourcemember(String srcmember)
    {
        _srcmemberParm = "SRCMBR(" + srcmember + ") ";
        IAntTaskUtils.logParam(getProject(), "sourcemember --> " + srcmember); //$NON-NLS-1$
    }
    
    /**
     * Set the OPTION parameter
     */
    public void setOption(String option)
    {
        _optionParm = "OPTION(" + option + ") ";
        IAntTaskUtils.logParam(getProject(), "option --> " + option); //$NON-NLS-1$
    }
    
    /**
     * Set Other parameters
     * The exact format of the parameter string should be provided.
     * For example, "REUSEDLT(*YES) TEXT('This is a test')"
     */
    public void setOtheroptions(String otheroptions)
    {
        this._otheroptionParms = otheroptions;
        IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions); //$NON-NLS-1$
    }
    
    /**
     * Create a IMemberSet
     *
     * @return a IMemberSet resource collection
     */
    public IMemberSet createIMemberSet()
    {
        // Nesting a member set makes execute change one physical file per member instead of using
        // filename.
        return (IMemberSet) super.createIResourceCollection(
                          new IMemberSet());
    }
    
} // end CHGPFTask
