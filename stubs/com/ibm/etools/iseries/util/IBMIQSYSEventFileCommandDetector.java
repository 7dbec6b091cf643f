// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in: tells which compile commands write an event file: those with
 * OPTION(*EVENTF). The event file member is named after the object that the
 * command makes, the first parameter of the command.
 */
public class IBMIQSYSEventFileCommandDetector {

	private static final IBMIQSYSEventFileCommandDetector DEFAULT = new IBMIQSYSEventFileCommandDetector();

	public static IBMIQSYSEventFileCommandDetector getDefaultEventFileDetector() {
		return DEFAULT;
	}

	/** The event file member that the command writes, or null (also for an event without a command) */
	public String getEventFileMemberName(String command) {
		if (command == null || !command.toUpperCase().matches(".*\\bOPTION\\([^)]*\\*EVENTF.*")) {
			return null;
		}
		String object = objectName(command);
		String name = object.substring(object.indexOf('/') + 1);
		if (name.startsWith("*")) {
			Matcher m = Pattern.compile("SRCMBR\\(\\s*([^)\\s]+)").matcher(command.toUpperCase());
			name = m.find() ? m.group(1) : name;
		}
		return name;
	}

	/** The object that a command makes: the value of its first parameter, LIB/NAME or NAME */
	static String objectName(String command) {
		int open = command.indexOf('(');
		int close = command.indexOf(')', open);
		return open < 0 || close < 0 ? "" : command.substring(open + 1, close).trim().toUpperCase();
	}
}
