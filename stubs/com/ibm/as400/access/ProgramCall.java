// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: calls a program of the system. The stand-in system has two:
 * QSYS/QDBLDBR lists the logical files based on a physical file into a user
 * space of the job (format DBRL0100), QSYS/QLICOBJD sets the build tag of an
 * object. Calling any other program fails; a program path that does not
 * start with /QSYS.LIB is refused.
 */
public class ProgramCall {

	/**
	 * Offsets in the generic header of a list in a user space: the size of
	 * the user space, the offset of the list, its size, the number of entries
	 * and the size of each.
	 */
	static final int HEADER_SIZE = 192, SPACE_SIZE = 104, LIST_OFFSET = 124, LIST_SIZE = 128, ENTRIES = 132,
			ENTRY_SIZE = 136;

	/** The size of a DBRL0100 entry */
	private static final int DBRL0100_SIZE = 48;

	private static final AS400Text TEXT10 = new AS400Text(10);

	private final AS400 system;
	private String program;
	private ProgramParameter[] parameters;
	private AS400Message[] messages = new AS400Message[0];

	public ProgramCall(AS400 system) {
		this.system = system;
	}

	public void setProgram(String program, ProgramParameter[] parameters) throws PropertyVetoException {
		this.program = program;
		this.parameters = parameters;
	}

	public AS400Message[] getMessageList() {
		return messages;
	}

	public boolean run(String program, ProgramParameter[] parameters) throws AS400SecurityException, IOException {
		this.program = program;
		this.parameters = parameters;
		return run();
	}

	public boolean run() throws AS400SecurityException, IOException {
		if (!program.toUpperCase().startsWith("/QSYS.LIB/")) {
			throw new IllegalArgumentException("Path name not valid: " + program);
		}
		String[] parts = program.toUpperCase().split("/");
		String name = parts[parts.length - 1].replace(".PGM", "");
		String library = parts.length > 1 && parts[parts.length - 2].endsWith(".LIB")
				? parts[parts.length - 2].replace(".LIB", "") : "QSYS";
		Job job = system.getJob();
		job.log("CALL PGM(" + library + "/" + name + ")");
		AS400Message escape;
		// Only these two programs run, and any other gives CPF9801, where the Toolbox calls the
		// program on the system.
		if (library.equals("QSYS") && name.equals("QDBLDBR")) {
			escape = listDatabaseRelations(job);
		} else if (library.equals("QSYS") && name.equals("QLICOBJD")) {
			escape = changeObjectDescription();
		} else {
			escape = new AS400Message("CPF9801", "Object " + name + " in library " + library + " not found.", 40, name);
		}
		messages = job.messages(escape);
		return messages.length == 0;
	}

	private static String text(byte[] data, int offset) {
		return ((String) TEXT10.toObject(data, offset)).trim();
	}

	/** QDBLDBR: user space, format, file and library, member, record format, error code */
	private AS400Message listDatabaseRelations(Job job) throws IOException {
		String space = new String(parameters[0].getInputData(), "IBM037");
		byte[] qualified = parameters[2].getInputData();
		String file = text(qualified, 0);
		String library = text(qualified, 10);
		if (!job.getUserSpaces().containsKey(space)) {
			return new AS400Message("CPF9801", "Object " + space.trim() + " not found.", 40, space);
		}
		String error = QSYSFolder.object(system, library, file, "FILE").isDirectory() ? ""
				: "CPF5715 File " + file + " in library " + library + " not found.";
		byte[] code = parameters[5].getInputData().clone();
		ByteBuffer.wrap(code).putInt(4, error.length());
		byte[] text = new AS400Text(Math.max(0, code.length - 8)).toBytes(error);
		System.arraycopy(text, 0, code, 8, text.length);
		// Only the error code parameter gets output data here, where the Toolbox fills each
		// parameter given an output length.
		parameters[5].setOutputData(code);
		if (!error.isEmpty()) {
			return null;
		}
		List<String[]> dependents = new ArrayList<String[]>();
		File[] libraries = QSYSFolder.qsys(system).listFiles((dir, n) -> n.endsWith(".LIB"));
		for (File lib : libraries == null ? new File[0] : libraries) {
			String libName = lib.getName().replace(".LIB", "");
			File[] files = lib.listFiles((dir, n) -> n.endsWith(".FILE"));
			for (File lf : files == null ? new File[0] : files) {
				String basedOn = QSYSFolder.get(lf, "basedon").toUpperCase();
				if (QSYSFolder.get(lf, "attribute").equalsIgnoreCase("LF")
						&& (basedOn.equals(library + "/" + file) || (basedOn.equals(file) && libName.equals(library)))) {
					dependents.add(new String[] { lf.getName().replace(".FILE", ""), libName });
				}
			}
		}
		ByteBuffer list = ByteBuffer.allocate(HEADER_SIZE + dependents.size() * DBRL0100_SIZE);
		list.putInt(SPACE_SIZE, list.capacity()).putInt(LIST_OFFSET, HEADER_SIZE)
				.putInt(LIST_SIZE, dependents.size() * DBRL0100_SIZE).putInt(ENTRIES, dependents.size())
				.putInt(ENTRY_SIZE, DBRL0100_SIZE);
		list.position(HEADER_SIZE);
		for (String[] dependent : dependents) {
			list.put(new AS400Text(DBRL0100_SIZE).toBytes(
					String.format("%-10s%-10s%-10s%-10sD", file, library, dependent[0], dependent[1])));
		}
		job.getUserSpaces().put(space, list.array());
		return null;
	}

	/** QLICOBJD: receiver, object and library, type, changed attributes, error code */
	private AS400Message changeObjectDescription() throws IOException {
		byte[] qualified = parameters[1].getInputData();
		String name = text(qualified, 0);
		String library = text(qualified, 10);
		String type = text(parameters[2].getInputData(), 0);
		File object = QSYSFolder.object(system, library, name, type);
		if (!object.exists()) {
			return new AS400Message("CPF9801", "Object " + name + " in library " + library + " not found.", 40, name);
		}
		ByteBuffer records = ByteBuffer.wrap(parameters[3].getInputData());
		for (int count = records.getInt(); count > 0; count--) {
			int key = records.getInt();
			byte[] data = new byte[records.getInt()];
			records.get(data);
			if (key == ObjectDescription.BUILD_TAG) {
				QSYSFolder.set(object, "tag", new String(data, "IBM037").trim());
			}
		}
		return null;
	}
}
