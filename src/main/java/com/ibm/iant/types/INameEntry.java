package com.ibm.iant.types;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectComponent;

/**
 * A nested include or exclude entry of a pattern set. It holds the name
 * pattern; subclasses add the type and attribute parts of the pattern string.
 */
public class INameEntry extends ProjectComponent {

	/** The name pattern of this entry */
	private String name;

	/**
	 * Set the name pattern of this entry.
	 * 
	 * @param name
	 *            name or generic name
	 */
	public void setName(String name) {
		this.name = name;
		// getProject() is null until setProject() runs, and logNameParam() then skips the message.
		logNameParam(getProject(), "[INameEntry] name --> " + name);
	}

	/**
	 * Return the name pattern of this entry
	 * 
	 * @return the name pattern
	 */
	public String getName() {
		return name;
	}

	/**
	 * Builds the pattern string of this entry; the name unless a subclass
	 * adds more.
	 * 
	 * @return the pattern string
	 */
	protected String getPatternString() {
		// Subclasses override this to add type and attribute; here it is the name as set, or null
		// if none was set.
		return getName();
	}

	/**
	 * Log a parameter set on an entry at debug level.
	 * 
	 * @param project
	 *            the project to log to
	 * @param msg
	 *            message to be logged
	 */
	public static void logNameParam(Project project, String msg) {
		if (project != null) {
			project.log(msg, Project.MSG_DEBUG);
		}
	}
}
