package com.ibm.iant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs build files in Ant against a stand-in system laid out in a temporary
 * folder: the system MYI, declared as the AS400Type "myi" and the property
 * default.system.id.
 */
public abstract class AntTestSupport {

	/**
	 * Library properties shared by the build tests: sources in SRC, objects in OBJ, each a library
	 * list of one.
	 */
	protected static final String PROPS = "<property name='ibuild.fixlibl' value='OBJ'/><property name='ibuild.baselibl' value='SRC'/>"
			+ "<property name='ibuild.sourceLibrary' value='SRC'/><property name='ibuild.targetLibrary' value='OBJ'/>";
	protected static final String NO_AUTODEPS = "<property name='ibuild.useautodeps' value='false'/>";
	/**
	 * In XML &amp; reads as &, so the task sees &OBJLIB, &N, &L and &F; the build test expects
	 * CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) SRCMBR(HELLO).
	 */
	protected static final String RPG = "<process state='*OUTOFDATE'><command commandString='CRTBNDRPG PGM(&amp;OBJLIB/&amp;N) SRCFILE(&amp;L/&amp;F) SRCMBR(&amp;N)'/></process>";
	/**
	 * The input element is left open so callers can add to it and close it, as ITERATE +
	 * "</input>".
	 */
	protected static final String ITERATE = "<input id='SRC' type='*ITERATE'><include><members library='&amp;SRCLIB' file='QRPGLESRC' name='*' type='RPGLE'/></include>";
	protected static final String PGM = "<output library='&amp;OBJLIB' name='&amp;N' type='*PGM' attribute='RPGLE'/>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The folder of the stand-in system MYI */
	protected File system;

	/** The project of the last run */
	protected Project project;

	/** Listeners added to the project of each run, as "ant -listener" does */
	protected final List<BuildListener> listeners = new ArrayList<BuildListener>();

	/** The messages of the last run, one per line */
	protected final StringBuilder log = new StringBuilder();

	@Before
	public void setUpSystem() throws IOException {
		File root = tmp.newFolder("systems");
		// Set before each test, so its runs use this test's own temporary root.
		System.setProperty("ibmi.stub.root", root.getPath());
		system = new File(root, "MYI");
		// Each test starts with an empty QSYS.LIB; libraries, objects and members are files and
		// folders under it.
		new File(system, "QSYS.LIB").mkdirs();
	}

	/**
	 * Lays out a library, object or member under QSYS.LIB, such as
	 * "SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", with its attributes ("type=RPGLE")
	 * and its date, in seconds before now.
	 */
	protected File put(String path, int secondsAgo, String... attributes) throws IOException {
		File file = new File(system, "QSYS.LIB/" + path);
		file.getParentFile().mkdirs();
		// .LIB and .FILE paths are folders because they hold objects and members; anything else is
		// an empty file, kept if present so a second put only changes attributes and date.
		if (path.endsWith(".LIB") || path.endsWith(".FILE")) {
			file.mkdir();
		} else if (!file.exists()) {
			file.createNewFile();
		}
		if (attributes.length > 0) {
			// One .attributes file per folder, keyed by file name: HELLO.MBR with type=RPGLE is
			// stored as HELLO.MBR.type=RPGLE.
			File attributeFile = new File(file.getParentFile(), ".attributes");
			Properties p = attributes(attributeFile);
			for (String attribute : attributes) {
				// Split at the first = only, so a value may hold =; an attribute without = throws
				// ArrayIndexOutOfBoundsException.
				String[] keyValue = attribute.split("=", 2);
				p.setProperty(file.getName() + "." + keyValue[0], keyValue[1]);
			}
			try (Writer w = new FileWriter(attributeFile)) {
				p.store(w, null);
			}
		}
		// 1000L makes the product long; with int it would overflow past 2147483 seconds, about
		// 24.8 days. 500 seconds ago is now minus 500000 ms.
		file.setLastModified(System.currentTimeMillis() - secondsAgo * 1000L);
		return file;
	}

	/** The properties of an .attributes file, empty when there is none */
	protected Properties attributes(File attributeFile) throws IOException {
		Properties p = new Properties();
		if (attributeFile.exists()) {
			try (Reader r = new FileReader(attributeFile)) {
				p.load(r);
			}
		}
		return p;
	}

	/** A file or folder under QSYS.LIB of the system */
	protected File qsys(String path) {
		return new File(system, "QSYS.LIB/" + path);
	}

