// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Stand-in: reads a file of the integrated file system.
 */
public class IFSFileInputStream extends FilterInputStream {

	public IFSFileInputStream(IFSFile file) throws IOException {
		// Reads a local file, not one on the system.
		super(new FileInputStream(file.local()));
	}
}
