/*
 * Tests the first build task, used through the build helper or, when a test writes the whole
 * project, as i:iBuild. The tests cover which inputs get built, when an output counts as out of
 * date, how variables are substituted, and when the build fails. member writes real source text
 * and ages, so one test pair can show that a /COPY of a newer member triggers a rebuild only when
 * NO_AUTODEPS is left out. The other tests run with NO_AUTODEPS and judge the outcome from the
 * commands in the job log.
 */
package com.ibm.iant.taskdefs.build;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.iant.AntTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.junit.Before;
import org.junit.Test;

public class IBMIBuildTaskTest extends AntTestSupport {

	@Before
	public void libraries() throws Exception {
		// Every test starts from hello's layout, which the tests rely on for SRC/QRPGLESRC(HELLO)
		// and the OBJ library.
		hello();
	}

	void member(String name, int secondsAgo, String source, String type) throws Exception {
		// put is given the age as well, but writing the content afterwards resets the modification
		// time.
		File mbr = put("SRC.LIB/QRPGLESRC.FILE/" + name + ".MBR", secondsAgo, "type=" + type);
		Files.writeString(mbr.toPath(), source);
		// The time is therefore set again from secondsAgo, multiplied by 1000L so the millisecond
		// value is computed in long without int overflow.
		mbr.setLastModified(System.currentTimeMillis() - secondsAgo * 1000L);
	}

	@Test
	public void buildsIteratedMember() throws Exception {
		// ITERATE leaves its input element open, so each test closes it with </input>, and
		// excludeRemovesInput can insert an exclude first.
		build(NO_AUTODEPS, RPG, "<inputs>" + ITERATE + "</input></inputs>" + PGM);
		assertTrue(jobLog(), jobLog().contains("CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) SRCMBR(HELLO)\n"));
		assertTrue(qsys("OBJ.LIB/HELLO.PGM").exists());
	}

	@Test
	public void skipsUpToDateOutputRebuildsOutOfDateAndUsesAbsentProcessForMissing() throws Exception {
		// OLD at 10 is newer than OLD.PGM at 50, so it is out of date. HELLO.PGM at 50 is treated
		// as up to date, and NEW has no program at all.
		put("SRC.LIB/QRPGLESRC.FILE/OLD.MBR", 10, "type=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE/NEW.MBR", 10, "type=RPGLE");
		put("OBJ.LIB/HELLO.PGM", 50, "attribute=RPGLE");
		put("OBJ.LIB/OLD.PGM", 50, "attribute=RPGLE");
		// The *ABSENT process handles an output that does not exist yet, so NEW gets CRTRPGMOD and
		// no CRTBNDRPG.
		build(NO_AUTODEPS, RPG + "<process state='*ABSENT'><command commandString='CRTRPGMOD MODULE(&amp;OBJLIB/&amp;N)'/></process>",
				"<inputs>" + ITERATE + "</input></inputs>" + PGM);
		String log = jobLog();
		assertFalse(log, log.contains("(HELLO)"));
		assertTrue(log, log.contains("CRTBNDRPG PGM(OBJ/OLD) SRCFILE(SRC/QRPGLESRC) SRCMBR(OLD)\n"));
		assertTrue(log, log.contains("CRTRPGMOD MODULE(OBJ/NEW)\n"));
		assertFalse(log, log.contains("PGM(OBJ/NEW)"));
	}

	@Test
	public void excludeRemovesInput() throws Exception {
		put("SRC.LIB/QRPGLESRC.FILE/BYE.MBR", 100, "type=RPGLE");
		// The exclude names BYE exactly, so BYE drops out of the ITERATE match and only HELLO is
		// built.
		build(NO_AUTODEPS, RPG, "<inputs>" + ITERATE
				+ "<exclude><members library='SRC' file='QRPGLESRC' name='BYE' type='RPGLE'/></exclude></input></inputs>" + PGM);
		assertTrue(jobLog(), jobLog().contains("SRCMBR(HELLO)"));
		assertFalse(jobLog(), jobLog().contains("BYE"));
	}

	@Test
	public void substitutesAggregateInputAndGlobalVariables() throws Exception {
		put("OBJ.LIB/A.MODULE", 100, "attribute=RPGLE");
		put("OBJ.LIB/B.MODULE", 100, "attribute=RPGLE");
		// &T comes from globalvariables. &MODS and &NAMES are *INPUT variables over the aggregate
		// input M, formatted as the qualified names OBJ/A OBJ/B and the bare names A B.
		build(NO_AUTODEPS, "<process><command commandString='CRTPGM PGM(&amp;OBJLIB/APP) MODULE(&amp;MODS) TEXT(&amp;T &amp;NAMES)'/></process>",
				"<globalvariables><variable name='&amp;T' value='App'/></globalvariables><variables>"
						+ "<variable name='&amp;MODS' value='M' type='*INPUT' format='*QUALIFIED_NAME'/>"
						+ "<variable name='&amp;NAMES' value='M' type='*INPUT' format='*NAME'/></variables>"
						+ "<inputs><input id='M' type='*AGGREGATE'><include><objects library='OBJ' name='*' type='*MODULE' attribute='*'/></include></input></inputs>"
						+ "<output library='&amp;OBJLIB' name='APP' type='*PGM' attribute='*'/>");
		assertTrue(jobLog(), jobLog().contains("CRTPGM PGM(OBJ/APP) MODULE(OBJ/A OBJ/B) TEXT(App A B)\n"));
	}

