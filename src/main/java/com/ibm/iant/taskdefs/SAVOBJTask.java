/*
 * Saves IBM i objects into a save file by building and running a SAVOBJ command. execute first
 * checks the save file attributes and makes sure the save file exists, either by creating it with
 * CRTSAVF or, when overwriting is allowed, by adding CLEAR(*ALL). It then takes OBJ, LIB and
 * OBJTYPE either from a nested object set or from the attributes the setters stored. A nested set
 * replaces all three attribute values. Each setter stores a ready-made parameter fragment ending
 * in a space, so the fragments can simply be joined into one command string.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBrief;
import com.ibm.iant.types.IObjectSet;
import com.ibm.iant.types.IResourceCollection;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
*<p>
*<b>SAVOBJTask</b>
*</p>
*
*<p>
*This task runs the SAVOBJ CL command using the specified parameters.  
*</p>
*
*/
public class SAVOBJTask extends AbstractIBMiCommandTask 
{
    private static final String CMD_NAME = "SAVOBJ ";
    private static final String DEFAULT_DEVICE = "*SAVF";     
    /**
     * Fragments start empty so that any parameter never set adds nothing to the joined command.
     * The save file library and name instead stay null until set, which execute treats as missing.
     */
    private String _objParm = "";
    private String _libParm = "";
    private String _devParm = "";
    private String _objtypesParm = "";
    private String _savfParm = "";
    private String _savflib;
    private String _savfname;
    private String _targetreleaseParm = "";
    private String _otheroptionParms = "";           //Any other options that don't have a separate task.
    /**
     * Overwriting is on unless setOverwritesavefile turns it off.
     */
    private boolean _overwriteSavefile = true;

    
      
