package com.ibm.iant.types;

/**
 * Pattern set used to identify binder objects in a provided library to be
 * searched. PatternSets are used to include or exclude names in the output that
 * matches a pattern. Nested includes and excludes are valid in the XML
 * definition.
 */
public class IBindingDirectoryPatternSet extends IPatternSet {

	@Override
	protected INameEntry createINameEntry() {
		// Entries of this set are binding directory names, so each one is limited to 10
		// characters.
		return new IBindingDirectoryNameEntry();
	}

	/**
	 * Patternset cloning method
	 * 
	 * @return IBindingDirectoryPatternSet clone of original set
	 */
	public Object clone() {
		// The cast fails with ClassCastException if the parent clone yields another type.
		return (IBindingDirectoryPatternSet) super.clone();
	}

}
