// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

/**
 * Stand-in for a message that a command or program sent back.
 */
public class AS400Message {

	private final String id;
	private final String text;
	private final int severity;
	private final byte[] substitutionData;

	/** Stand-in: a message with its id, text, severity and the value put into its text */
	public AS400Message(String id, String text, int severity, String substitution) {
		this.id = id;
		this.text = text;
		this.severity = severity;
		this.substitutionData = new AS400Text(substitution.length()).toBytes(substitution);
	}

	public String getID() {
		return id;
	}

	public String getText() {
		return text;
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * Always empty; the real class loads help text.
	 */
	public String getHelp() {
		return "";
	}

	public byte[] getSubstitutionData() {
		return substitutionData;
	}

	public void load() {
	}

	public String toString() {
		return id + ": " + text;
	}
}