	/**
	 * Runs the target "main" of a build file made of the given elements,
	 * after the declaration of the system.
	 */
	protected void run(String elements) throws IOException {
		File buildFile = tmp.newFile();
		try (Writer w = new FileWriter(buildFile)) {
			w.write("<project name=\"test\" default=\"main\" xmlns:i=\"antlib:com.ibm.iant\">\n"
					+ "<i:as400type id=\"myi\" systemname=\"MYI\" userid=\"TESTER\" userpassword=\"SECRET\"/>\n"
					+ "<property name=\"default.system.id\" value=\"myi\"/>\n" + elements + "\n</project>\n");
		}
		// Emptied per run, so assertions see only the last run.
		log.setLength(0);
		project = new Project();
		DefaultLogger logger = new DefaultLogger() {
			@Override
			public void messageLogged(BuildEvent event) {
				// Keeps error, warning, info and verbose messages and drops debug ones, such as
				// INameEntry's.
				if (event.getPriority() <= Project.MSG_VERBOSE) {
					log.append(event.getMessage()).append('\n');
				}
			}
		};
		project.addBuildListener(logger);
		// Added before init() and parsing, so they see the whole run and the command tasks find
		// them among the build listeners.
		listeners.forEach(project::addBuildListener);
		project.init();
		// Set before parsing, as the ant command does, so the build file's location is known.
		project.setUserProperty("ant.file", buildFile.getAbsolutePath());
		ProjectHelper.configureProject(project, buildFile);
		project.executeTarget("main");
	}

	/** Runs the elements as the target "main" */
	protected void main(String elements) throws IOException {
		run("<target name=\"main\">" + elements + "</target>");
	}

	/**
	 * Runs the target "main" made of the elements, beside the targets t0, t1, ...,
	 * one per echo, that append their echo and a line end to a new file; returns the file
	 */
	protected String echoed(String main, String... echoes) throws IOException {
		// Fixed name, deleted first, so it holds only this run's echoes; if main calls no target,
		// readString throws NoSuchFileException.
		File out = new File(tmp.getRoot(), "out.txt");
		out.delete();
		StringBuilder targets = new StringBuilder();
		for (int i = 0; i < echoes.length; i++) {
			// &#10; is a line end in XML, so each echo ends its own line.
			targets.append("<target name='t" + i + "'><echo file='" + out + "' append='true' message='" + echoes[i] + "&#10;'/></target>");
		}
		run(targets + "<target name='main'>" + main + "</target>");
		return Files.readString(out.toPath());
	}

	/** Lays out the library OBJ and the member SRC/QRPGLESRC(HELLO) */
	protected void hello() throws IOException {
		put("OBJ.LIB", 500);
		put("SRC.LIB/QRPGLESRC.FILE", 500, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 100, "type=RPGLE");
	}

	/** Runs an iBuild of the given inputs and output with the command set "c" made of the processes */
	protected void build(String props, String processes, String body) throws IOException {
		// The command set "c" is declared in i:ibmitasks and referenced by taskref;
		// i:ibmibuildsetup first makes OBJ the current library, seen as CHGCURLIB CURLIB(OBJ).
		run(PROPS + props + "<i:ibmitasks><i:ibmigenericbuild id='c'>" + processes + "</i:ibmigenericbuild></i:ibmitasks>"
				+ "<target name='main'><i:ibmibuildsetup curlib='OBJ'/><i:iBuild>" + body
				+ "<taskrefs><taskref taskId='c'/></taskrefs></i:iBuild></target>");
	}

	/** The message of the build failure that the elements of the target "main" cause */
	protected String fails(String elements) throws IOException {
		try {
			main(elements);
		} catch (BuildException e) {
			// Only a BuildException counts; any other exception reaches the test.
			return e.getMessage();
		}
		// fail() always throws, so null is never returned.
		fail("no build failure: " + elements);
		return null;
	}

	/** Asserts that the job logs hold these lines one after the other */
	protected void logged(String... lines) throws IOException {
		String all = jobLog();
		// The lines must be adjacent and the last must end with a line end.
		assertTrue(all, all.contains(String.join("\n", lines) + "\n"));
	}

	/** Asserts that the job logs hold these commands and no other */
	protected void assertCommands(String... commands) throws IOException {
		// Lines starting with "Job " mark job starts, not commands; trailing blanks are stripped
		// because some commands are logged with one.
		assertEquals(Arrays.asList(commands), jobLog().lines().filter(l -> !l.startsWith("Job "))
				.map(String::stripTrailing).collect(Collectors.toList()));
	}

	/** The job logs of the system, one line per command */
	protected String jobLog() throws IOException {
		StringBuilder all = new StringBuilder();
		// listFiles() returns null when JOBLOG does not exist, as before any command ran; the
		// result is then empty.
		File[] logs = new File(system, "JOBLOG").listFiles();
		if (logs != null) {
			// listFiles() gives no order, so the logs are joined in file name order.
			java.util.Arrays.sort(logs);
			for (File f : logs) {
				all.append(Files.readString(f.toPath()));
			}
		}
		return all.toString();
	}
}
