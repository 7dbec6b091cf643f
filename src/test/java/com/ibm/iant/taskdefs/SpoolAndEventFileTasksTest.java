/*
 * Covers the tasks that prepare and zip a directory for spooled output, and the task that gathers
 * a library's event file members into one stream file. Paths such as /spool resolve against the
 * system directory, so each test creates or checks them through new File(system, path). The last
 * test reads failure text from the Ant log, not from the exception, and checks that the failed
 * tasks left no OVRPRTF and no zip behind.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

public class SpoolAndEventFileTasksTest extends AntTestSupport {

	@Test
	public void generatesSpoolDirectoryAndRoutesPrintedOutputThere() throws Exception {
		// The parent directory must already exist; the last test shows that a nonexistent parent
		// such as /no/dir makes the task fail.
		new File(system, "spool").mkdir();
		main("<i:generatepdfspool property=\"spool\" value=\"/spool\"/>");
		String spool = project.getProperty("spool");
		// The new directory is named SPOOL_LOCATION plus six digits, under the given value.
		// QSYSPRT is overridden for the whole job so that its PDF output goes into that directory.
		assertTrue(spool, spool.matches("/spool/SPOOL_LOCATION\\d{6}") && new File(system, spool).isDirectory());
		assertTrue(jobLog(), jobLog().contains("OVRPRTF FILE(QSYSPRT) DEVTYPE(*AFPDS) TOSTMF('" + spool + "') WSCST(*PDF) OVRSCOPE(*JOB)"));
	}

	@Test
	public void zipsSpoolDirectoryBesideItAndDeletesIt() throws Exception {
		File dir = new File(system, "spool/SPOOL_LOCATION000001");
		dir.mkdirs();
		Files.writeString(new File(dir, "QSYSPRT.pdf").toPath(), "%PDF");
		// The zip is written beside the directory, with the same name plus .zip. It holds the one
		// PDF entry with its content unchanged, and deletespooldir removes the directory
		// afterwards.
		main("<property name=\"spool\" value=\"/spool/SPOOL_LOCATION000001\"/><i:zippdfspool property=\"spool\" deletespooldir=\"true\"/>");
		try (ZipFile zip = new ZipFile(new File(system, "spool/SPOOL_LOCATION000001.zip"))) {
			ZipEntry entry = zip.getEntry("QSYSPRT.pdf");
			assertEquals(1, zip.size());
			assertEquals("%PDF", new String(zip.getInputStream(entry).readAllBytes()));
		}
		assertFalse(dir.exists());
	}

	@Test
	public void copiesEventFilesOfLibraryToStreamFile() throws Exception {
		put("SRC.LIB/QRPGLESRC.FILE", 100, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 100, "type=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE/ORDERS.MBR", 100, "type=RPGLE");
		put("OBJ.LIB", 100);
		main("<i:crtbndrpg programlibrary='OBJ' option='*EVENTF'><imemberset library='SRC'><imemberpatternset><include name='*'/>"
				+ "</imemberpatternset></imemberset></i:crtbndrpg><i:AggregateEventFileTask library='OBJ' property='evf'/>");
		String evf = project.getProperty("evf");
		// The event file is written under /home/tmp in a new EVENTFILE_LOCATION directory with six
		// digits. Its content is the OBJ/EVFEVENT members HELLO then ORDERS, joined end to end.
		assertTrue(evf, evf.matches("/home/tmp/EVENTFILE_LOCATION\\d{6}/EVFEVENT.evf"));
		assertEquals(Files.readString(qsys("OBJ.LIB/EVFEVENT.FILE/HELLO.MBR").toPath()) + Files.readString(qsys("OBJ.LIB/EVFEVENT.FILE/ORDERS.MBR").toPath()),
				Files.readString(new File(system, evf).toPath()));
	}

	@Test
	public void secondAggregateHoldsOnlyItsLibrarysEvents() throws Exception {
		// put returns the File it creates, so each library's single member gets its own one-line
		// content.
		Files.writeString(put("A.LIB/EVFEVENT.FILE/X.MBR", 0).toPath(), "a\n");
		Files.writeString(put("B.LIB/EVFEVENT.FILE/X.MBR", 0).toPath(), "b\n");
		main("<i:AggregateEventFileTask library='A' property='a'/><i:AggregateEventFileTask library='B' property='b'/>");
		// Two aggregations run in one build, and the second file holds only B's line, so nothing
		// from A carries over.
		assertEquals("b\n", Files.readString(new File(system, project.getProperty("b")).toPath()));
	}

	@Test
	public void failsOnMissingAttributesAndBadSpoolDirectories() throws Exception {
		// afile is a plain file, used to raise the file-not-directory error.
		new File(system, "afile").createNewFile();
		String[][] cases = { { "<i:generatepdfspool/>", "property attribute is required." },
				{ "<i:zippdfspool/>", "property attribute is required." },
				{ "<i:AggregateEventFileTask library=\"OBJ\"/>", "property attribute is required." },
				{ "<i:AggregateEventFileTask property=\"p\"/>", "library attribute is required." },
				{ "<i:zippdfspool property=\"p\"/>", "property value is not set." },
				{ "<i:generatepdfspool property=\"p\" value=\"/afile\"/>", "specified spool file directory value is actually a file" },
				{ "<i:generatepdfspool property=\"p\" value=\"/no/dir\"/>", "Cannot create the spool file directory /no/dir" } };
		for (String[] c : cases) {
			fails(c[0]);
			// Each message is searched for anywhere in the accumulated Ant log, not only in the
			// latest failure.
			assertTrue(c[0] + log, log.indexOf(c[1]) >= 0);
		}
		// Here the property is set but names a directory that does not exist, a case separate from
		// the unset property above.
		fails("<property name=\"p\" value=\"/nodir\"/><i:zippdfspool property=\"p\"/>");
		assertTrue(log.toString(), log.indexOf("the specified spool file directory does not exist") >= 0);
		assertFalse(jobLog(), jobLog().contains("OVRPRTF"));
		assertFalse(new File(system, "nodir.zip").exists());
	}
}