	@Test
	public void newerDependencyCausesRebuild() throws Exception {
		// HELLO.PGM at 50 is older than the INC dependency at 10, so the *DEPENDENCY input alone
		// triggers the rebuild.
		put("OBJ.LIB/HELLO.PGM", 50, "attribute=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE/INC.MBR", 10, "type=RPGLEINC");
		build(NO_AUTODEPS, RPG, "<inputs>" + ITERATE + "</input><input id='D' type='*DEPENDENCY'><include>"
				+ "<members library='SRC' file='QRPGLESRC' name='INC' type='RPGLEINC'/></include></input></inputs>" + PGM);
		assertTrue(jobLog(), jobLog().contains("SRCMBR(HELLO)"));
	}

	@Test
	public void newerLibraryDependencyCausesRebuild() throws Exception {
		// A library can be a dependency too: UTIL at 10 is newer than the program at 50.
		put("OBJ.LIB/HELLO.PGM", 50, "attribute=RPGLE");
		put("UTIL.LIB", 10);
		build(NO_AUTODEPS, RPG, "<inputs>" + ITERATE + "</input><input id='D' type='*DEPENDENCY'><include>"
				+ "<objects name='UTIL' type='*LIB'/></include></input></inputs>" + PGM);
		assertTrue(jobLog(), jobLog().contains("SRCMBR(HELLO)"));
	}

	@Test
	public void rebuiltPhysicalFileMakesItsLogicalFileOutOfDate() throws Exception {
		put("SRC.LIB/QDDSSRC.FILE", 500, "attribute=PF-SRC");
		put("SRC.LIB/QDDSSRC.FILE/ORDERS.MBR", 100, "type=PF");
		put("SRC.LIB/QDDSSRC.FILE/ORDERSL.MBR", 100, "type=LF");
		put("OBJ.LIB/ORDERSL.FILE", 50, "attribute=LF", "basedon=OBJ/ORDERS");
		// One template serves both builds. %s and %1$s both take PF or LF, so each build matches
		// its own member type, expects an output with that attribute and refers to the command set
		// of the same id.
		String dds = "<inputs><input id='S'><include><members library='SRC' file='QDDSSRC' name='*' type='%s'/></include></input></inputs>"
				+ "<output library='OBJ' name='&amp;N' type='*FILE' attribute='%1$s'/><taskrefs><taskref taskId='%1$s'/></taskrefs>";
		run(PROPS + NO_AUTODEPS + "<i:ibmitasks><i:ibmigenericbuild id='PF'><process><command commandString='CRTPF FILE(OBJ/&amp;N)'/></process>"
				+ "</i:ibmigenericbuild><i:ibmigenericbuild id='LF'><process><command commandString='CRTLF FILE(OBJ/&amp;N)'/></process>"
				+ "</i:ibmigenericbuild></i:ibmitasks><target name='main'><i:ibmibuildsetup curlib='OBJ'/>"
				+ "<i:iBuild>" + String.format(dds, "PF") + "</i:iBuild><i:iBuild>" + String.format(dds, "LF") + "</i:iBuild></target>");
		// Right after CRTPF the job log holds a CALL of QSYS/QDBLDBR. ORDERSL, based on OBJ/ORDERS
		// and younger than its own member, is then rebuilt as well.
		assertTrue(jobLog(), jobLog().contains("CRTPF FILE(OBJ/ORDERS)\nCALL PGM(QSYS/QDBLDBR)"));
		assertTrue(jobLog(), jobLog().contains("CRTLF FILE(OBJ/ORDERSL)\n"));
	}

	/** HELLO copies in INC, which is newer than the program HELLO; gives the sign-in to the team repository */
	String copyNewerThanOutput() throws Exception {
		// HELLO at 100 is older than HELLO.PGM at 50, but INC at 10 is newer, so only the /COPY
		// link can make HELLO out of date.
		member("HELLO", 100, "     H\n     /COPY QRPGLESRC,INC\n", "RPGLE");
		member("INC", 10, "     D X S 1\n", "RPGLEINC");
		put("OBJ.LIB/HELLO.PGM", 50, "attribute=RPGLE");
		// The password goes into a temporary file. Its path is returned as an Ant property,
		// together with a user id and the temporary folder's URI as the repository address.
		File password = tmp.newFile();
		Files.writeString(password.toPath(), "secret");
		return "<property name='userId' value='builder'/><property name='passwordFile' value='" + password
				+ "'/><property name='repositoryAddress' value='" + tmp.getRoot().toURI() + "'/>";
	}

