// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for a job on the system: its number, library list, local data
 * area and user spaces. Its log is the file JOBLOG/&lt;number&gt;.log in the
 * system's folder. A job starts with the system part QSYS QSYS2 QUSRSYS, no
 * current library and the user part QGPL QTEMP; the libraries of that list
 * and the directory /home are made when missing. A job starts with an empty
 * QTEMP: what an earlier job left there is removed.
 */
public class Job {

	private final String number;
	private final File logFile;
	private final List<String> systemLibraries = new ArrayList<String>(List.of("QSYS", "QSYS2", "QUSRSYS"));
	private final List<String> userLibraries = new ArrayList<String>(List.of("QGPL", "QTEMP"));
	private String currentLibrary;
	private String localDataArea = "";
	private final Map<String, byte[]> userSpaces = new HashMap<String, byte[]>();

	private Job(String number, File logFile) {
		this.number = number;
		this.logFile = logFile;
	}

	static synchronized Job start(File systemFolder, String user) throws IOException {
		File logs = new File(systemFolder, "JOBLOG");
		logs.mkdirs();
		String[] names = logs.list();
		// The number counts the job logs, so with three logs the next job is 000004; on a real
		// system the job number is assigned there.
		String number = String.format("%06d", (names == null ? 0 : names.length) + 1);
		for (String library : List.of("QSYS2", "QUSRSYS", "QGPL", "QTEMP")) {
			new File(systemFolder, "QSYS.LIB/" + library + ".LIB").mkdirs();
		}
		Path qtemp = new File(systemFolder, "QSYS.LIB/QTEMP.LIB").toPath();
		try (Stream<Path> paths = Files.walk(qtemp)) {
			for (Path path : paths.filter(p -> !p.equals(qtemp)).sorted(Comparator.reverseOrder()).toList()) {
				Files.delete(path);
			}
		}
		new File(systemFolder, "home").mkdir();
		Job job = new Job(number, new File(logs, number + ".log"));
		job.log("Job " + number + " started for user " + user);
		return job;
	}

	public String getNumber() {
		return number;
	}

	/** Stand-in: the job log file */
	public File getLogFile() {
		return logFile;
	}

	/** Stand-in: append a line to the job log */
	public synchronized void log(String line) throws IOException {
		try (Writer w = new FileWriter(logFile, true)) {
			w.write(line + System.lineSeparator());
		}
	}

	/** Stand-in: logs the escape message of a command or program, if any; the messages sent back */
	AS400Message[] messages(AS400Message escape) throws IOException {
		if (escape == null) {
			return new AS400Message[0];
		}
		log("  " + escape);
		return new AS400Message[] { escape };
	}

	/** Stand-in: the whole library list, system part, current library, user part */
	public List<String> getLibraryList() {
		List<String> libl = new ArrayList<String>(systemLibraries);
		if (currentLibrary != null) {
			libl.add(currentLibrary);
		}
		libl.addAll(userLibraries);
		return libl;
	}

	/** Stand-in: the user part of the library list */
	public List<String> getUserLibraryList() {
		// This gives the job's own list, so changing it changes the job, where the Toolbox returns
		// a String array.
		return userLibraries;
	}

	/** Stand-in: the library that *CURLIB names: the current library, or QGPL when none is set */
	public String getCurrentLibrary() {
		return currentLibrary == null ? "QGPL" : currentLibrary;
	}

	void setCurrentLibrary(String library) {
		currentLibrary = library;
	}

	/** Stand-in: the local data area */
	public String getLocalDataArea() {
		return localDataArea;
	}

	/** Stand-in: change the local data area */
	public void setLocalDataArea(String value) {
		localDataArea = value;
	}

	/** Stand-in: the user spaces of the job, by qualified name */
	public Map<String, byte[]> getUserSpaces() {
		return userSpaces;
	}
}
