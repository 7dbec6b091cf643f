// Stand-in helper for the IBM Toolbox for Java stand-ins; not part of the Toolbox API.
package com.ibm.as400.access;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * Stand-in helper: the QSYS.LIB folder of a stand-in system. A library is the
 * folder QSYS.LIB/&lt;LIB&gt;.LIB, an object the file or folder
 * &lt;NAME&gt;.&lt;TYPE&gt; in it, a member the file &lt;NAME&gt;.MBR in the
 * folder of its database file. The file ".attributes" (Java properties) of a
 * folder describes the entries of that folder as
 * &lt;entry file name&gt;.&lt;key&gt;=value, with the keys attribute, text,
 * type (of a member), basedon (LIB/FILE of a logical file) and tag.
 */
public final class QSYSFolder {

	public static final String ATTRIBUTES = ".attributes";

	private QSYSFolder() {
	}

	/** The QSYS.LIB folder of a system */
	public static File qsys(AS400 system) {
		return new File(system.getSystemFolder(), "QSYS.LIB");
	}

	/** The folder of a library; QSYS is the QSYS.LIB folder itself */
	public static File library(AS400 system, String library) {
		String lib = library.trim().toUpperCase();
		return lib.equals("QSYS") ? qsys(system) : new File(qsys(system), lib + ".LIB");
	}

	/** The file or folder of an object; the type with or without its "*" */
	public static File object(AS400 system, String library, String name, String type) {
		String t = type.trim().toUpperCase();
		return new File(library(system, library), name.trim().toUpperCase() + "." + (t.startsWith("*") ? t.substring(1) : t));
	}

	/** A value of an entry kept in its folder's .attributes, "" if none */
	public static String get(File entry, String key) {
		return read(entry.getParentFile()).getProperty(entry.getName() + "." + key, "");
	}

	/** Keep a value of an entry in its folder's .attributes */
	public static synchronized void set(File entry, String key, String value) throws IOException {
		Properties p = read(entry.getParentFile());
		p.setProperty(entry.getName() + "." + key, value);
		try (Writer w = new FileWriter(new File(entry.getParentFile(), ATTRIBUTES))) {
			p.store(w, null);
		}
	}

	private static Properties read(File folder) {
		Properties p = new Properties();
		File file = new File(folder, ATTRIBUTES);
		if (file.isFile()) {
			try (Reader r = new FileReader(file)) {
				p.load(r);
			} catch (IOException e) {
				// no attributes
			}
		}
		return p;
	}
}
