// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in: the description of an object. It knows the build tag only, under
 * the key that the tagging program QLICOBJD and its callers use.
 */
public class ObjectDescription {

	/** Stand-in: the key of the build tag */
	static final int BUILD_TAG = 9;

	/** Stand-in: the attribute key under which the build tag is read */
	private static final int TAG_ATTRIBUTE = 204;

	private final File object;

	public ObjectDescription(AS400 system, String library, String name, String type) {
		object = QSYSFolder.object(system, library, name, type);
	}

	public String getValueAsString(int attribute) throws IOException {
		if (!object.exists()) {
			throw new IOException("Object not found: " + object.getName());
		}
		// Only the build tag is known here, where the Toolbox reads any attribute.
		if (attribute != TAG_ATTRIBUTE) {
			throw new IllegalArgumentException("Unknown attribute " + attribute);
		}
		return QSYSFolder.get(object, "tag");
	}
}
