package com.ibm.iant.taskdefs;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * This task runs the SAVLIB CL command using the specified parameters.  
 */
public class SAVLIBTask extends AbstractIBMiCommandTask 
{
    private static final String CMD_NAME = "SAVLIB ";
    private static final String DEFAULT_DEVICE = "*SAVF";     
    private String _libParm = "";  
    private String _devParm = "";
    private String _savfParm = "";
    private String _savflib;
    private String _savfname;
    private String _targetreleaseParm = "";
    private String _otheroptionParms = "";           //Any other options that don't have a separate task.
    private boolean _overwriteSavefile = true;

    
    /**
    * Executes the task
    * 
    * @throws BuildException if an error occurs, or if any required parameters have not been set. 
    */
    public void execute() throws BuildException 
    {
        //Check that we have the required parameters and make sure they are not blank
      
        if(_savflib == null)
        {                                       
            log("The required 'savefilelibrary' parameter was not provided.", Project.MSG_ERR);
            throw new BuildException("The required 'savefilelibrary' parameter was not provided.");
        }

        if(_savfname == null)
        {                                       
            log("The required 'savefilename' parameter was not provided.", Project.MSG_ERR);
            throw new BuildException("The required 'savefilename' parameter was not provided.");
        }
        // The library is checked for an empty string because its setter stores it wrapped in
        // LIB(...). The save file names are stored raw and only checked for null, so an empty
        // attribute value passes.
        if(_libParm.equals(""))
        {                                       
            log("The required 'library' parameter was not provided.", Project.MSG_ERR);
            throw new BuildException("The required 'library' parameter was not provided.");
        }        
       
        
        String clearParm = "";
        _devParm="DEV(*SAVF) ";
        _savfParm="SAVF(" + _savflib + "/" + _savfname + ") ";
       
        // Check if the savefile exists on the host.
        boolean savfExists = IAntTaskUtils.doesObjectExist(getAS400(), _savflib,_savfname,"*FILE","SAVF");
        
        // If it exists, only run the command if we're supposed to overwrite it.  
        if (savfExists) {
           // Declining to overwrite logs an error but returns normally, so the build goes on and
           // the save file keeps its old contents.
           if (_overwriteSavefile == false) {
			  log("SAVLIB command was not run because parameter overwritesavefile was set to " +
				"false and the savefile " + _savflib + "/" + _savfname + " exists on the host.", Project.MSG_ERR);
				return;
		  }
          // CLEAR(*ALL) is added only for a save file that already exists, so SAVLIB replaces its
          // contents. A file just made by CRTSAVF is empty and needs no clearing.
          clearParm = "CLEAR(*ALL) ";
        } else {
        	//Otherwise, create the savefile     
        	String command = "CRTSAVF FILE(" + _savflib + "/" + _savfname + ") ";
            IAntTaskUtils.runCommand(command, getAS400(), getProject());
			
			// Now make sure the savefile was created.
        	savfExists = IAntTaskUtils.doesObjectExist(getAS400(), _savflib,_savfname,"*FILE","SAVF");
        	// Whether CRTSAVF worked is judged by looking the file up again. If it is still
        	// missing, the task stops here without an exception.
        	if (savfExists == false) {
        		log("SAVLIB command was not run because savefile " + _savflib + "/" + _savfname + 
				" could not be created on the host.", Project.MSG_ERR);
				return;
        	}
		}       
		   
        
        //Assemble the command for use in RUN COMMAND and run it
        String compileString = CMD_NAME + _libParm + _devParm + _savfParm + clearParm + _targetreleaseParm + _otheroptionParms;
        runCommand(compileString);
            
    }
    
    /**Setter for the library attribute*/
    public void setLibrary(String library)
    {
        // Stored already formatted with a trailing space so execute can concatenate it directly.
        _libParm = "LIB(" + library + ") ";
        IAntTaskUtils.logParam(getProject(), "library --> " + library);
    }
    
    

    /**Setter for the savefilelibrary attribute*/
    public void setSavefilelibrary(String savflib)
    {
        this._savflib = savflib;
        IAntTaskUtils.logParam(getProject(), "savefilelibrary --> " + savflib);
    }
    
    /**Setter for the savefilename attribute*/
    public void setSavefilename(String savfname)
    {
        this._savfname = savfname;
        IAntTaskUtils.logParam(getProject(), "savefilename --> " + savfname);
    }
    
    
    
    /**Setter for the targetrelease attribute*/
    public void setTargetrelease(String targetrelease)
    {
        _targetreleaseParm = "TGTRLS(" + targetrelease + ") ";
        IAntTaskUtils.logParam(getProject(), "targetrelease --> " + targetrelease);
    }
    

    /**Setter for the otheroptions attribute*/
    public void setOtheroptions(String otheroptions)
    {
        this._otheroptionParms = otheroptions;
        IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions);
    }
    

    
    /**Setter for the overwritesavefile attribute*/
    public void setOverwritesavefile(String overwriteSavefile)
    {
      // Only "no" or "false", in any case, turn overwriting off; any other value turns it on.
      if(overwriteSavefile.equalsIgnoreCase("no") || overwriteSavefile.equalsIgnoreCase("false")) 
        _overwriteSavefile = false;
      else 
        _overwriteSavefile = true;
   
        IAntTaskUtils.logParam(getProject(), "overwritesavefile --> " + overwriteSavefile);
    }
    
}
