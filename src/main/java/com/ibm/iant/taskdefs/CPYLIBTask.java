package com.ibm.iant.taskdefs;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * <p>The CPYLIB task allows an Ant process to copy a library
 *    in the local file system on the IBM i host to a new
 *    library.
 * <p>Attributes:
 * <ul>
 * <li> fromlibrary:   Name of library to copy</li>
 * <li> tolibrary:     Name of library to copy to</li>
 * <li> createlibrary: Create library if it does not exist. Default = *YES</li>
 * <li> otheroptions:  Other options to pass onto the CPYLIB command</li>
 * </ul>
 */
public class CPYLIBTask extends AbstractIBMiCommandTask
{
    /**
     * Default value for CRTLIB parameter
     */
    private static final  String DEFAULT_CRTLIB = "*YES"; //$NON-NLS-1$
    
    /**
     * Command name
     */
    private static final String CPYLIB_CMD = "CPYLIB "; //$NON-NLS-1$

    // Task parameters
    private String fromlib = null;
    private String tolib = null;
    private String crtlib = DEFAULT_CRTLIB;
    private String otheroptions = ""; //$NON-NLS-1$
    
    /**
     * These parameter strings are rebuilt on every execute from the fields above.
     */
    private String _fromLibParm = "";
    private String _toLibParm = "";
    private String _crtlibParm = "";

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException
    {
        // Need to ensure that the required parameter 'fromlib'
        // is set before we process.
        if (fromlib ==  null || fromlib.trim().length() == 0) {
            // A name that is empty or only blanks counts as missing, the same as one never set.
            log("Need to provide library name to copy from",Project.MSG_ERR); //$NON-NLS-1$
            throw new BuildException("Need to provide library name to copy from"); //$NON-NLS-1$
        }
        
        // Need to ensure that the required parameter 'tolib'
        // is set before we process.
        if (tolib ==  null || tolib.trim().length() == 0) {
            log("Need to provide library name to copy to",Project.MSG_ERR); //$NON-NLS-1$
            throw new BuildException("Need to provide library name to copy to"); //$NON-NLS-1$
        }
        
        // The names are compared ignoring case, so "mylib" to "MYLIB" is rejected as a copy onto
        // itself.
        if (tolib.equalsIgnoreCase(fromlib)) {
            log("Cannot copy library to itself.",Project.MSG_ERR); //$NON-NLS-1$
            throw new BuildException("Cannot copy library to itself."); //$NON-NLS-1$
        }
        
        _fromLibParm = "FROMLIB(" + fromlib + ") ";
        _toLibParm = "TOLIB(" + tolib + ") ";
        // CRTLIB is always passed, with *YES unless createlibrary was set.
        _crtlibParm = "CRTLIB(" + crtlib + ") ";
        // otheroptions is appended last, exactly as given and with no trailing separator. It must
        // already be valid parameter text.
        String copyCommandString =
            CPYLIB_CMD + _fromLibParm + _toLibParm + _crtlibParm + otheroptions;
        // Execute the command
        runCommand(copyCommandString);
    } // end execute

    /**
     * Set FROMLIB parameter
     */
    public void setFromlibrary(String fromLib)
    {
        this.fromlib = fromLib;
        IAntTaskUtils.logParam(getProject(), "fromlibrary--> " + fromLib); //$NON-NLS-1$
    }
    
    /**
     * Set TOLIB parameter
     */
    public void setTolibrary(String toLib)
    {
        this.tolib = toLib;
        IAntTaskUtils.logParam(getProject(), "tolibrary --> " + toLib); //$NON-NLS-1$
    }
    
    /**
     * Set CRTLIB parameter
     */
    public void setCreatelibrary(String crtlib)
    {
        this.crtlib = crtlib;
        IAntTaskUtils.logParam(getProject(), "createlibrary --> " + crtlib); //$NON-NLS-1$
    }
    
    /**
     * Set Other parameters
     * The exact format of the parameter string should be provided.
     * For example, AUT(*USE) TEXT('This is a test')
     */
    public void setOtheroptions(String option)
    {
        this.otheroptions = option;
        IAntTaskUtils.logParam(getProject(), "otheroptions --> " + option); //$NON-NLS-1$
    }
    
} // end CPYLIBTask
