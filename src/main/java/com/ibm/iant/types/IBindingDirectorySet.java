package com.ibm.iant.types;

/**
 * Used to represent a set of binding directory objects. Allows the user to
 * identify objects included as well as excluded into the resource set keyed on
 * a library.
 */
public class IBindingDirectorySet extends AbstractIObjectSet {

	/**
	 * Method to create Binding Directory pattern set
	 * 
	 * @return the pattern to be used
	 */
	public IBindingDirectoryPatternSet createIBindingDirectoryPatternSet() {
		// The set is added to the shared pattern list before it is returned, so attributes Ant
		// sets on it later still apply.
		return (IBindingDirectoryPatternSet) super
				.createIPatternSet(new IBindingDirectoryPatternSet());
	}
}
