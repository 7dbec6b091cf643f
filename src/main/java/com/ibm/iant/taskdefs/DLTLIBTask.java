/*
 * Deletes IBM i libraries with DLTLIB, either the single library named by the library attribute or
 * each library in a nested library set. execute chooses the mode by whether a resource collection
 * was created. It then builds a LIB clause, appends the free-form other options and passes the
 * string to runCommand.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectNameOnly;
import com.ibm.iant.types.ILibrarySet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class DLTLIBTask extends AbstractIBMiCommandTask 
{
    /**
     * Ends in a space so the LIB clause can follow directly.
     */
    private final static String DLT_CMD = "DLTLIB "; //$NON-NLS-1$

    private String lib = null;
    
    private String otheroptions = ""; //$NON-NLS-1$
    
    private String _libParm = ""; //$NON-NLS-1$
    
    public DLTLIBTask()
    {
        super();
    }
    
    public void execute() throws BuildException 
    {    	
		if (getResourceCollection() != null) {

			// Grab the resource collection
			
			IResourceCollection resourceCollection = getResourceCollection();
	    	
	        Iterator iter;
			// The try covers the whole loop, so an unexpected element or a failing runCommand is
			// logged and rethrown wrapped in a new BuildException; libraries earlier in the set
			// are already deleted by then.
			try {
                
                // loop through resources, assuming resources are of
                // acceptable type
				
				iter = resourceCollection.iterator();
				while (iter.hasNext()) 
				{				
	            
					Object curRes = iter.next();
	            
					// Each element must be an object descriptor, and only its name is used; for
					// example, an object named MYLIB gives "DLTLIB LIB(MYLIB) ".
					if (!(curRes instanceof IISeriesHostObjectNameOnly)) {
						String errorMsg = "Unexpected resource type in resource set.";
						log(errorMsg, Project.MSG_ERR);
						throw new BuildException(errorMsg);
					}
	            
					IISeriesHostObjectNameOnly curObject = (IISeriesHostObjectNameOnly)curRes;
	            
					// get details for it
					_libParm = "LIB(" + curObject.getName() + ") ";   //$NON-NLS-1$ //$NON-NLS-2$
	
					String commandString = DLT_CMD + _libParm + otheroptions ;
					runCommand(commandString);
				}
			} catch (Exception e) {
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}
	        return;
        }
		else 
		{
			// single resource style parameter handling
			if (lib == null || lib.trim().length() == 0) {
				// Reached for a null, empty or whitespace-only library attribute, since there is
				// no default library.
				String errorMsg = "No library name provided.";
				log(errorMsg, Project.MSG_ERR);
				throw new BuildException(errorMsg);
			}
			
			_libParm = "LIB(" + lib + ") "; //$NON-NLS-1$ //$NON-NLS-2$
			
			// otheroptions is appended verbatim after the LIB clause, which already ends in a
			// space.
			String commandString = DLT_CMD + _libParm + otheroptions;
			runCommand(commandString);
		}
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // public accessors methods, invoked by ant engine
    //
    ///////////////////////////////////////////////////////////////////////////

    public void setLibrary(String lib)
    {
        this.lib = lib;
        IAntTaskUtils.logParam(getProject(), "library--> " + lib); //$NON-NLS-1$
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

    public ILibrarySet createILibrarySet() 
    {
        return (ILibrarySet) super.createIResourceCollection(new ILibrarySet());
    }
    
}
