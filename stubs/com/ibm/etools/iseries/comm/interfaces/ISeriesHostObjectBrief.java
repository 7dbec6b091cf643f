// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.interfaces;

import com.ibm.as400.access.AS400;

import java.util.Date;

/**
 * Stand-in: a library or object of a list. Two entries for the same
 * library, name and type are equal.
 */
public class ISeriesHostObjectBrief implements IISeriesHostObjectBrief {

	private String name = "";
	private String library = "";
	private String type = "";
	private String subType = "";
	private String description = "";
	private Date dateModified;
	private AS400 system;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getDescription() {
		return description;
	}

	/** Stand-in: set by the list */
	public void setDescription(String description) {
		this.description = description;
	}

	/** Stand-in: the date of last change, kept for the Basic entries */
	Date date() {
		return dateModified;
	}

	/** Stand-in: set by the list */
	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	/** Stand-in: the system the entry was listed from */
	public AS400 getSystem() {
		return system;
	}

	/** Stand-in: set by the list */
	public void setSystem(AS400 system) {
		this.system = system;
	}

	/** The qualified name: LIB/NAME, or LIB/FILE(MEMBER) for a member */
	public String getFullName() {
		return library + "/" + name;
	}

	public boolean equals(Object o) {
		return o instanceof ISeriesHostObjectBrief && toString().equalsIgnoreCase(o.toString());
	}

	public int hashCode() {
		return toString().toUpperCase().hashCode();
	}

	public String toString() {
		return getFullName() + " " + type;
	}
}
