package com.ibm.iant.types;

/**
 * Class to associate the object name with the the properties of object type and
 * object attributes.
 */
public class IBindingDirectoryNameEntry extends IAbstractObjectEntry {

	/** object type */
	private final String type = "*BNDDIR";

	/**
	 * The method returns the type of the object. For Binding Directory its
	 * *BNDDIR
	 * 
	 * @return the object type
	 */
	public String getType() {
		// This value is constant, so every entry of this class searches with OBJTYPE(*BNDDIR:...).
		return type;
	}
}
