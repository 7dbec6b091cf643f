// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.filters;

/**
 * Stand-in: a filter of libraries: a generic name, or *LIBL, *USRLIBL, *CURLIB.
 */
public class ISeriesLibraryFilterString extends ISeriesAbstractFilterString {

	private String library;

	public ISeriesLibraryFilterString(String library) {
		this.library = library.trim();
	}

	public String getLibrary() {
		return library;
	}

	public String toString() {
		return library;
	}
}
