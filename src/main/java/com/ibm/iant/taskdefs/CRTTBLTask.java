/*
 * Builds and runs CRTTBL commands that create tables from source members. It works either once
 * from the task's own attributes or once per member of a nested member set. execute builds the
 * table-type clause first, then picks the mode by whether a resource collection exists. It formats
 * the TBL, SRCFILE and SRCMBR clauses into the shared underscore fields and hands the joined
 * string to runCommand. The setters are called by Ant before execute and only store and log
 * values.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CRTTBLTask extends AbstractIBMiCommandTask 
{
    /**
     * The trailing space lets the first clause follow directly; every clause built below also ends
     * in a space, so the pieces join without extra separators.
     */
    private final static String CMD_NAME = "CRTTBL "; //$NON-NLS-1$
	
	private final static String DEFAULT_LIB = "*CURLIB"; //$NON-NLS-1$
	private final static String DEFAULT_SRCLIB = "*LIBL"; //$NON-NLS-1$
	private final static String DEFAULT_SRCF = "QTBLSRC"; //$NON-NLS-1$
	private final static String DEFAULT_SRCNAME = "*TBL"; //$NON-NLS-1$
	private final static String DEFAULT_TABLE_TYPE = "*CVT"; //$NON-NLS-1$
	
	private String lib = DEFAULT_LIB;
	private String name = null;
	private String srclib = DEFAULT_SRCLIB;
	private String srcfile = DEFAULT_SRCF;
	private String srcmbr = DEFAULT_SRCNAME;
	private String type = DEFAULT_TABLE_TYPE;
	/**
	 * These hold the formatted clauses of the command being built; execute overwrites them for
	 * each command, so they carry nothing meaningful between commands.
	 */
	private String _tblParm = ""; //$NON-NLS-1$
	private String _srcfileParm = ""; //$NON-NLS-1$
	private String _srcmemberParm = ""; //$NON-NLS-1$
	private String _typeParm = ""; //$NON-NLS-1$
	private String _otheroptionParms = ""; //$NON-NLS-1$
	
	public CRTTBLTask() 
	{
		super();
	}
	
    public void execute() throws BuildException 
    {
		String compileString = ""; //$NON-NLS-1$
		
		// Built once before the branch because the table type is the same for every member in
		// collection mode.
		_typeParm = "TBLTYPE(" + type + ") "; //$NON-NLS-1$ //$NON-NLS-2$
		
		if (getResourceCollection() != null) {

			IResourceCollection resourceCollection = getResourceCollection();
			
	        // create iterator for resources
        	Iterator iter;
	        try {
				// Only a failure to obtain the iterator is logged and wrapped here; errors raised
				// later in the loop, including from runCommand, propagate unchanged.
				iter = resourceCollection.iterator();
			} catch (Exception e) {
	            log(e, Project.MSG_ERR);
				throw new BuildException(e);

		}
	        
	        // loop through resources, assuming resources are of
	        // acceptable type
	        
	        while (iter.hasNext()) 
	        {

	            Object curRes = iter.next();
	            
	            // Any element that is not a member descriptor aborts the whole run, by which point
	            // tables for the members before it have already been created.
	            if (!(curRes instanceof IISeriesHostMemberNameOnly)) {
	            	String errorMsg = "Unexpected resource type in resource set.";
	                log(errorMsg, Project.MSG_ERR);
	                throw new BuildException(errorMsg);
	            }
	            
	            IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly)curRes;
		            
	            // get details for it
	            _tblParm = "TBL(" + lib + "/" +curMember.getName() + ") ";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	            // In collection mode the table library still comes from tablelibrary, but the
	            // source library, file and member all come from the member itself, so
	            // sourcelibrary, sourcefile and sourcemember are ignored.
	            _srcfileParm = "SRCFILE(" + curMember.getLibrary() + "/" +curMember.getFile() + ") "; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	            _srcmemberParm = "SRCMBR(" + curMember.getName() + ") "; //$NON-NLS-1$ //$NON-NLS-2$
	            // Example: with defaults and a member XLATE in MYLIB/QTBLSRC this yields "CRTTBL
	            // TBL(*CURLIB/XLATE) SRCFILE(MYLIB/QTBLSRC) SRCMBR(XLATE) TBLTYPE(*CVT) ".
	            compileString = CMD_NAME + _tblParm + _srcfileParm + _srcmemberParm + _typeParm + _otheroptionParms;
	            
	            // run the compile command
	            runCommand(compileString);
			}
	        
        } else {
			//
			// single resource style parameter handling
	
			// require a table name
	
			if (name == null || name.trim().length() <= 0) {
				// A null, empty or whitespace-only tablename all land here; the other attributes
				// have defaults and need no check.
				String errorMsg = "No table name provided.";
				
				log(errorMsg, Project.MSG_ERR);
				throw new BuildException(errorMsg);
	
			} else {
				_tblParm = "TBL(" + lib + "/" + name + ") ";
				_srcfileParm = "SRCFILE(" + srclib + "/" +srcfile + ") "; //$NON-NLS-1$//$NON-NLS-2$
				_srcmemberParm = "SRCMBR(" + srcmbr + ") "; //$NON-NLS-1$ //$NON-NLS-2$
				// otheroptions is appended last and verbatim, so it must already be valid CRTTBL
				// parameter text.
				compileString = CMD_NAME + _tblParm + _srcfileParm + _srcmemberParm + _typeParm + _otheroptionParms; 
										
				// run the compile command
				runCommand(compileString);			
			}
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // public accessors methods, invoked by ant engine
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public void setTablelibrary(String lib) 
    {
        this.lib = lib;
        IAntTaskUtils.logParam(getProject(), "tablelibrary --> " + lib); //$NON-NLS-1$
    }
    
    public void setTablename(String name)
    {
        this.name = name;
        IAntTaskUtils.logParam(getProject(), "tablename --> " + name); //$NON-NLS-1$
    }
    
    public void setSourcelibrary(String srclib) 
    {
        this.srclib = srclib;
        IAntTaskUtils.logParam(getProject(), "sourcelibrary --> " + srclib); //$NON-NLS-1$
    }

    public void setSourcefile(String srcfile) 
    {
        this.srcfile = srcfile;
        IAntTaskUtils.logParam(getProject(), "sourcefile --> " + srcfile); //$NON-NLS-1$
    }

    public void setSourcemember(String srcmbr) 
    {
        this.srcmbr = srcmbr;
        IAntTaskUtils.logParam(getProject(), "sourcemember --> " + srcmbr); //$NON-NLS-1$
    }

    public void setTabletype(String type) 
    {
        this.type = type;
        IAntTaskUtils.logParam(getProject(), "tabletype --> " + type); //$NON-NLS-1$
    }
    
    public void setOtheroptions(String otheroptions) 
    {
    	_otheroptionParms = otheroptions;
        IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions); //$NON-NLS-1$
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Create methods, invoked by ant engine
    //
    ///////////////////////////////////////////////////////////////////////////

    public IMemberSet createIMemberSet() 
    {
        // Ant calls this for a nested member set element and then configures the returned object
        // from that element; it is registered through createIResourceCollection.
        return (IMemberSet) super.createIResourceCollection(new IMemberSet());
    }    
}
