// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.QSYSFolder;

import java.io.File;

/**
 * Stand-in: the event file of a compile command. writeLDA keeps its library,
 * file and member in the job's local data area; readLDA reads them back and
 * tells whether the member now exists.
 */
public class IBMIQSYSEventFileInformation {

	private static final String EVENT_FILE = "EVFEVENT";

	private final AS400 system;
	private String library;
	private String file;
	private String member;

	public IBMIQSYSEventFileInformation(AS400 system, String command, String member) {
		this.system = system;
		this.member = member;
	}

	/** Keeps the event file of the command in the local data area */
	public void writeLDA(String command, String member) throws Exception {
		Job job = system.getJob();
		String object = IBMIQSYSEventFileCommandDetector.objectName(command);
		String lib = object.contains("/") ? object.substring(0, object.indexOf('/')) : "*CURLIB";
		if (lib.equals("*CURLIB") || lib.equals("*LIBL")) {
			lib = job.getCurrentLibrary();
		}
		job.setLocalDataArea(String.format("%-10s%-10s%-10s", lib, EVENT_FILE, member));
	}

	/** Reads the event file back from the local data area; whether its member exists */
	public boolean readLDA() throws Exception {
		String lda = String.format("%-30s", system.getJob().getLocalDataArea());
		library = lda.substring(0, 10).trim();
		file = lda.substring(10, 20).trim();
		member = lda.substring(20, 30).trim();
		return new File(QSYSFolder.object(system, library, file, "*FILE"), member + ".MBR").isFile();
	}

	public String getEventFileLibraryName() {
		return library;
	}

	public String getEventFileName() {
		return file;
	}

	public String getEventFileMemberName() {
		return member;
	}
}
