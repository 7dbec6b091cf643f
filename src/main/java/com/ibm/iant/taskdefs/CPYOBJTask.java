package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.iant.types.IObjectSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * <p>The CPYOBJ task allows an Ant process to copy objects 
 *    on the IBM i host, using the CRTDUPOBJ command.
 * <p>Attributes:
 * <ul>
 * <li> fromlibrary: Name of library to copy from</li>
 * <li> fromobjecttype: The object type</li>
 * <li> fromobject: The name of the object to copy from</li>
 * <li> tolibrary: Library to which the object is copied (Default = *FROMLIB) </li>
 * <li> newobject: Name of the new object (Default = *obj) </li>
 * <li> otheroptions: The exact format of the parameter string should be provided.
 *      For example "PGMTYPE(*RPG) USE(*SYSVAL)"
 * </ul>
 */
public class CPYOBJTask extends AbstractIBMiCommandTask {
    /**
     * Default value for TOLIB parameter
     */
    private static final String DEFAULT_TO_LIB = "*FROMLIB"; //$NON-NLS-1$

    /**
     * Default value for NEWOBJ parameter
     */
    private static final String DEFAULT_NEW_OBJ = "*OBJ"; //$NON-NLS-1$
    
    /**
     * Command name
     */
    private static final String CRTDUPOBJ_CMD = "CRTDUPOBJ "; //$NON-NLS-1$

    // Task parameters
    private String fromlib = null;
    /**
     * fromlibrary, fromobject and fromobjecttype are required only when no object set is nested.
     */
    private String obj = null;
    private String objtype = null;
    /**
     * The defaults *FROMLIB and *OBJ together name the source object itself, so at least one must
     * be changed for a single copy.
     */
    private String tolib = DEFAULT_TO_LIB;
    private String newobj = DEFAULT_NEW_OBJ;
    private String otheroptions = ""; //$NON-NLS-1$
    
    // parameter strings to be used to construct the command string
    private String _objParm = "";
    private String _fromLibParm = "";
    private String _objTypeParm = "";
    private String _toLibParm = "";
    private String _newObjParm = "";
    
    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        // Need to check if we are called via a resource collection
        IResourceCollection resourceCollection = getResourceCollection();

