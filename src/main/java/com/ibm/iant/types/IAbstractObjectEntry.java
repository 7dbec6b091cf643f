package com.ibm.iant.types;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Class to associate the object name with the other properties such as object
 * type and object attributes.
 */
public abstract class IAbstractObjectEntry extends INameEntry {

	/**
	 * Get the type of object. Examples are: *PGM, *FILE, *MENU, etc.
	 * 
	 * @return String object type
	 */
	public abstract String getType();

	/**
	 * Defined to store the object name and check for the valid length.
	 * 
	 * @param name
	 *            name to initialize
	 */
	public void setName(String name) {
		// Names of up to 10 characters pass, and 11 or more fail the build. A null name throws
		// NullPointerException here.
		if (name.length() > 10) {
			log("Object name cannot be more than 10 " + "characters.", Project.MSG_ERR);
			throw new BuildException("Object name cannot be more than 10 "
					+ "characters.");
		}
		super.setName(name);
	}

	/**
	 * Object attribute used when searching for the object; defaults to "*".
	 */
	private String objectAttribute = "*";

	/**
	 * Set object attribute
	 * 
	 * @param objectAttribute
	 *            attribute to search
	 */
	public void setObjectAttribute(String objectAttribute) {
		this.objectAttribute = objectAttribute;
		logNameParam(getProject(),
				"[IAbstractObjectEntry] objectAttribute --> "
						+ objectAttribute);
	}

	/**
	 * Return the attribute of the object
	 * 
	 * @return object attribute
	 */
	public String getObjectAttribute() {
		return objectAttribute;
	}

	/**
	 * Builds the name pattern with the object type and attribute.
	 * 
	 * @return a compatible name pattern
	 */
	protected String getPatternString() {
		// With name MYDIR, type *BNDDIR and the default attribute, this gives "MYDIR
		// OBJTYPE(*BNDDIR:*)".
		return getName() + " OBJTYPE(" + getType() + ":" + getObjectAttribute()
				+ ")";
	}
}
