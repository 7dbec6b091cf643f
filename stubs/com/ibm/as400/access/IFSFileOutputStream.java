// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Stand-in: writes a file of the integrated file system.
 */
public class IFSFileOutputStream extends FilterOutputStream {

	public IFSFileOutputStream(IFSFile file) throws IOException {
		// Writes a local file, not one on the system.
		super(new FileOutputStream(file.local()));
	}
}
