/*
 * Moves library objects to another library on the host with the MOVOBJ command. It handles either
 * one object named by the library, object and objecttype attributes, or each object of a nested
 * object set. execute validates the attributes its mode needs, then builds one command string per
 * object and passes it to the inherited runCommand.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBrief;
import com.ibm.iant.types.IObjectSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class MOVOBJTask extends AbstractIBMiCommandTask {

	private static final String DEFAULT_FROM_LIB = "*LIBL";
	private static final String MOVOBJ_CMD = "MOVOBJ ";
	/**
	 * Only single-object mode reads this field, which defaults to *LIBL. tolib has no default and
	 * must be given in both modes.
	 */
	private String lib = DEFAULT_FROM_LIB;
	private String obj = null;
	private String objtype = null;
	private String tolib = null;
	private String otheroptions = ""; //$NON-NLS-1$
	private String _objParm = ""; //$NON-NLS-1$
	private String _objTypeParm = ""; //$NON-NLS-1$
	private String _toLibParm = ""; //$NON-NLS-1$

	@Override
	public void execute() throws BuildException {
		boolean _moveSetOfObjects = false;
		IResourceCollection resourceCollection = getResourceCollection();
		// In set mode each object supplies its own library, name and type, so only tolibrary is
		// checked and the library, object and objecttype attributes are ignored.
		if (resourceCollection != null) {
			_moveSetOfObjects = true;
			if ((tolib == null) || (tolib.trim().length() == 0)) {
				log("Did not specify TOLIB parameter", Project.MSG_ERR);
				throw new BuildException("Did not specify TOLIB parameter");
			}
		} else {
			// Blank values count as missing: a string of spaces fails the trim().length() == 0
			// test just as null does.
			if ((obj == null) || (obj.trim().length() == 0)) {
				log("No object name provided.", Project.MSG_ERR);
				throw new BuildException("No object name provided.");
			}
			if ((objtype == null) || (objtype.trim().length() == 0)) {
				log("No object type provided.", Project.MSG_ERR);
				throw new BuildException("No object type provided.");
			}
			if ((tolib == null) || (tolib.trim().length() == 0)) {
				log("No destination library provided.", Project.MSG_ERR);
				throw new BuildException("No destination library provided.");
			}
		}

		if (_moveSetOfObjects) {
			try {
				Iterator iter = resourceCollection.iterator();
				while (iter.hasNext()) {
					Object curRes = iter.next();
					if (!(curRes instanceof ISeriesHostObjectBrief)) {
						log("Unexpected resource type in resource set.", Project.MSG_ERR);
						throw new BuildException("Unexpected resource type in resource set.");
					}
					ISeriesHostObjectBrief curObject = (ISeriesHostObjectBrief)curRes;
					_objParm = "OBJ(" + curObject.getLibrary() + 
						"/" + curObject.getName() + ") ";
					_objTypeParm = "OBJTYPE(" + curObject.getType() + 
						") ";
					_toLibParm = "TOLIB(" + tolib + 
						") ";

					// Example: object PGMA of type *PGM in SRCLIB, with tolibrary PRODLIB, yields
					// MOVOBJ OBJ(SRCLIB/PGMA) OBJTYPE(*PGM) TOLIB(PRODLIB) followed by
					// otheroptions. Each object gets its own command.
					String moveCommandString = MOVOBJ_CMD + _objParm +
						_objTypeParm +
						_toLibParm +
						otheroptions;
		
					runCommand(moveCommandString);
				}
			} catch (Exception e) {
				// Any exception in the loop, including the BuildException for a wrong resource
				// type, is logged and rewrapped, so objects after the failing one are not moved.
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}				
		} else {
			// Copy object parameters for this "unqualified" run. If we are being invoked to move multiple
			// objects, such information will come to us via resource set processing above.
			_objParm = "OBJ(" + lib + 
				"/" + obj + ") ";
			_objTypeParm = "OBJTYPE(" + objtype + 
				") ";
			_toLibParm = "TOLIB(" + tolib + 
				") ";

			
			String moveCommandString = MOVOBJ_CMD + _objParm +
				_objTypeParm +
				_toLibParm +
				otheroptions;

			runCommand(moveCommandString);
		}
	}

	public void setLibrary(String lib) {
		this.lib = lib;
		IAntTaskUtils.logParam(getProject(), "library --> " + lib); 
	}

	public void setObject(String obj) {
		this.obj = obj;
		IAntTaskUtils.logParam(getProject(), "object --> " + obj); 
	}
	
	public void setObjecttype(String objType) {
		objtype = objType;
		IAntTaskUtils.logParam(getProject(), "objecttype --> " + objType); 
	}
	
	public void setTolibrary(String toLib) {
		tolib = toLib;
		IAntTaskUtils.logParam(getProject(), "tolibrary --> " + toLib); 
	}
	
	public void setOtheroptions (String option) {
		otheroptions = option;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + option); 
						
	}	
	
	 /**
	  * Ant's create-method convention exposes this as a nested element. The cast assumes the
	  * superclass returns the IObjectSet it was given.
	  */
	 public IObjectSet createIObjectSet() {
	    return (IObjectSet) super.createIResourceCollection(new IObjectSet());
	 }	
}
