package com.ibm.iant.types;

/**
 * Pattern set used to identify libraries to be searched. PatternSets are used
 * to include or exclude names in the output that matches a pattern. Nested
 * includes and excludes are valid in the XML definition.
 */
public class ILibraryPatternSet extends IPatternSet {

	@Override
	protected INameEntry createINameEntry() {
		// Include and exclude names here are library names, limited to 10 characters.
		return new ILibraryNameEntry();
	}

	/**
	 * Patternset cloning method
	 * 
	 * @return ILibraryPatternSet clone of original set
	 */
	public Object clone() {
		return (ILibraryPatternSet) super.clone();
	}

}