    /**
     *<p>
     * Executes the task
     *</p>
     * 
     *@throws BuildException if an error occurs, or if any required parameters have not been set. 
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
                
        // DEV and SAVF are always rebuilt here from the save file attributes, so there is no
        // setter for either.
        String clearParm = "";
        _devParm="DEV(*SAVF) ";
        _savfParm="SAVF(" + _savflib + "/" + _savfname + ") ";
       
        // Check if the savefile exists on the host.
        boolean savfExists = IAntTaskUtils.doesObjectExist(getAS400(), _savflib,_savfname,"*FILE","SAVF");
        
        // If it exists, only run the command if we're supposed to overwrite it.  
        if (savfExists) {
           // An existing save file with overwriting off ends the task with only an error log and
           // no exception, so the build goes on.
           if (_overwriteSavefile == false) {
			  log("SAVOBJ command was not run because parameter overwritesavefile was set to " +
				"false and the savefile " + _savflib + "/" + _savfname + " exists on the host.", Project.MSG_ERR);
				return;
		  }
          // With this parameter, SAVOBJ clears the existing save file's contents before saving
          // into it.
          clearParm = "CLEAR(*ALL) ";
        } else {
        	//Otherwise, create the savefile     
        	String command = "CRTSAVF FILE(" + _savflib + "/" + _savfname + ") ";
            // The result of CRTSAVF is not used here; the existence check below decides whether
            // the save can go ahead.
            IAntTaskUtils.runCommand(command, getAS400(), getProject());
			
			// Now make sure the savefile was created.
        	savfExists = IAntTaskUtils.doesObjectExist(getAS400(), _savflib,_savfname,"*FILE","SAVF");
        	// If the save file still cannot be found, the task logs an error and returns without
        	// throwing.
        	if (savfExists == false) {
        		log("SAVOBJ command was not run because savefile " + _savflib + "/" + _savfname + 
				" could not be created on the host.", Project.MSG_ERR);
				return;
        	}
		}
        
                
        //Check for a resource collection
        if(getResourceCollection() != null)
        {
            HashSet<String> objects = new HashSet<String>();
            HashSet<String> types = new HashSet<String>();
            String library = "";
            
            // A nested object set takes priority, and its objects overwrite any objects, library
            // and objecttypes attributes.
            IResourceCollection resColl = getResourceCollection();
            Iterator iter;
            try
            {
                iter = resColl.iterator();
            }
            catch(Exception e)
            {
                // The stack trace is logged at error level before the failure is rethrown as a
                // BuildException.
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String stackTrace = sw.toString();
                log(stackTrace, Project.MSG_ERR);
                e.printStackTrace();
                log(e.toString(), Project.MSG_ERR);
                throw new BuildException(e);
            }
            
            // An empty set logs an error and returns without throwing, even if the save file was
            // just created above.
            if(iter.hasNext() == false)
            {
                log("SAVOBJ command was not run because the resource set that was specified is empty.", Project.MSG_ERR);
                return;
            }
            
            while(iter.hasNext())
            {
                Object curRes = iter.next();
                
                // Every element must be an ISeriesHostObjectBrief. Any other element aborts the
                // whole task, even after earlier elements were accepted.
                if(curRes instanceof ISeriesHostObjectBrief == false)
                {
                    log("Unexpected resource type in resource set.", Project.MSG_ERR);
                    throw new BuildException("Unexpected resource type in resource set.");
                }
                
                ISeriesHostObjectBrief curObject = (ISeriesHostObjectBrief) curRes;
                
                // The library of the first accepted object becomes the single LIB value for the
                // command.
                if(library.equals(""))
                    library = curObject.getLibrary();
                
                if(library.equals(curObject.getLibrary()) == false)
                                 
                {
                    // Objects from any other library are logged and skipped, and the rest of the
                    // set is still processed.
                    log( ". Object "  + curObject.getName() + " from library " + curObject.getLibrary() + " was not saved. Objects " +
                    	 "in object set must be in the same library. If they are not all in the same library, only objects from "+
                    	 "the library of the first object in the object set are saved." + "This library is" + library + ".",Project.MSG_ERR);
                    continue;
                }
                // Names and types go into separate sets, so duplicates collapse. OBJTYPE becomes
                // the union of all the types, not one type per object.
                objects.add(curObject.getName());
                types.add(curObject.getType());
                
            }
            
            Iterator<String> iterObjs = objects.iterator();
            Iterator<String> iterTypes = types.iterator();
            
            String objsString = "";
            String objTypesString = "";
            
            // Each value is added with a leading space and the result is trimmed afterwards. For
            // example, objects A (*PGM) and B (*FILE) give "A B" and "*PGM *FILE", although the
            // order follows the HashSet.
            while(iterObjs.hasNext())
                objsString += " " + iterObjs.next();
            
            while(iterTypes.hasNext())
                objTypesString += " " + iterTypes.next();
            
            objsString = objsString.trim();
            objTypesString = objTypesString.trim();
            
            _objParm = "OBJ(" + objsString + ") ";
            _libParm = "LIB(" + library + ") ";
            _objtypesParm = "OBJTYPE(" + objTypesString + ") ";
            
        }
        
        else //Not using a resource collection
        {
            // Without a nested set, both objects and library are required. Objecttypes is
            // optional, and OBJTYPE is left out when it is not set.
            if(_objParm.equals(""))
            {                                       
                log("The required 'objects' parameter was not provided.", Project.MSG_ERR);
                throw new BuildException("The required 'objects' parameter was not provided.");
            }
            if(_libParm.equals(""))
            {                                       
                log("The required 'library' parameter was not provided.", Project.MSG_ERR);
                throw new BuildException("The required 'library' parameter was not provided.");
            }
       }
      
        
        //Assemble the command for use in RUN COMMAND and run it
        String compileString = CMD_NAME + _objParm + _libParm + _devParm + _objtypesParm + 
                                _savfParm + clearParm + _targetreleaseParm + _otheroptionParms;
        // Fragments are joined in a fixed order, with otheroptions last. The raw otheroptions text
        // is appended as given, after TGTRLS.
        runCommand(compileString);
            
    }
    
    /**Setter for the objects attribute*/
    public void setObjects(String objects)
    {
        // The value goes inside OBJ( ) as written, so several names can be passed separated by
        // spaces.
        _objParm = "OBJ(" + objects + ") ";
        IAntTaskUtils.logParam(getProject(), "objects --> " + objects);
    }
    
    /**Setter for the library attribute*/
    public void setLibrary(String library)
    {
        _libParm = "LIB(" + library + ") ";
        IAntTaskUtils.logParam(getProject(), "library --> " + library);
    }
    
    /**Setter for the objecttypes attribute*/
    public void setObjecttypes(String objtypes)
    {
        _objtypesParm = "OBJTYPE(" + objtypes + ") ";
        IAntTaskUtils.logParam(getProject(), "objecttypes --> " + objtypes);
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
      // Only "no" or "false", in any case, turn overwriting off. Any other value, including a
      // misspelling, leaves it on.
      if(overwriteSavefile.equalsIgnoreCase("no") || overwriteSavefile.equalsIgnoreCase("false")) 
        _overwriteSavefile = false;
      else 
        _overwriteSavefile = true;
   
        IAntTaskUtils.logParam(getProject(), "overwritesavefile --> " + overwriteSavefile);
    }
    
    /**Creates and returns an IObjectSet.  This is used for nested element support*/
    public IObjectSet createIObjectSet()
    {
        // Following the Ant naming rule for nested elements, Ant calls this method for a nested
        // iobjectset element. The set is registered through the superclass, which is where execute
        // later reads it from with getResourceCollection.
        return (IObjectSet)super.createIResourceCollection(new IObjectSet());
    }  
}
