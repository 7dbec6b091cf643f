// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm.filters;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in: a filter of libraries, objects or members. Names, types and
 * attributes may be generic (ABC*, PF*-SRC), "*ALL" or "*".
 */
public abstract class ISeriesAbstractFilterString {

	/** The filter for one of the library lists *LIBL, *USRLIBL or *CURLIB */
	public static ISeriesAbstractFilterString createFilterStringObject(String filter) {
		return new ISeriesLibraryFilterString(filter);
	}

	/** Stand-in: whether a name, type or attribute matches a pattern of this filter */
	public static boolean matches(String pattern, String value) {
		String p = pattern == null ? "*" : pattern.trim().toUpperCase();
		if (p.equals("*") || p.equals("*ALL")) {
			return true;
		}
		if (p.startsWith("*") && p.length() > 1 && !p.substring(1).contains("*")) {
			return p.equalsIgnoreCase(value);
		}
		return value.toUpperCase().matches(
				Arrays.stream(p.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*")));
	}
}
