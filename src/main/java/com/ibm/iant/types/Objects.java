package com.ibm.iant.types;

/**
 * An object given by library, name, type and attribute: the output of a
 * build, or an object entry of an include or exclude.
 */
public class Objects {

	/**
	 * Library and name start empty, unlike type and attribute, which start as "*"; deployable
	 * stays false unless set.
	 */
	private String library = "";
	private String name = "";
	private String type = "*";
	private String attribute = "*";
	private boolean deployable = false;

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public boolean isDeployable() {
		return deployable;
	}

	public void setDeployable(boolean deployable) {
		this.deployable = deployable;
	}
}
