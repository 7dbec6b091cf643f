// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

/**
 * Stand-in: the IFS path of a library object.
 */
public class QSYSObjectPathName {

	private final String path;

	public QSYSObjectPathName(String library, String object, String type) {
		// The names are not checked here, where the Toolbox throws on names that are not valid.
		path = "/QSYS.LIB/" + (library.equals("QSYS") ? "" : library + ".LIB/") + object + "." + type;
	}

	public String getPath() {
		return path;
	}
}
