package com.ibm.iant.types;

/**
 * Members given by library, source file, name and member type, as an entry
 * of an include or exclude.
 */
public class Members {

	/**
	 * Each part defaults to "*", the value the tests give for any name.
	 */
	private String library = "*";
	private String file = "*";
	private String name = "*";
	private String type = "*";

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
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
}
