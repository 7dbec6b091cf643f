// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostListStatusCallback;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectFactory;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostListObjectBriefFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in: the base of a processor that calls a host API which returns its
 * list in a user space of the job: the user space, the API error code
 * structure, the CCSIDs, the trace log (written to the job log) and cancel.
 */
public abstract class ISeriesAbstractHostAPIProcessor {

	/** The factory of the entries when none is set */
	protected static final IISeriesHostObjectFactory DEFAULT_OBJECT_FACTORY_BRIEF = new ISeriesHostListObjectBriefFactory();

	/** Whether the text of a system needs double-byte conversion, by system */
	protected static final Map<AS400, Boolean> dbcsConvert = new Hashtable<AS400, Boolean>();

	/** The factory of the entries, if set */
	protected IISeriesHostObjectFactory returnObjectFactory;

	/** Set when the request is cancelled */
	protected boolean cancel;

	private static final String USER_SPACE = String.format("%-10s%-10s", "QIANTLIST", "QTEMP");

	private AS400 system;
	private boolean trace;
	private String tracePrefix = "";
	private PrintStream traceStream;
	private String library;
	private String objectName;
	private final ErrorCodeStructure errorCode = new ErrorCodeStructure();

	public ISeriesAbstractHostAPIProcessor() {
	}

	public ISeriesAbstractHostAPIProcessor(AS400 system) {
		this.system = system;
	}

	public AS400 getSystem() {
		return system;
	}

	public void setSystem(AS400 system) {
		this.system = system;
	}

	public void setTracing(boolean trace, String prefix) {
		this.trace = trace;
		this.tracePrefix = prefix;
	}

	public boolean isTraceOn() {
		return trace;
	}

	/** The trace log: the job log of the system */
	public PrintStream getLogFileStream() {
		if (traceStream == null) {
			try {
				traceStream = new PrintStream(new FileOutputStream(system.getJob().getLogFile(), true), true);
			} catch (IOException e) {
				traceStream = System.err;
			}
		}
		return traceStream;
	}

	public void logMessage(String message) {
		if (trace) {
			getLogFileStream().println(tracePrefix + message);
		}
	}

	public void logException(Exception e) {
		logMessage(e.toString());
	}

	/** Logs the messages of a program call; returns the first as text, or null */
	public String logHostMessages(ProgramCall call, String api) {
		String first = null;
		for (AS400Message message : call.getMessageList()) {
			logMessage(api + ": " + message);
			first = first == null ? message.toString() : first;
		}
		return first;
	}

	public void registerCancelQuerier(IISeriesHostListStatusCallback callback) {
	}

	public boolean isCancelled() {
		return cancel;
	}

	/** No warnings are kept between requests */
	public void clearWarnings() {
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setObjectType(String objectType) {
	}

	public int getClientCCSID() {
		return system.getCcsid();
	}

	public int getHostCCSID() {
		return system.getCcsid();
	}

	public static String padString(String text, int length) {
		return String.format("%-" + length + "." + length + "s", text);
	}

	public ErrorCodeStructure getErrorCodeStructure() {
		return errorCode;
	}

	/** The qualified name of the user space, as the host API takes it */
	public byte[] getUserSpaceAPIName() {
		return new AS400Text(20).toBytes(USER_SPACE);
	}

	public void createUserSpaceOnHost() throws Exception {
		system.getJob().getUserSpaces().put(USER_SPACE, new byte[0]);
	}

	public void closeUserSpace() throws Exception {
		system.getJob().getUserSpaces().remove(USER_SPACE);
	}

	/** Reads the user space from an offset into the buffer */
	public void readUserSpace(byte[] buffer, int offset) throws Exception {
		byte[] space = system.getJob().getUserSpaces().get(USER_SPACE);
		System.arraycopy(space, offset, buffer, 0, Math.min(buffer.length, space.length - offset));
	}

	/**
	 * Stand-in: the error code parameter of a host API: bytes provided,
	 * bytes available, then the message id and text.
	 */
	public static class ErrorCodeStructure {

		private static final int SIZE = 128;

		private final ProgramParameter parameter;

		ErrorCodeStructure() {
			byte[] data = new byte[SIZE];
			System.arraycopy(new AS400Bin4().toBytes(SIZE), 0, data, 0, 4);
			parameter = new ProgramParameter(data, SIZE);
		}

		public ProgramParameter getInputProgramParameter() {
			return parameter;
		}

		/** The error that the last call returned, or null */
		public String getReturnedError() {
			byte[] data = parameter.getOutputData();
			int available = data == null ? 0 : new AS400Bin4().toInt(data, 4);
			return available == 0 ? null
					: ((String) new AS400Text(Math.min(available, SIZE - 8)).toObject(data, 8)).trim();
		}
	}
}