        // If this was called with IObjectset then we call CRTDUPOBJ for each object. 
        if (resourceCollection != null) {
            // Need to ensure that the required parameter 'tolib'
            // is set before we process.
            if (tolib ==  null || tolib.trim().length() == 0 || tolib.equalsIgnoreCase("*FROMLIB")) {
                // In object-set mode the target library must be named explicitly. Empty, blank and
                // *FROMLIB in any case are rejected, and newobject is not checked here.
                log("Did not specify TOLIB parameter",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("Did not specify TOLIB parameter"); //$NON-NLS-1$
            }
            
            // The try also catches the BuildException thrown below and any failure from
            // runCommand. Each is logged again and wrapped in a new BuildException. Objects
            // duplicated before the failure stay duplicated.
            try {
                // Copying an object set.
                Iterator iter = resourceCollection.iterator();
                while (iter.hasNext()) {
                    Object curRes = iter.next();
                    if (!(curRes instanceof IISeriesHostObjectBrief))  {
                        log("Unexpected resource type in resource set.",Project.MSG_ERR); //$NON-NLS-1$
                        throw new BuildException("Unexpected resource type in resource set."); //$NON-NLS-1$
                    }
                    IISeriesHostObjectBrief curObject = (IISeriesHostObjectBrief)curRes;
                    
                    // The name, library and type come from each entry, so fromlibrary, fromobject
                    // and fromobjecttype are ignored here.
                    _objParm = "OBJ(" + curObject.getName() + ") ";
                    _fromLibParm = "FROMLIB(" + curObject.getLibrary() + ") ";
                    _objTypeParm = "OBJTYPE(" + curObject.getType() + ") ";
                    _toLibParm = "TOLIB(" + tolib + ") ";
                    // newobject applies to every entry. Any value other than *OBJ gives every
                    // object in the set the same new name.
                    _newObjParm = "NEWOBJ(" + newobj + ") ";
                    
                    String copyCommandString =
                        CRTDUPOBJ_CMD + _objParm + _fromLibParm
                                            + _objTypeParm + _toLibParm + _newObjParm + otheroptions;
                    runCommand(copyCommandString);
                } // end while
            } catch (Exception e) {
                log(e,Project.MSG_ERR);
                throw new BuildException(e);
            }
        } else {
            // Need to ensure that the required parameter 'fromlib'
            // is set before we process.
            if (fromlib == null) {
                log("The required 'fromlibrary' parameter was not provided.",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("The required 'fromlibrary' parameter was not provided."); //$NON-NLS-1$
            
            }
            if (obj == null) {
                log("The required 'fromobject' parameter was not provided.",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("The required 'fromobject' parameter was not provided."); //$NON-NLS-1$
            
            }
            if (objtype == null) {
                log("The required 'fromobjecttype' parameter was not provided.",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("The required 'fromobjecttype' parameter was not provided."); //$NON-NLS-1$
            }    
            // The copy is rejected only when both the library and the name resolve to the source.
            // The library is blank, *FROMLIB or equal to fromlibrary ignoring case, and the name
            // is blank, *OBJ or equal to fromobject. For example, APP/PGM1 with tolibrary "app" is
            // rejected, but adding newobject PGM2 is allowed.
            if ((tolib == null || tolib.trim().length() == 0 || tolib.equalsIgnoreCase("*FROMLIB") || tolib.equalsIgnoreCase(fromlib)) && 
                    (newobj == null || newobj.trim().length() == 0 || newobj.equalsIgnoreCase("*OBJ") || newobj.equalsIgnoreCase(obj))) {
                log("Cannot copy object to itself.",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("Cannot copy object to itself."); //$NON-NLS-1$
            }
            
            _objParm = "OBJ(" + obj + ") ";
            _fromLibParm = "FROMLIB(" + fromlib + ") ";
            _objTypeParm = "OBJTYPE(" + objtype + ") ";
            _toLibParm = "TOLIB(" + tolib + ") ";
            _newObjParm = "NEWOBJ(" + newobj + ") ";
    
            // For example: CRTDUPOBJ OBJ(PGM1) FROMLIB(APP) OBJTYPE(*PGM) TOLIB(DEV) NEWOBJ(*OBJ),
            // followed by otheroptions exactly as given.
            String copyCommandString = CRTDUPOBJ_CMD + _objParm + _fromLibParm
                                    + _objTypeParm + _toLibParm + _newObjParm + otheroptions;
            runCommand(copyCommandString);
        }
    } // end execute

    /**
     * Set FROMLIB parameter
     */
    public void setFromlibrary(String fromLib)
    {
        this.fromlib = fromLib;
        IAntTaskUtils.logParam(getProject(), "fromlibrary --> " + fromLib); //$NON-NLS-1$
    }
    
    /**
     * Set FROMOBJ parameter
     */
    public void setFromobject(String obj)
    {
        this.obj = obj;
        IAntTaskUtils.logParam(getProject(), "fromobject --> " + obj); //$NON-NLS-1$
    }
    
    /**
     * Set OBJTYPE parameter
     */
    public void setFromobjecttype(String objType)
    {
        this.objtype = objType;
        IAntTaskUtils.logParam(getProject(), "fromobjecttype --> " + objtype); //$NON-NLS-1$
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
     * Set NEWOBJ parameter
     */
    public void setNewobject(String newObj)
    {
        this.newobj = newObj;
        IAntTaskUtils.logParam(getProject(), "newobject --> " + newObj); //$NON-NLS-1$
    }
    /**
     * Set Other parameters
     * The exact format of the parameter string should be provided.
     * For example "PGMTYPE(*RPG) USE(*YES)"
     */
    public void setOtheroptions(String option)
    {
        this.otheroptions = option;
        IAntTaskUtils.logParam(getProject(), "otheroptions --> " + option); //$NON-NLS-1$
    }
    
    /**
     * Create a IObjectSet
     *
     * @return a IObjectSet resource collection
     */
    public IObjectSet createIObjectSet()
    {
        // Nesting an object set makes execute run CRTDUPOBJ once per object, taking the name,
        // library and type from each object.
        return (IObjectSet) super.createIResourceCollection(
                          new IObjectSet());
    }
    
} // end CPYOBJTask
