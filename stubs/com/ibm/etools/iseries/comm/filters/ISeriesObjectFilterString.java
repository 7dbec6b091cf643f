// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in: a filter of objects, LIB/NAME OBJTYPE(TYPE:ATTR ...).
 */
public class ISeriesObjectFilterString extends ISeriesAbstractFilterString {

	private static final Pattern FILTER = Pattern.compile("\\s*(?:([^/\\s]*)/)?(\\S*)(?:\\s+OBJTYPE\\((.*)\\))?\\s*",
			Pattern.CASE_INSENSITIVE);

	private String library = "*LIBL";
	private String object = "*";
	private String objectType = "*ALL";

	public ISeriesObjectFilterString() {
	}

	public ISeriesObjectFilterString(String filter) {
		Matcher m = FILTER.matcher(filter);
		if (m.matches()) {
			library = m.group(1) == null ? library : m.group(1);
			object = m.group(2);
			objectType = m.group(3) == null ? objectType : m.group(3).trim();
		}
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	/** The types, each TYPE or TYPE:ATTR, separated by blanks */
	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public void setObjectTypeAttrList(ISeriesObjectTypeAttrList list) {
		objectType = list.toString();
	}

	/** Stand-in: whether an object of the type and attribute passes the types of this filter */
	public boolean matchesType(String type, String attribute) {
		for (String typeAttr : objectType.trim().split("\\s+")) {
			String[] parts = typeAttr.split(":", 2);
			if (matches(parts[0], type) && (parts.length == 1 || matches(parts[1], attribute))) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return library + "/" + object + " OBJTYPE(" + objectType + ")";
	}
}
