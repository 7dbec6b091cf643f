// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: runs a CL command in the job of the system. Each command is
 * written to the job log. ADDLIBLE, RMVLIBLE and CHGCURLIB change the library
 * list; the create commands of the tasks create their object (and, with
 * OPTION(*EVENTF), its member of EVFEVENT in the object's library); CPYF
 * copies members and COPY a stream file; every other command is only logged.
 */
public class CommandCall {

	/** Command name: the parameter naming the object, its type, its attribute */
	private static final Map<String, String[]> CREATES = Map.ofEntries(
			Map.entry("CRTBNDRPG", new String[] { "PGM", "PGM", "RPGLE" }),
			Map.entry("CRTBNDCL", new String[] { "PGM", "PGM", "CLLE" }),
			Map.entry("CRTBNDC", new String[] { "PGM", "PGM", "CLE" }),
			Map.entry("CRTBNDCBL", new String[] { "PGM", "PGM", "CBLLE" }),
			Map.entry("CRTCLPGM", new String[] { "PGM", "PGM", "CLP" }),
			Map.entry("CRTPGM", new String[] { "PGM", "PGM", "" }),
			Map.entry("CRTRPGMOD", new String[] { "MODULE", "MODULE", "RPGLE" }),
			Map.entry("CRTCLMOD", new String[] { "MODULE", "MODULE", "CLLE" }),
			Map.entry("CRTCBLMOD", new String[] { "MODULE", "MODULE", "CBLLE" }),
			Map.entry("CRTCMD", new String[] { "CMD", "CMD", "" }),
			Map.entry("CRTDSPF", new String[] { "FILE", "FILE", "DSPF" }),
			Map.entry("CRTPF", new String[] { "FILE", "FILE", "PF" }),
			Map.entry("CRTLF", new String[] { "FILE", "FILE", "LF" }),
			Map.entry("CRTPRTF", new String[] { "FILE", "FILE", "PRTF" }),
			Map.entry("CRTSAVF", new String[] { "FILE", "FILE", "SAVF" }),
			Map.entry("CRTPNLGRP", new String[] { "PNLGRP", "PNLGRP", "" }),
			Map.entry("CRTTBL", new String[] { "TBL", "TBL", "" }),
			Map.entry("CRTLIB", new String[] { "LIB", "LIB", "" }));

	private AS400 system;
	private String command;
	private AS400Message[] messages = new AS400Message[0];

	public CommandCall() {
	}

	public CommandCall(AS400 system) {
		this.system = system;
	}

	public void setSystem(AS400 system) throws PropertyVetoException {
		this.system = system;
	}

	public void setCommand(String command) throws PropertyVetoException {
		this.command = command;
	}

	/**
	 * This stub ignores the option, so getMessageList returns every message made here; in the
	 * Toolbox the option chooses whether no messages, up to ten, or all of them are kept.
	 */
	public void setMessageOption(int option) {
	}

	public AS400Message[] getMessageList() {
		return messages;
	}

	/**
	 * With no system set, this stub fails with a NullPointerException at system.getJob(), where
	 * the Toolbox throws ExtendedIllegalStateException for the unset system property.
	 */
	public boolean run(String command) throws AS400SecurityException, IOException {
		this.command = command;
		Job job = system.getJob();
		job.log(command);
		messages = job.messages(execute(job, command.trim()));
		// This stub reports success only when no message came back; the Toolbox's run returns true
		// whenever the command completes, even if it sent back completion or informational
		// messages.
		return messages.length == 0;
	}

	private AS400Message execute(Job job, String command) throws IOException {
		String name = command.split("[\\s(]", 2)[0].toUpperCase();
		Map<String, String> parms = parameters(command.substring(name.length()));
		List<String> userLibl = job.getUserLibraryList();
		String[] words = command.split("\\s+");
		String positional = words.length > 1 && !words[1].contains("(") ? words[1] : "";
		String lib = parms.getOrDefault(name.equals("CHGCURLIB") ? "CURLIB" : "LIB", positional).toUpperCase();
		switch (name) {
		case "ADDLIBLE":
			if (!QSYSFolder.library(system, lib).isDirectory()) {
				return notFound(lib);
			}
			if (job.getLibraryList().contains(lib)) {
				return new AS400Message("CPF2103", "Library " + lib + " already exists in library list.", 40, lib);
			}
			userLibl.add("*LAST".equalsIgnoreCase(parms.get("POSITION")) ? userLibl.size() : 0, lib);
			return null;
		case "RMVLIBLE":
			return userLibl.remove(lib) ? null
					: new AS400Message("CPF2104", "Library " + lib + " not removed from the library list.", 40, lib);
		case "CHGCURLIB":
			if (lib.equals("*CRTDFT")) {
				lib = null;
			} else if (!QSYSFolder.library(system, lib).isDirectory()) {
				return notFound(lib);
			}
			job.setCurrentLibrary(lib);
			return null;
		case "CPYF":
			return copyFile(parms);
		case "COPY":
			String path = parms.getOrDefault("OBJ", "").replace("'", "");
			File from = new IFSFile(system, path).local();
			if (!from.isFile()) {
				return new AS400Message("CPFA0A9", "Object " + path + " not found.", 40, path);
			}
			Files.copy(from.toPath(), new IFSFile(system, parms.getOrDefault("TOOBJ", "").replace("'", "")).local().toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			return null;
		default:
			return CREATES.containsKey(name) ? create(job, CREATES.get(name), parms) : null;
		}
	}

	private AS400Message create(Job job, String[] kind, Map<String, String> parms) throws IOException {
		String qualified = parms.getOrDefault(kind[0], "").toUpperCase();
		int slash = qualified.indexOf('/');
		String lib = kind[1].equals("LIB") ? "QSYS" : slash < 0 ? "*CURLIB" : qualified.substring(0, slash);
		String name = qualified.substring(slash + 1);
		if (name.startsWith("*")) {
			name = parms.getOrDefault("SRCMBR", name).toUpperCase();
		}
		if (name.isEmpty() || name.startsWith("*")) {
			return new AS400Message("CPF9898", "Name of the object to create not given.", 40, name);
		}
		if (lib.equals("*CURLIB") || lib.equals("*LIBL")) {
			lib = job.getCurrentLibrary();
		}
		if (!QSYSFolder.library(system, lib).isDirectory()) {
			return notFound(lib);
		}
		File object = QSYSFolder.object(system, lib, name, kind[1]);
		String attribute = kind[2];
		if (kind[1].equals("LIB")) {
			if (object.exists()) {
				return new AS400Message("CPF2111", "Library " + name + " already exists.", 40, name);
			}
			attribute = parms.getOrDefault("TYPE", "*PROD").replace("*", "");
		}
		if (kind[1].equals("LIB") || kind[1].equals("FILE")) {
			object.mkdir();
			object.setLastModified(System.currentTimeMillis());
		} else {
			new FileWriter(object).close();
		}
		QSYSFolder.set(object, "attribute", attribute);
		if (parms.containsKey("TEXT")) {
			QSYSFolder.set(object, "text", parms.get("TEXT").replace("'", ""));
		}
		if (parms.getOrDefault("OPTION", "").toUpperCase().contains("*EVENTF")) {
			File eventFile = QSYSFolder.object(system, lib, "EVFEVENT", "FILE");
			eventFile.mkdir();
			try (Writer w = new FileWriter(new File(eventFile, name + ".MBR"))) {
				w.write("PROCESSOR 0 000 1 " + command + System.lineSeparator());
			}
		}
		return null;
	}

	/**
	 * CPYF of the files LIB/FILE: appends the from-file's members (FROMMBR,
	 * *ALL for all) to the to-file's member (TOMBR, else the to-file's name),
	 * creating the to-file with CRTFILE(*YES); MBROPT(*REPLACE) clears it first.
	 */
	private AS400Message copyFile(Map<String, String> parms) throws IOException {
		String[] from = parms.getOrDefault("FROMFILE", "/").toUpperCase().split("/", 2);
		String[] to = parms.getOrDefault("TOFILE", "/").toUpperCase().split("/", 2);
		// Left out, FROMMBR is *FIRST, which here matches only a member file literally named
		// *FIRST.MBR, so nothing is copied; the real CPYF copies the from-file's first member.
		String fromMember = parms.getOrDefault("FROMMBR", "*FIRST").toUpperCase();
		File toFile = QSYSFolder.object(system, to[0], to[to.length - 1], "FILE");
		File[] members = QSYSFolder.object(system, from[0], from[from.length - 1], "FILE")
				.listFiles((dir, n) -> n.endsWith(".MBR") && (fromMember.equals("*ALL") || n.equals(fromMember + ".MBR")));
		if (members == null || !toFile.isDirectory() && !("*YES".equalsIgnoreCase(parms.get("CRTFILE")) && toFile.mkdir())) {
			return new AS400Message("CPF2817", "Copy command ended because of error.", 40, from[from.length - 1]);
		}
		Arrays.sort(members);
		File toMember = new File(toFile, parms.getOrDefault("TOMBR", to[to.length - 1]).toUpperCase() + ".MBR");
		try (OutputStream out = new FileOutputStream(toMember, !"*REPLACE".equalsIgnoreCase(parms.get("MBROPT")))) {
			for (File member : members) {
				Files.copy(member.toPath(), out);
			}
		}
		return null;
	}

	private static AS400Message notFound(String lib) {
		return new AS400Message("CPF2110", "Library " + lib + " not found.", 40, lib);
	}

	/** The KEYWORD(value) parameters of a command, values with nested parentheses and quotes */
	private static Map<String, String> parameters(String text) {
		Map<String, String> parms = new HashMap<String, String>();
		int i = 0;
		while (i < text.length()) {
			int open = text.indexOf('(', i);
			if (open < 0) {
				break;
			}
			String keyword = text.substring(i, open).trim();
			keyword = keyword.substring(keyword.lastIndexOf(' ') + 1).toUpperCase();
			int depth = 0;
			boolean quoted = false;
			int j = open;
			for (; j < text.length(); j++) {
				char c = text.charAt(j);
				if (c == '\'') {
					quoted = !quoted;
				} else if (!quoted && c == '(') {
					depth++;
				} else if (!quoted && c == ')' && --depth == 0) {
					break;
				}
			}
			parms.put(keyword, text.substring(open + 1, Math.min(j, text.length())).trim());
			i = j + 1;
		}
		return parms;
	}
}
