// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in: a file or directory in the integrated file system, a real file
 * or folder under the system's folder.
 */
public class IFSFile {

	private final AS400 system;
	private final String path;

	public IFSFile(AS400 system, String path) {
		this.system = system;
		String p = path.replace('\\', '/');
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		this.path = p.startsWith("/") ? p : "/" + p;
	}

	/** Stand-in: the local file, once the system is reached */
	File local() throws IOException {
		system.getJob();
		return new File(system.getSystemFolder(), path);
	}

	public boolean exists() throws IOException {
		return local().exists();
	}

	public boolean isDirectory() throws IOException {
		return local().isDirectory();
	}

	public boolean isFile() throws IOException {
		return local().isFile();
	}

	public boolean mkdir() throws IOException {
		return local().mkdir();
	}

	public boolean delete() throws IOException {
		return local().delete();
	}

	public IFSFile[] listFiles() throws IOException {
		String[] names = local().list();
		IFSFile[] files = new IFSFile[names == null ? 0 : names.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new IFSFile(system, path + "/" + names[i]);
		}
		return files;
	}

	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String getParent() {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? "/" : path.substring(0, slash);
	}

	public String getAbsolutePath() {
		return path;
	}
}
