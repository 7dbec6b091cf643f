/*
 * Tests ibmibuild2, which resolves inputs and an output, decides whether the output is out of
 * date, and then runs the command sets its taskrefs name. build2 wraps each body in its own
 * ibmibuild2, declares the command sets inside i:ibmitasks, and runs every build in one target
 * after ibmibuildsetup with curlib OBJ, so later builds see objects that earlier ones made.
 * commandSet gives the one-command set that a taskref points at. UNSET is borrowed from
 * IBMIBuildTaskTest for the input failure cases.
 */
package com.ibm.iant.taskdefs.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.iant.AntTestSupport;
import com.ibm.iant.IBMIBuildEvent;
import com.ibm.iant.IBMiBuildOutputBuildStatusEvent;
import com.ibm.iant.listener.IBMICommandListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

public class IBMIBuildTask2Test extends AntTestSupport {

	/**
	 * This is an aggregate input of every module in OBJ feeding the single program OBJ/PAYALL. The
	 * id mods is what a *INPUT variable names to get the module list.
	 */
	static final String MODULES = "<inputs><input id='mods' type='*AGGREGATE'><include><objects library='OBJ' name='*' type='*MODULE' attribute='*'/>"
			+ "</include></input></inputs><output library='OBJ' name='PAYALL' type='*PGM' attribute='*'/>";

	/** Runs ibmibuild2 builds, the bodies before their taskrefs, with the command sets ibmigenericbuild2 named by their ids */
	void build2(String commandSets, String... bodies) throws Exception {
		StringBuilder builds = new StringBuilder();
		for (String body : bodies) {
			builds.append("<i:ibmibuild2>").append(body).append("</i:ibmibuild2>");
		}
		// The builds run in the order given, inside one target and after setup.
		run(PROPS + NO_AUTODEPS + "<i:ibmitasks>" + commandSets + "</i:ibmitasks><target name='main'><i:ibmibuildsetup curlib='OBJ'/>"
				+ builds + "</target>");
	}

	static String commandSet(String id, String command) {
		// The command string sits inside an XML attribute, so every ampersand in it has to be
		// written as &amp;.
		return "<i:ibmigenericbuild2 id='" + id + "'><process><command commandString='" + command + "'/></process></i:ibmigenericbuild2>";
	}

	void modules() throws Exception {
		// CALCMOD at 100 is older than PAYALL at 50, but RPTMOD at 10 is newer, and that alone
		// makes the program out of date.
		put("OBJ.LIB/CALCMOD.MODULE", 100, "attribute=RPGLE");
		put("OBJ.LIB/RPTMOD.MODULE", 10, "attribute=RPGLE");
		put("OBJ.LIB/PAYALL.PGM", 50, "attribute=RPGLE");
	}

	@Test
	public void buildsIteratedMemberWithTaskLevelVariables() throws Exception {
		hello();
		// &N, &L and &F take the iterated member's name, library and file, &OBJLIB gives OBJ, and
		// &DBG takes the value given on the taskref, producing the expected CRTBNDRPG line.
		build2(commandSet("c", "CRTBNDRPG PGM(&amp;OBJLIB/&amp;N) SRCFILE(&amp;L/&amp;F) DBGVIEW(&amp;DBG)"), "<inputs>" + ITERATE + "</input></inputs>" + PGM
				+ "<taskrefs><taskref taskId='c'><variables><variable name='&amp;DBG' value='*SOURCE'/></variables></taskref></taskrefs>");
		assertTrue(jobLog(), jobLog().contains("CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) DBGVIEW(*SOURCE)\n"));
		assertTrue(qsys("OBJ.LIB/HELLO.PGM").exists());
	}

	@Test
	public void newerAggregateInputMakesOutputOutOfDate() throws Exception {
		modules();
		build2(commandSet("c", "CRTPGM PGM(OBJ/PAYALL)"), MODULES + "<taskrefs><taskref taskId='c'/></taskrefs>");
		assertTrue(jobLog(), jobLog().contains("CRTPGM PGM(OBJ/PAYALL)\n"));
	}

	@Test
	public void taskLevelInputVariableNamesAggregateInputs() throws Exception {
		modules();
		// The *INPUT variable in *QUALIFIED_NAME format expands to the library-qualified names of
		// the modules in mods, separated by spaces: OBJ/CALCMOD OBJ/RPTMOD.
		build2(commandSet("c", "CRTPGM PGM(OBJ/PAYALL) MODULE(&amp;TMODS)"), MODULES + "<taskrefs><taskref taskId='c'><variables>"
				+ "<variable name='&amp;TMODS' type='*INPUT' value='mods' format='*QUALIFIED_NAME'/></variables></taskref></taskrefs>");
		assertTrue(jobLog(), jobLog().contains("CRTPGM PGM(OBJ/PAYALL) MODULE(OBJ/CALCMOD OBJ/RPTMOD)\n"));
	}

