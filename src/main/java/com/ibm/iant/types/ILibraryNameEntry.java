package com.ibm.iant.types;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Class to associate the library name properties.
 */

public class ILibraryNameEntry extends INameEntry {

	/**
	 * Defined to store the library name and check for the valid length.
	 * 
	 * @param name
	 *            name to initialize
	 */
	public void setName(String name) {
		// Library names of 11 characters or more fail the build, and a null name throws
		// NullPointerException.
		if (name.length() > 10) {
			log("Library name cannot be more than 10 " + "characters.", Project.MSG_ERR);
			throw new BuildException("Library name cannot be more than 10 "
					+ "characters.");
		}
		super.setName(name);
	}
}
