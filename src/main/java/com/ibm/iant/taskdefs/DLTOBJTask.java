/*
 * Deletes IBM i objects by choosing a DLT command from each object's type. It handles a single
 * object given by attributes or each object in a nested object set. Both modes go through
 * getDeleteObjectCommand, which maps the type to a command name and adds the qualified object
 * name. They then append otheroptions before calling runCommand.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBrief;
import com.ibm.iant.types.IObjectSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class DLTOBJTask extends AbstractIBMiCommandTask 
{
    /**
     * The default library is used only in single mode; objects from a set supply their own
     * library.
     */
    private final static String DEFAULT_LIB = "*LIBL"; 	 //$NON-NLS-1$

    private String lib = DEFAULT_LIB;
    private String obj = null;
    private String objtype = null;
    
    private String otheroptions = ""; //$NON-NLS-1$

    public DLTOBJTask() 
    {
        super();
    }

    public void execute() throws BuildException 
    {
		if (getResourceCollection() != null) {

            // deleting a resource collection of objects
            
            IResourceCollection resourceCollection = this.getResourceCollection();
	        
	        Iterator iter;
			// Failures anywhere in the loop, including the type check and runCommand, are logged
			// and rethrown wrapped in a new BuildException; objects earlier in the set stay
			// deleted.
			try {
                
                // loop through resources, assuming resources are of
                // acceptable type
				
				iter = resourceCollection.iterator();
				while (iter.hasNext()) 
				{
                    
                    Object curRes = iter.next();
                    
                    if (!(curRes instanceof ISeriesHostObjectBrief)) {
                    	String errorMsg = "Unexpected resource type in resource set.";
                        log(errorMsg, Project.MSG_ERR);
                        throw new BuildException(errorMsg);
                    }

                    ISeriesHostObjectBrief curObject = (ISeriesHostObjectBrief)curRes;
                    	
					String commandString = getDeleteObjectCommand(curObject.getLibrary(), curObject.getName(), curObject.getType());
					
					// A space is always added, so with no other options the command ends in a
					// trailing space.
					commandString += " " + otheroptions; //$NON-NLS-1$
					runCommand(commandString);
				}
			} catch (Exception e) {
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}
            return;
        }
        
		// single resource style parameter handling
		if (this.obj == null) {
			// Only null is rejected for object and type; a blank value still goes on to the
			// command builder.
			String errorMsg = "No object name provided.";
			log(errorMsg, Project.MSG_ERR);
			throw new BuildException(errorMsg);
        }

        // require object type as well
        
        if (this.objtype == null) {
        	String errorMsg = "No object type provided.";
            log(errorMsg, Project.MSG_ERR);
            throw new BuildException(errorMsg);
    	}
		
		String commandString = getDeleteObjectCommand(this.lib, this.obj, this.objtype); 
		commandString += " " + otheroptions; //$NON-NLS-1$
		runCommand(commandString);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // public accessors methods, invoked by ant engine
    //
    ///////////////////////////////////////////////////////////////////////////

   public void setLibrary(String lib) 
    {
        this.lib = lib;
        IAntTaskUtils.logParam(getProject(), "library --> " + lib); //$NON-NLS-1$
    }
    
    public void setObject(String obj)
    {
        this.obj = obj;
        IAntTaskUtils.logParam(getProject(), "object --> " + obj); //$NON-NLS-1$
    }
    
    public void setObjecttype(String objType)
    {
        this.objtype = objType;
        IAntTaskUtils.logParam(getProject(), "objecttype --> " + objType); //$NON-NLS-1$
    }

	public void setOtheroptions(String option)
	{
		this.otheroptions = option;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + option); //$NON-NLS-1$
	}
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Create methods, invoked by ant engine
    //
    ///////////////////////////////////////////////////////////////////////////

    public IObjectSet createIObjectSet() 
    {
        return (IObjectSet) super.createIResourceCollection(new IObjectSet());
    }

    /**
     * Derives the command name by removing one leading asterisk from the type and prefixing DLT,
     * so "*PGM" gives DLTPGM. Three types whose command names do not follow that pattern are
     * overridden below. A type given without the asterisk is also prefixed but misses the
     * overrides, so "FILE" becomes DLTFILE.
     */
    private String getDeleteObjectCommand(String libraryName, String objectName, String objectType)
    {
    	String type = objectType;
    	if(type.startsWith("*"))
    	{
    		type = type.substring(1);
    	}
    	String deleteCommand = "DLT" + type;
    	
    	if("*FILE".equals(objectType))
    	{
    		deleteCommand = "DLTF";
    	}
    	else if("*MODULE".equals(objectType))
    	{
    		deleteCommand = "DLTMOD";
    	}
    	else if("*MENU".equals(objectType))
    	{
    		deleteCommand = "DLTMNU";
    	}
    	
    	// Two spaces separate the command from the positional qualified name, for example "DLTF
    	// MYLIB/CUSTFILE".
    	deleteCommand += ("  " + libraryName + "/" + objectName);
    	return deleteCommand;
    		
    }
}
