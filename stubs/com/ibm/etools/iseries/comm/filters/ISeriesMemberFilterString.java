// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in: a filter of members, LIB/FILE(MBR) MBRTYPE(TYPE), of the files
 * that pass its object type (TYPE:ATTR, all files unless set).
 */
public class ISeriesMemberFilterString extends ISeriesAbstractFilterString {

	private static final Pattern FILTER = Pattern.compile(
			"\\s*(?:([^/\\s]*)/)?([^(\\s]*)(?:\\(([^)]*)\\))?(?:\\s+MBRTYPE\\(([^)]*)\\))?\\s*", Pattern.CASE_INSENSITIVE);

	private String library = "*LIBL";
	private String file = "*";
	private String member = "*";
	private String memberType = "*ALL";
	private final ISeriesObjectFilterString fileFilter = new ISeriesObjectFilterString();

	public ISeriesMemberFilterString() {
		fileFilter.setObjectType("*FILE");
	}

	public ISeriesMemberFilterString(String filter) {
		this();
		Matcher m = FILTER.matcher(filter);
		if (m.matches()) {
			library = m.group(1) == null ? library : m.group(1);
			file = m.group(2).isEmpty() ? file : m.group(2);
			member = m.group(3) == null ? member : m.group(3).trim();
			memberType = m.group(4) == null ? memberType : m.group(4).trim();
		}
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getMemberType() {
		return memberType;
	}

	/** The type of the files to search, such as *FILE:PF*-SRC */
	public void setObjectType(String objectType) {
		fileFilter.setObjectType(objectType);
	}

	/** Stand-in: whether a file of the attribute passes the object type of this filter */
	public boolean matchesFile(String attribute) {
		return fileFilter.matchesType("*FILE", attribute);
	}

	public String toString() {
		return library + "/" + file + "(" + member + ") MBRTYPE(" + memberType + ")";
	}
}
