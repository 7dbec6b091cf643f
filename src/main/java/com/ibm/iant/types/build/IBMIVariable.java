package com.ibm.iant.types.build;

/**
 * A build variable: a *STRING value, or an *INPUT variable that stands for
 * the names (*NAME) or qualified names (*QUALIFIED_NAME) of an input.
 */
public class IBMIVariable {

	private String name;
	private String value;
	/**
	 * Defaults to *STRING; format stays null unless set, and the class comment ties it to *INPUT
	 * variables.
	 */
	private String type = "*STRING";
	private String format;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
