/*
 * Builds and runs CHGOWN commands that give objects a new owner, always with RVKOLDAUT(*YES) and
 * with any extra options appended as given. When a nested object set was supplied, one command
 * runs for each object in it. Otherwise the library, name and type attributes describe a single
 * object. getObjectPath turns each object into its /QSYS.LIB path, and the commands go through the
 * base task's runCommand, which receives the failOnError setting.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBrief;
import com.ibm.iant.types.IObjectSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CHGOWNERTask extends AbstractIBMiCommandTask 
{
	private static final String DEFAULT_RVKOLDAUT = "*YES";    //$NON-NLS-1$
	private static final String CHGOWN_COMMAND = "CHGOWN ";    //$NON-NLS-1$
	
	private String lib = null;
	private String obj = null;
	private String objtype = null;
    private String newowner = null;    
    /**
     * Final and has no setter, so every command revokes the old owner's authorities.
     */
    private final String rvkoldaut = DEFAULT_RVKOLDAUT;
    /**
     * Appended verbatim after the RVKOLDAUT parameter, so it must already be valid CL parameter
     * text. It is empty by default.
     */
    private String otheroptions = "";               //$NON-NLS-1$
  
    /**
     * These fields are rebuilt before every command and afterwards hold the parameters of the last
     * command that was run.
     */
    private String _objParm = "";               //$NON-NLS-1$
    private String _newOwnerParm = "";          //$NON-NLS-1$
    private String _rvkoldautParm = "";         //$NON-NLS-1$
    
    /**
     * execution
	 * @exception BuildException
     * */
    @Override
    public void execute() throws BuildException
    {	        	
    	// Checked before either mode, so an object set without a new owner fails here too.
    	if (newowner == null || newowner.trim().length()==0)
    	{
    		log("No new owner provided.",Project.MSG_ERR);    //$NON-NLS-1$
	        throw new BuildException("No new owner provided.");    //$NON-NLS-1$
    	}    	
	    
    	IResourceCollection resourceCollection = getResourceCollection();
    	// A nested object set takes precedence, and the library, name and type attributes are then
    	// ignored.
    	if (resourceCollection != null){
			try
			{
				Iterator iter = resourceCollection.iterator();
				while (iter.hasNext()){
					Object curRes = iter.next(); 
					if (curRes instanceof ISeriesHostObjectBrief){
						ISeriesHostObjectBrief curObject = (ISeriesHostObjectBrief)curRes;
						String objectPath = getObjectPath(curObject.getLibrary(), curObject.getName(), curObject.getType());
		    			_objParm = "OBJ('" + objectPath +"') ";    //$NON-NLS-1$    //$NON-NLS-2$
		    	        _newOwnerParm = "NEWOWN(" + newowner + ") ";         //$NON-NLS-1$    //$NON-NLS-2$
		    	        _rvkoldautParm = "RVKOLDAUT(" + rvkoldaut + ") ";         //$NON-NLS-1$    //$NON-NLS-2$
		        		String commandString = CHGOWN_COMMAND + _objParm + _newOwnerParm 
		        			+ _rvkoldautParm + otheroptions;
		        		runCommand(commandString);
		        		
		        		
					} else {
						String msg = "Unexpected resource type in resource set.";
						log(msg, Project.MSG_ERR);
						// This exception is caught by the handler below and wrapped in another
						// BuildException.
						throw new BuildException(msg);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, including a failing command or the type check above, ends the loop,
				// so the objects after it are not processed.
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}
		} else {
	    	// Single-object mode needs all three attributes to be non-blank.
	    	if (lib == null || lib.trim().length()==0)
	    	{
	    		String msg = "No object library name provided.";
	    		log(msg, Project.MSG_ERR);
		        throw new BuildException(msg); 
	    	}	    	
	    	    	
			if (obj == null || obj.trim().length()==0)
	    	{
	    		String msg = "No object name provided.";
	    		log(msg, Project.MSG_ERR);
		        throw new BuildException(msg); 
	    	}	    	
	
			if (objtype == null || objtype.trim().length()==0)
	    	{
	    		String msg = "No object type provided.";
	    		log(msg, Project.MSG_ERR);
		        throw new BuildException(msg); 
	    	}	    	
	    	
	    	String objectPath = getObjectPath(lib, obj, objtype);
			_objParm = "OBJ('" + objectPath +"') ";    //$NON-NLS-1$    //$NON-NLS-2$
	        _newOwnerParm = "NEWOWN(" + newowner + ") ";         //$NON-NLS-1$    //$NON-NLS-2$
	        _rvkoldautParm = "RVKOLDAUT(" + rvkoldaut + ") ";         //$NON-NLS-1$    //$NON-NLS-2$
	        		
	        String commandString = CHGOWN_COMMAND + _objParm + _newOwnerParm 
	        			+ _rvkoldautParm + otheroptions;
	        		
	    	runCommand(commandString);
		}	    	
    }

	/**
     * library of the object whose owner is changed
     * */
	public void setObjectlibrary(String s)
	{
		this.lib = s;
		IAntTaskUtils.logParam(getProject(), "objectlibrary --> " + s);    //$NON-NLS-1$
	}

	/**
     * name of the object whose owner is changed
     * */
	public void setObjectname(String s)
	{
		this.obj = s;
		IAntTaskUtils.logParam(getProject(), "objectname --> " + s);    //$NON-NLS-1$
	} 

	/**
     * type of the object whose owner is changed
     * */
	public void setObjecttype(String s)
	{
		this.objtype = s;
		IAntTaskUtils.logParam(getProject(), "objecttype --> " + s);    //$NON-NLS-1$
	} 

	/**
     * User profile who will own the object specified on the object parameter
     * */
    public void setNewowner(String s)
    {
        this.newowner = s;        
        IAntTaskUtils.logParam(getProject(), "newowner --> " + s);    //$NON-NLS-1$
    }
    
    /**
     * Any other options needed for the command (optional)
     * */   
    public void setOtheroptions(String o)
    {
        otheroptions = o;   
        IAntTaskUtils.logParam(getProject(), "otheroptions --> " + o);    //$NON-NLS-1$    
    }
    
    public IObjectSet createIObjectSet()
	{
		return (IObjectSet)super.createIResourceCollection(new IObjectSet());
	}
    
	private String getObjectPath(String libraryName, String objectName, String objectType){
		String objectExtension = objectType;
		// Drops the leading asterisk to form the path extension, so "*PGM" becomes "PGM".
		if (objectExtension.startsWith("*")){
			objectExtension = objectExtension.substring(1);
		}
		String objectPath = null;
		// Only the exact value "*LIB" is treated as a library, and its own library argument is
		// ignored: object APPLIB gives /QSYS.LIB/APPLIB.LIB. Other types nest under the library,
		// so MYLIB, PGM1, *PGM gives /QSYS.LIB/MYLIB.LIB/PGM1.PGM.
		if ("*LIB".equals(objectType)){
			objectPath = "/QSYS.LIB/" + objectName + ".LIB";
		} else {
			objectPath = "/QSYS.LIB/" + libraryName + ".LIB" + "/" + objectName + "." + objectExtension;
		}
		return objectPath;
	}
	
}
