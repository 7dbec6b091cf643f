// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;

/**
 * Stand-in for a connection to an IBM i system. The system is the folder
 * named after the system name in the folder that the Java system property
 * "ibmi.stub.root" names (default "ibmi-systems"); that folder stands for the
 * system's integrated file system root. Each AS400 object is one job, started
 * on first use.
 */
public class AS400 {

	public static final int COMMAND = 2;

	/** The system property naming the folder that holds the stand-in systems */
	public static final String ROOT_PROPERTY = "ibmi.stub.root";

	private String systemName;
	private String userId;
	private Job job;
	private GregorianCalendar signonDate;

	public AS400() {
	}

	public AS400(String systemName, String userId, String password) {
		this.systemName = systemName;
		this.userId = userId;
	}

	public void setSystemName(String systemName) throws PropertyVetoException {
		this.systemName = systemName;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setUserId(String userId) throws PropertyVetoException {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Ignored: any password signs on here, unlike the real class, which checks it.
	 */
	public void setPassword(String password) {
	}

	public void setGuiAvailable(boolean guiAvailable) throws PropertyVetoException {
	}

	/**
	 * Connects: starts the job of this object on the system's folder.
	 */
	public synchronized void connectService(int service) throws AS400SecurityException, IOException {
		if (job != null) {
			return;
		}
		File folder = getSystemFolder();
		if (systemName == null || !folder.isDirectory()) {
			throw new IOException("System " + systemName + " not found: " + folder);
		}
		job = Job.start(folder, userId);
		signonDate = new GregorianCalendar();
	}

	/** Disconnects: ends the job of this object; a later use starts a new one */
	public synchronized void disconnectAllServices() {
		job = null;
	}

	public boolean isConnected() {
		return job != null;
	}

	public Job[] getJobs(int service) throws AS400SecurityException, IOException {
		connectService(service);
		return new Job[] { job };
	}

	public GregorianCalendar getSignonDate() throws AS400SecurityException, IOException {
		connectService(COMMAND);
		return signonDate;
	}

	/**
	 * Always 37 here; the real class reports the system's CCSID.
	 */
	public int getCcsid() {
		return 37;
	}

	/** Stand-in: the folder that stands for this system's IFS root */
	public File getSystemFolder() {
		return new File(System.getProperty(ROOT_PROPERTY, "ibmi-systems"), String.valueOf(systemName));
	}

	/** Stand-in: the job of this object, connecting first if needed */
	public Job getJob() throws IOException {
		try {
			connectService(COMMAND);
		} catch (AS400SecurityException e) {
			throw new IOException(e);
		}
		return job;
	}
}
