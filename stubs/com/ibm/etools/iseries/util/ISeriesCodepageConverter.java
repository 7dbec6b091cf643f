// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.util;

import com.ibm.as400.access.AS400;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in: converts the text of the system to Java strings.
 */
public class ISeriesCodepageConverter {

	public ISeriesCodepageConverter(AS400 system) {
	}

	public String convHostBytesToClientString(int ccsid, byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, String.format("IBM%03d", ccsid));
	}
}
