/*
 * Restores objects from a save file on the host with RSTOBJ, taking the object names, types and
 * saved library either from attributes or from a nested object set. execute checks the save file
 * attributes and whether the save file exists, then validates or derives the object parameters,
 * and finally assembles and runs a single command. In set mode the derived OBJ, SAVLIB and OBJTYPE
 * fragments overwrite any values the setters stored in the same fields.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBrief;
import com.ibm.iant.types.IObjectSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Restores one or more objects. The objects must have been saved via the SAVLIB 
 * or the SAVOBJ command to a save file.<br>
 */
public class RSTOBJTask extends AbstractIBMiCommandTask {

	private static final String CMD_NAME = "RSTOBJ ";
	private static final String DEFAULT_DEVICE = "*SAVF";
	/**
	 * These fragments are written both by the setters and by set-mode processing in execute. An
	 * unset objecttypes or restoretolibrary leaves its field empty, so that keyword is omitted.
	 */
	private String _objParm = ""; //$NON-NLS-1$
	private String _savlibParm = ""; //$NON-NLS-1$
	private String _devParm = ""; //$NON-NLS-1$
	private String _objtypesParm = ""; //$NON-NLS-1$
	private String _savfParm = ""; //$NON-NLS-1$
	private String _savflib = null;
	private String _savfname = null;
	private String _rstlibParm = ""; //$NON-NLS-1$
	private String _otheroptionParms = ""; //$NON-NLS-1$
	
	/**
	 * The main routine of this task. During execution, the RSTOBJ command will be run
	 * on the host. <br>
	 * 
	 * @throws BuildException
	 *             If a build exception occurs.
	 */
	@Override
	public void execute() throws BuildException {
		if (_savflib == null) {
			log("The required 'savefilelibrary' parameter was not provided.", Project.MSG_ERR);
			throw new BuildException("The required 'savefilelibrary' parameter was not provided.");
		}
		if (_savfname == null) {
			log("The required 'savefilename' parameter was not provided.", Project.MSG_ERR);
			throw new BuildException("The required 'savefilename' parameter was not provided.");
		}
		_devParm = "DEV(" +
    		DEFAULT_DEVICE + ") ";
		_savfParm = "SAVF(" +
			_savflib + "/" + _savfname + ") ";
		
		// The existence check runs before any object validation. A missing save file therefore
		// ends the task with only a logged error, even when objects or library were never given.
		boolean savfExists = IAntTaskUtils.doesObjectExist(getAS400(), _savflib, _savfname,
				"*FILE", "SAVF");
		
		if (savfExists == false) {
			log("RSTOBJ command was not run because savefile " + _savflib + "/" + _savfname +
				" could not be found on the host.", Project.MSG_ERR);		        		
			return;
		}
		
		boolean _restoreSetOfObjects = false;
		if (getResourceCollection() != null) {
			_restoreSetOfObjects = true;
		}
		if (_restoreSetOfObjects == false) {
			// Only emptiness is checked, so a call to setObjects or setSavedlibrary with any
			// value, even an empty one, passes.
			if (_objParm.equals("")) {
				log("The required 'objects' parameter was not provided.", Project.MSG_ERR);
				throw new BuildException("The required 'objects' parameter was not provided.");
			}
			if (_savlibParm.equals("")) {
				log("The required 'library' parameter was not provided.", Project.MSG_ERR);
				throw new BuildException("The required 'library' parameter was not provided.");
			}
		} else { // A resource set was provided: restore the objects it lists,
			     // taking the saved library from the first object in the set.
			HashSet<String> objects = new HashSet<String>();
			HashSet<String> types = new HashSet<String>();
			String savedLib = "";
			String objsString;
			String objTypesString;
			IResourceCollection resourceCollection = getResourceCollection();
			Iterator iter;
			// Exceptions from iterator() are wrapped in a BuildException without being logged
			// here.
			try {
				iter = resourceCollection.iterator();
			} catch (Exception e) {
				throw new BuildException(e);
			}
			// An empty set is logged, and the task returns normally instead of failing the build.
			if (iter.hasNext() == false) {
				log("RSTOBJ command was not run because the resource set that was specified is empty.", Project.MSG_ERR);
				return;
			}
			while (iter.hasNext()) {
				Object curRes = iter.next();
				if (!(curRes instanceof ISeriesHostObjectBrief)) {
					log("Unexpected resource type in resource set.", Project.MSG_ERR);
					throw new BuildException("Unexpected resource type in resource set.");
				}
				ISeriesHostObjectBrief curObject = (ISeriesHostObjectBrief)curRes;
				// savedLib starts empty, so the first object's library becomes the saved library
				// that all later objects are compared against.
				if (savedLib.equals("")) {
					savedLib = curObject.getLibrary();
				}
				// Objects from any other library are logged and skipped rather than failing the
				// build.
				if (!(savedLib.equals(curObject.getLibrary()))) {
					log(". Object " + curObject.getName() + " from library " + curObject.getLibrary() + " was not restored. " + // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							"Objects in object set must be in the same library. " +
							"If they are not all in the same library, only objects from " +
							"the library of the first object in the object set are restored." +
							"This library is" + savedLib + ".", Project.MSG_ERR);
					continue;
				}
				// The HashSets drop duplicate names and types. The single command lists every
				// distinct name and every distinct type, not name-type pairs.
				objects.add(curObject.getName());
				types.add(curObject.getType());
			}
			Iterator<String> iterObjs = objects.iterator();
			Iterator<String> iterTypes = types.iterator();
			objsString = "";
			objTypesString = "";
			// HashSet iteration order is unspecified, so the names in OBJ( ) may not follow set
			// order. Example: A (*PGM, LIBX), B (*FILE, LIBX) and C (*PGM, LIBY) give OBJ(A B),
			// OBJTYPE(*PGM *FILE) in some order and SAVLIB(LIBX), with C skipped.
			while (iterObjs.hasNext()) {
				objsString = objsString + " " + iterObjs.next();
			}
			while (iterTypes.hasNext()) {
				objTypesString = objTypesString + " " + iterTypes.next();
			}
			// Get rid of leading space
			objsString = objsString.trim();
			objTypesString = objTypesString.trim();
			_objParm = "OBJ(" + objsString +
				") ";
			_savlibParm = "SAVLIB(" + savedLib +
				") ";
			_objtypesParm = "OBJTYPE(" + objTypesString +
				") ";

		}
		// The fragments go in the order OBJ, SAVLIB, DEV(*SAVF), OBJTYPE, SAVF, RSTLIB, then
		// otheroptions as given. Each fragment ends with a space, so otheroptions needs no leading
		// separator.
		String compileString = CMD_NAME + _objParm +
			_savlibParm +
			_devParm +
			_objtypesParm +
			_savfParm +
			_rstlibParm +
			_otheroptionParms;

		runCommand(compileString);
	}
	
