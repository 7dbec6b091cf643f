/*
 * Checks i:iuptodate, which compares a program target in OBJ with source members in SRC, both as a
 * task and as a condition. upToDate builds the nested itarget and isource sets, so each test
 * varies only the attributes and the two name patterns. The last test shows that the task form
 * fails when property is not given.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Before;
import org.junit.Test;

public class IUpToDateTest extends AntTestSupport {

	@Before
	public void layOut() throws Exception {
		// The numbers act as ages. APP.MBR at 200 is older than APP.PGM at 100, while NEW.MBR at
		// 10 is younger, and the two outcome tests rely on exactly this.
		put("SRC.LIB/QRPGLESRC.FILE", 300, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/APP.MBR", 200, "type=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE/NEW.MBR", 10, "type=RPGLE");
		put("OBJ.LIB/APP.PGM", 100, "attribute=RPGLE");
	}

	/** An i:iuptodate of the program OBJ/APP and the source members named */
	private static String upToDate(String attributes, String source, String target) {
		return "<i:iuptodate " + attributes + "><itarget><iobjectset library='OBJ'><iobjectpatternset>"
				+ "<include name='" + target + "' type='*PGM'/></iobjectpatternset></iobjectset></itarget>"
				+ "<isource><imemberset library='SRC'><imemberpatternset><include name='" + source
				+ "'/></imemberpatternset></imemberset></isource></i:iuptodate>";
	}

	@Test
	public void setsPropertyWhenTargetIsNewerThanSources() throws Exception {
		run("<target name='main'>" + upToDate("property='done' value='yes'", "APP", "APP")
				+ "<condition property='cond'>" + upToDate("", "APP", "APP") + "</condition></target>");
		assertEquals("yes", project.getProperty("done"));
		assertEquals("true", project.getProperty("cond"));
	}

	@Test
	public void outOfDateSourceOrMissingTargetSetsNothing() throws Exception {
		// The * pattern takes in NEW, which is newer than the program, so newer stays unset. NONE
		// matches no program, so notarget stays unset too.
		run("<target name='main'>" + upToDate("property='newer'", "*", "APP")
				+ upToDate("property='notarget'", "APP", "NONE") + "</target>");
		assertNull(project.getProperty("newer"));
		assertNull(project.getProperty("notarget"));
	}

	@Test
	public void withoutPropertyBuildFails() throws Exception {
		String message = fails(upToDate("", "APP", "APP"));
		assertTrue(message, message.contains("property attribute is required."));
	}
}