	@Test
	public void newerAutoDependencyFromTeamRepositoryCausesRebuild() throws Exception {
		build(copyNewerThanOutput(), RPG, "<inputs>" + ITERATE + "</input></inputs>" + PGM);
		assertTrue(jobLog(), jobLog().contains("SRCMBR(HELLO)"));
	}

	@Test
	public void autoDependenciesSkippedWhenSwitchedOff() throws Exception {
		// Adding NO_AUTODEPS to the same setup leaves HELLO unbuilt, so INC only counts when that
		// setting is not given.
		build(copyNewerThanOutput() + NO_AUTODEPS, RPG, "<inputs>" + ITERATE + "</input></inputs>" + PGM);
		assertFalse(jobLog(), jobLog().contains("SRCMBR(HELLO)"));
	}

	@Test
	public void taskrefToUnknownIdRunsNoCommandSet() throws Exception {
		// The only command set has id c, so the taskref to nope resolves to nothing. No command
		// runs, and the build carries on and logs the message below instead of throwing.
		run(PROPS + NO_AUTODEPS + "<i:ibmitasks><i:ibmigenericbuild id='c'>" + RPG + "</i:ibmigenericbuild></i:ibmitasks>"
				+ "<target name='main'><i:iBuild><inputs>" + ITERATE + "</input></inputs>" + PGM
				+ "<taskrefs><taskref taskId='nope'/></taskrefs></i:iBuild></target>");
		assertFalse(jobLog(), jobLog().contains("CRTBNDRPG"));
		assertTrue(log.toString(), log.toString().contains("No command set was found with an ID matching the refid attribute specified in the <taskref> element. refid attribute specified: nope"));
	}

	@Test
	public void substitutesVariableWhoseValueNamesAntProperty() throws Exception {
		// $$ escapes Ant's own expansion, so the variable's value stays ${dbg} and is resolved
		// against the property dbg only at substitution, giving DBGVIEW(*ALL).
		build(NO_AUTODEPS + "<property name='dbg' value='*ALL'/>", RPG.replace("SRCMBR(&amp;N)", "DBGVIEW(&amp;DBG)"),
				"<globalvariables><variable name='&amp;DBG' value='$${dbg}'/></globalvariables><inputs>" + ITERATE + "</input></inputs>" + PGM);
		assertTrue(jobLog(), jobLog().contains("CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) DBGVIEW(*ALL)\n"));
	}

	@Test
	public void outputMatchingTwoObjectsOfOneNameFailsTheBuild() throws Exception {
		put("OBJ.LIB/HELLO.PGM", 50, "attribute=RPGLE");
		put("OBJ.LIB/HELLO.MODULE", 50, "attribute=RPGLE");
		try {
			// With type *ALL the output HELLO matches both the program and the module, so the
			// build fails before CRTBNDRPG.
			build(NO_AUTODEPS, RPG, "<inputs>" + ITERATE + "</input></inputs>" + PGM.replace("'*PGM' attribute='RPGLE'", "'*ALL' attribute='*'"));
			fail();
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Multiple matches found"));
		}
		assertFalse(jobLog(), jobLog().contains("CRTBNDRPG"));
	}

	/** Inputs of the type given, whose library is a variable naming an unset Ant property */
	static final String UNSET = "<globalvariables><variable name='&amp;LIB' value='${nolib}'/></globalvariables><inputs><input id='M' type='%s'>"
			+ "<include><members library='&amp;LIB' file='QRPGLESRC' name='*' type='RPGLE'/></include></input></inputs>" + PGM;

	@Test
	public void unresolvedIterateInputFailsTheBuild() throws Exception {
		BuildException e = assertThrows(BuildException.class, () -> build(NO_AUTODEPS, RPG, String.format(UNSET, "*ITERATE")));
		assertTrue(e.getMessage(), e.getMessage().contains("Ant property not set: ${nolib}"));
	}

	@Test
	public void unresolvedAggregateInputFailsTheBuild() throws Exception {
		assertThrows(BuildException.class, () -> build(NO_AUTODEPS, RPG, String.format(UNSET, "*AGGREGATE")));
		// For *AGGREGATE the exception message is not checked, only that no CRTBNDRPG was issued.
		assertFalse(jobLog(), jobLog().contains("CRTBNDRPG"));
	}

	@Test
	public void searchPathHoldsFixLibrariesWithoutBaseLibraries() throws Exception {
		// No ibuild.baselibl is set. With SRCLIB replaced by SP, the member is still found in the
		// fix library SRC.
		run("<property name='ibuild.fixlibl' value='SRC'/><property name='ibuild.targetLibrary' value='OBJ'/>" + NO_AUTODEPS
				+ "<i:ibmitasks><i:ibmigenericbuild id='c'>" + RPG + "</i:ibmigenericbuild></i:ibmitasks><target name='main'><i:iBuild><inputs>"
				+ ITERATE.replace("SRCLIB", "SP") + "</input></inputs>" + PGM + "<taskrefs><taskref taskId='c'/></taskrefs></i:iBuild></target>");
		assertTrue(jobLog(), jobLog().contains("CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) SRCMBR(HELLO)\n"));
	}
}