	@Test
	public void rebuiltPhysicalFileMakesLogicalFileOfAggregateBuildOutOfDate() throws Exception {
		put("SRC.LIB/QDDSSRC.FILE", 500, "attribute=PF-SRC");
		put("SRC.LIB/QDDSSRC.FILE/EMPPF.MBR", 100, "type=PF");
		put("SRC.LIB/QDDSSRC.FILE/EMPLF2.MBR", 100, "type=LF");
		// EMPLF2 at 50 is younger than its source member at 100, and basedon ties it to OBJ/EMPPF.
		// Only the first build's rebuild of EMPPF can therefore make the second build run CRTLF.
		put("OBJ.LIB/EMPLF2.FILE", 50, "attribute=LF", "basedon=OBJ/EMPPF");
		build2(commandSet("PF", "CRTPF FILE(OBJ/&amp;N)") + commandSet("LF", "CRTLF FILE(OBJ/EMPLF2)"),
				"<inputs><input id='S' type='*ITERATE'><include><members library='SRC' file='QDDSSRC' name='EMPPF' type='PF'/></include></input></inputs>"
						+ "<output library='OBJ' name='&amp;N' type='*FILE' attribute='PF'/><taskrefs><taskref taskId='PF'/></taskrefs>",
				"<inputs><input id='S' type='*AGGREGATE'><include><members library='SRC' file='QDDSSRC' name='EMPLF2' type='LF'/></include></input></inputs>"
						+ "<output library='OBJ' name='EMPLF2' type='*FILE' attribute='LF'/><taskrefs><taskref taskId='LF'/></taskrefs>");
		assertTrue(jobLog(), jobLog().contains("CRTPF FILE(OBJ/EMPPF)\n"));
		assertTrue(jobLog(), jobLog().contains("CRTLF FILE(OBJ/EMPLF2)\n"));
	}

	@Test
	public void internalVariableLeavesLongerVariableOfSamePrefix() throws Exception {
		hello();
		// &N must not replace the start of &NAME. The longer variable keeps its own value, giving
		// TEXT(Hi).
		build2(commandSet("c", "CRTBNDRPG PGM(OBJ/&amp;N) TEXT(&amp;NAME)"), "<inputs>" + ITERATE + "</input></inputs>" + PGM
				+ "<taskrefs><taskref taskId='c'><variables><variable name='&amp;NAME' value='Hi'/></variables></taskref></taskrefs>");
		assertTrue(jobLog(), jobLog().contains("CRTBNDRPG PGM(OBJ/HELLO) TEXT(Hi)\n"));
	}

	@Test
	public void outputMatchingTwoObjectsOfOneNameFailsTheBuild() throws Exception {
		modules();
		// A module and a program now share the name PAYALL. Widening the output type to *ALL makes
		// the output match both, which fails the build before any command runs.
		put("OBJ.LIB/PAYALL.MODULE", 50, "attribute=RPGLE");
		try {
			build2(commandSet("c", "CRTPGM PGM(OBJ/PAYALL)"), MODULES.replace("'*PGM'", "'*ALL'") + "<taskrefs><taskref taskId='c'/></taskrefs>");
			fail();
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Multiple matches found"));
		}
		assertFalse(jobLog(), jobLog().contains("CRTPGM"));
	}

	@Test
	public void reportsFailedBuildWhenNoOutputIsMade() throws Exception {
		hello();
		List<String> status = new ArrayList<String>();
		// The listener collects the status carried by each output status event raised after a
		// command.
		listeners.add(new IBMICommandListener() {
			public void afterCommandRun(IBMIBuildEvent e) {
				if (e instanceof IBMiBuildOutputBuildStatusEvent) {
					status.add(((IBMiBuildOutputBuildStatusEvent) e).getBuildStatus());
				}
			}
		});
		// DSPLIB makes no program, so the output HELLO.PGM still does not exist afterwards, and
		// the only status reported is BUILD_FAILED.
		build2(commandSet("c", "DSPLIB LIB(OBJ)"), "<inputs>" + ITERATE + "</input></inputs>" + PGM + "<taskrefs><taskref taskId='c'/></taskrefs>");
		assertEquals(List.of("BUILD_FAILED"), status);
	}

	@Test
	public void unresolvedIterateOrAggregateInputFailsTheBuild() throws Exception {
		hello();
		for (String type : new String[] { "*ITERATE", "*AGGREGATE" }) {
			// UNSET takes its library from &LIB, which is set to an Ant property that is never
			// defined, so both input kinds fail to resolve. The assertion after the loop checks
			// that no CRTBNDRPG ran for either.
			assertThrows(BuildException.class, () -> build2(commandSet("c", "CRTBNDRPG PGM(OBJ/&amp;N)"),
					String.format(IBMIBuildTaskTest.UNSET, type) + "<taskrefs><taskref taskId='c'/></taskrefs>"));
		}
		assertFalse(jobLog(), jobLog().contains("CRTBNDRPG"));
	}

	@Test
	public void searchPathHoldsFixLibrariesWithoutBaseLibraries() throws Exception {
		hello();
		// Only a fix library list and a target library are set, with no base list. With SRCLIB in
		// the ITERATE text replaced by SP, the member is still found in SRC, the fix library.
		run("<property name='ibuild.fixlibl' value='SRC'/><property name='ibuild.targetLibrary' value='OBJ'/>" + NO_AUTODEPS + "<i:ibmitasks>"
				+ commandSet("c", "CRTBNDRPG PGM(OBJ/&amp;N) SRCFILE(&amp;L/&amp;F)") + "</i:ibmitasks><target name='main'><i:ibmibuild2><inputs>"
				+ ITERATE.replace("SRCLIB", "SP") + "</input></inputs>" + PGM + "<taskrefs><taskref taskId='c'/></taskrefs></i:ibmibuild2></target>");
		assertTrue(jobLog(), jobLog().contains("CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC)\n"));
	}

	@Test
	public void failedCommandOfIteratedMemberFailsTheBuild() throws Exception {
		hello();
		// failonerror on the command set turns the failure of RMVLIBLE on a library that is not in
		// the list into a BuildException.
		assertThrows(BuildException.class, () -> build2(commandSet("c", "RMVLIBLE LIB(NOLIB)").replace("id='c'", "id='c' failonerror='true'"),
				"<inputs>" + ITERATE + "</input></inputs>" + PGM + "<taskrefs><taskref taskId='c'/></taskrefs>"));
	}
}