	public void setObjects (String objects) {
		_objParm = "OBJ(" +
			objects + ") ";
		IAntTaskUtils.logParam(getProject(), "objects --> " + objects); 
	}
	
	public void setSavedlibrary (String savlib) {
		_savlibParm = "SAVLIB(" +
				savlib + ") ";
		IAntTaskUtils.logParam(getProject(), "savedlibrary --> " + savlib); 
	}
	
	public void setObjecttypes (String objtypes) {
		_objtypesParm = "OBJTYPE(" +
			objtypes + ") ";
		IAntTaskUtils.logParam(getProject(), "objecttypes --> " + objtypes); 

	}
	
	public void setSavefilelibrary (String savflib) {
		_savflib = savflib;
		IAntTaskUtils.logParam(getProject(), "savefilelibrary --> " + savflib); 
	}
	
	public void setSavefilename (String savfname) {
		_savfname = savfname;
		IAntTaskUtils.logParam(getProject(), "savefilename --> " + savfname); 
	}
	
	public void setRestoretolibrary (String rstlib) {
		_rstlibParm = "RSTLIB(" +
			rstlib + ") ";
		IAntTaskUtils.logParam(getProject(), "restoretolibrary --> " + rstlib); 
	}
	
	public void setOtheroptions (String otheroptions) {
		_otheroptionParms = otheroptions;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions); 
						
	}
	
	 /**
	  * Ant's create-method convention exposes this as a nested element. The cast assumes the
	  * superclass returns the IObjectSet it was given.
	  */
	 public IObjectSet createIObjectSet() {
	    return (IObjectSet) super.createIResourceCollection(new IObjectSet());
	 }	
}
