/*
 * Removes source members with RMVM, either one member named by the library, sourcefile and member
 * attributes or every member in a nested member set. execute decides the mode by whether a
 * resource collection exists and formats FILE and MBR clauses into the shared fields. It then
 * appends otheroptions and hands the text to runCommand. The setters only store and log values for
 * Ant.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.ISeriesHostMemberBrief;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class DLTMBRTask extends AbstractIBMiCommandTask 
{
    private final static String RMVM_CMD = "RMVM "; //$NON-NLS-1$
    
	/**
	 * Used only in single mode; members from a set carry their own library.
	 */
	private final static String DEFAULT_LIB = "*LIBL"; //$NON-NLS-1$
    
    private String lib = DEFAULT_LIB; 
    private String srcf = null;
    private String mbr = null;
    private String otheroptions = ""; //$NON-NLS-1$
    
    /**
     * Scratch fields rebuilt for every command, holding no state between commands.
     */
    private String _fileParm = ""; //$NON-NLS-1$
    private String _mbrParm = ""; //$NON-NLS-1$

    public DLTMBRTask() 
    {
        super();
    }

    public void execute() throws BuildException 
    {
		if (getResourceCollection() != null) {

			// Grab the resource collection
			
			IResourceCollection resourceCollection = getResourceCollection();
	    	
	        Iterator iter;
			// All loop failures, including the type check below and runCommand, are caught here,
			// logged and rethrown wrapped, so a BuildException from inside ends up as the cause.
			// Members processed before the failure are already removed.
			try {
                
                // loop through resources, assuming resources are of
                // acceptable type
				
				iter = resourceCollection.iterator();
				while (iter.hasNext()) 
				{

                    Object curRes = iter.next();
                    
                    if (!(curRes instanceof ISeriesHostMemberBrief)) {
                    	String errorMsg = "Unexpected resource type in resource set.";
                        log(errorMsg, Project.MSG_ERR);
                        throw new BuildException(errorMsg);
                    }
                    
                    ISeriesHostMemberBrief curMember = (ISeriesHostMemberBrief)curRes;
                    
					// Example: a member PGM1 in MYLIB/QRPGSRC gives "RMVM FILE(MYLIB/QRPGSRC)
					// MBR(PGM1) " followed by otheroptions.
					_fileParm = "FILE(" + curMember.getLibrary() + "/" + curMember.getFile() + ") "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					_mbrParm = "MBR(" + curMember.getName() + ") "; //$NON-NLS-1$ //$NON-NLS-2$
					
					String commandString = RMVM_CMD + _fileParm + _mbrParm + otheroptions ;
                    
					runCommand(commandString);
                }
			} catch (Exception e) {
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}
            return;
        } else {

            //
            // single resource style parameter handling
    
    		// require a source file and member name
    
    		if (this.srcf == null || srcf.trim().length() == 0) {
            	// The source file is checked before the member, so when both are missing only this
            	// message is reported.
            	String errorMsg = "No source file name provided.";
    			log(errorMsg, Project.MSG_ERR);
    			throw new BuildException(errorMsg);
            } else {
                if (this.mbr == null || this.mbr.trim().length() == 0) {
                	String errorMsg = "No member name provided.";
                    log(errorMsg, Project.MSG_ERR);
                    throw new BuildException(errorMsg);
            	} else {
                    // Without a library attribute this yields FILE(*LIBL/srcf), leaving the
                    // library list to locate the file.
                    _fileParm = "FILE(" + lib + "/" + srcf + ") "; //$NON-NLS-1$ //$NON-NLS-2$
                    _mbrParm = "MBR(" + mbr + ") "; //$NON-NLS-1$ //$NON-NLS-2$
    				
    				String commandString = RMVM_CMD + _fileParm + _mbrParm + otheroptions ;
                    runCommand(commandString);
            	}
            }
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
        IAntTaskUtils.logParam(getProject(), "library --> " + lib); //$NON-NLS-1$
    }
    
    public void setSourcefile(String srcf)
    {
        this.srcf = srcf;
        IAntTaskUtils.logParam(getProject(), "sourcefile --> " + srcf); //$NON-NLS-1$
    }
    
    public void setMember(String mbr) 
    {
        this.mbr = mbr;
        IAntTaskUtils.logParam(getProject(), "member --> " + mbr); //$NON-NLS-1$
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

    public IMemberSet createIMemberSet() 
    {
        // Ant calls this for a nested member set element and then configures the returned set from
        // it; it is registered through createIResourceCollection.
        return (IMemberSet) super.createIResourceCollection(new IMemberSet());
    }    
}
