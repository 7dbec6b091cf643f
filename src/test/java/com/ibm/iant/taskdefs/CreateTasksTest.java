/*
 * Drives each create task through a one-target Ant build and checks both the command it issued and
 * the object that then exists in the file tree that qsys maps object paths to. layOut gives every
 * test an empty OBJ library and a source file QRPGLESRC with two RPGLE members and one RPGLEINC
 * member. Most tests go through creates, which runs the task, asserts the command text and asserts
 * that the object exists. The two fails helpers check the text of the build error, and the last
 * test ends by asserting that none of its failing tasks issued a command.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** Jobs 10-22: the create tasks, from CRTBNDCBL to CRTPGM */
public class CreateTasksTest extends AntTestSupport {

	@Before
	public void layOut() throws IOException {
		// Paths read library.LIB, file.FILE and member.MBR, and the trailing strings set
		// attributes: here QRPGLESRC is marked as a source physical file and each member gets its
		// source type.
		put("OBJ.LIB", 100);
		put("SRC.LIB/QRPGLESRC.FILE", 100, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 100, "type=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE/BYE.MBR", 100, "type=RPGLE");
		// COPYBOOK has type RPGLEINC, so the type RPGLE filter in the first test leaves it out and
		// only BYE and HELLO are compiled.
		put("SRC.LIB/QRPGLESRC.FILE/COPYBOOK.MBR", 100, "type=RPGLEINC");
	}

	/** Runs the task and checks the one command and the object it made */
	private void creates(String task, String command, String object) throws IOException {
		run("<target name=\"main\">" + task + "</target>");
		assertCommands(command);
		// The object path doubles as the assertion message, so a failure names the object that was
		// not made.
		assertTrue(object, qsys(object).exists());
	}

	@Test
	public void crtbndrpgCreatesAProgramForEachMemberOfTheSet() throws Exception {
		// Only the two RPGLE members match the include, so exactly two CRTBNDRPG commands are
		// expected. Each names the member as both the program and SRCMBR, and the dbgview
		// attribute is carried into DBGVIEW.
		run("<target name=\"main\"><i:crtbndrpg programlibrary=\"OBJ\" dbgview=\"*SOURCE\"><imemberset library=\"SRC\">"
				+ "<imemberpatternset><include name=\"*\" type=\"RPGLE\"/></imemberpatternset></imemberset>"
				+ "</i:crtbndrpg></target>");
		assertCommands("CRTBNDRPG PGM(OBJ/BYE) SRCFILE(SRC/QRPGLESRC) SRCMBR(BYE) DBGVIEW(*SOURCE)",
				"CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) SRCMBR(HELLO) DBGVIEW(*SOURCE)");
		assertTrue(qsys("OBJ.LIB/BYE.PGM").exists() && qsys("OBJ.LIB/HELLO.PGM").exists());
	}

	@Test
	public void crtbndcbl() throws Exception {
		// With no sourcefile attribute the command gets SRCFILE(SRC/QCBLLESRC), which is the given
		// source library joined with the task's default file.
		creates("<i:crtbndcbl programlibrary=\"OBJ\" programname=\"HELLO\" sourcelibrary=\"SRC\" sourcemember=\"HELLO\""
				+ " replace=\"*NO\"/>",
				"CRTBNDCBL PGM(OBJ/HELLO) SRCFILE(SRC/QCBLLESRC) SRCMBR(HELLO) REPLACE(*NO)", "OBJ.LIB/HELLO.PGM");
	}

	@Test
	public void crtbndcl() throws Exception {
		// No source library is given, so the command falls back to *LIBL/QCLSRC, and no SRCMBR
		// appears because sourcemember is unset.
		creates("<i:crtbndcl programlibrary=\"OBJ\" programname=\"HELLO\" option=\"*EVENTF\"/>",
				"CRTBNDCL PGM(OBJ/HELLO) SRCFILE(*LIBL/QCLSRC) OPTION(*EVENTF)", "OBJ.LIB/HELLO.PGM");
	}

	@Test
	public void crtbndc() throws Exception {
		// DBGVIEW(*NONE) and REPLACE(*YES) appear although neither was set, so this task writes
		// those defaults out explicitly.
		creates("<i:crtbndc programlibrary=\"OBJ\" programname=\"HELLO\" sourcemember=\"HELLO\"/>",
				"CRTBNDC PGM(OBJ/HELLO) SRCFILE(*LIBL/QCSRC) SRCMBR(HELLO) DBGVIEW(*NONE) REPLACE(*YES)",
				"OBJ.LIB/HELLO.PGM");
	}

	@Test
	public void crtcblmod() throws Exception {
		creates("<i:crtcblmod modulelibrary=\"OBJ\" modulename=\"HELLO\"/>",
				"CRTCBLMOD MODULE(OBJ/HELLO) SRCFILE(*LIBL/QCBLLESRC)", "OBJ.LIB/HELLO.MODULE");
	}

	@Test
	public void crtclmod() throws Exception {
		// sourcefile overrides the default source file name, while the library still defaults to
		// *LIBL.
		creates("<i:crtclmod modulelibrary=\"OBJ\" modulename=\"HELLO\" sourcefile=\"QCLLESRC\"/>",
				"CRTCLMOD MODULE(OBJ/HELLO) SRCFILE(*LIBL/QCLLESRC)", "OBJ.LIB/HELLO.MODULE");
	}

	@Test
	public void crtclpgm() throws Exception {
		// The otheroptions text is appended to the command as written, here LOG(*NO).
		creates("<i:crtclpgm programlibrary=\"OBJ\" programname=\"HELLO\" otheroptions=\"LOG(*NO)\"/>",
				"CRTCLPGM PGM(OBJ/HELLO) SRCFILE(*LIBL/QCLSRC) LOG(*NO)", "OBJ.LIB/HELLO.PGM");
	}

	@Test
	public void crtcmd() throws Exception {
		// The bare program and message file names are qualified with *LIBL, PMTFILE gains *STATIC,
		// and MSGF defaults to *LIBL/QCPFMSG.
		creates("<i:crtcmd commandlibrary=\"OBJ\" commandname=\"HELLO\" programname=\"HELLOCPP\""
				+ " promptmessagefile=\"HELLOMSG\"/>", "CRTCMD CMD(OBJ/HELLO) PGM(*LIBL/HELLOCPP)"
				+ " SRCFILE(*LIBL/QCMDSRC) PMTFILE(*LIBL/HELLOMSG *STATIC) MSGF(*LIBL/QCPFMSG)", "OBJ.LIB/HELLO.CMD");
	}

	@Test
	public void crtdspf() throws Exception {
		creates("<i:crtdspf filelibrary=\"OBJ\" filename=\"HELLOD\"/>", "CRTDSPF FILE(OBJ/HELLOD) SRCFILE(*LIBL/QDDSSRC)",
				"OBJ.LIB/HELLOD.FILE");
	}

	@Test
	public void crtlf() throws Exception {
		creates("<i:crtlf filelibrary=\"OBJ\" filename=\"ORDERSL1\" sourcelibrary=\"SRC\"/>",
				"CRTLF FILE(OBJ/ORDERSL1) SRCFILE(SRC/QDDSSRC)", "OBJ.LIB/ORDERSL1.FILE");
	}

	@Test
	public void crtpf() throws Exception {
		creates("<i:crtpf filelibrary=\"OBJ\" filename=\"ORDERS\" sourcemember=\"ORDERS\"/>",
				"CRTPF FILE(OBJ/ORDERS) SRCFILE(*LIBL/QDDSSRC) SRCMBR(ORDERS)", "OBJ.LIB/ORDERS.FILE");
	}

	@Test
	public void crtlib() throws Exception {
		// CRTLIB takes no library qualifier, so the object checked is NEWLIB.LIB at the top of the
		// tree. ASPDEV(*SYSTEM) is added by default.
		creates("<i:crtlib libraryname=\"NEWLIB\" librarytype=\"*TEST\" text=\"'New'\"/>",
				"CRTLIB LIB(NEWLIB) TYPE(*TEST) TEXT('New') ASPDEV(*SYSTEM)", "NEWLIB.LIB");
	}

	@Test
	public void crtpgmBindsTheModulesServiceProgramsAndBindingDirectoriesOfItsSets() throws Exception {
		// These four objects are put in place before the build so that the module, service program
		// and binding directory sets have something to match.
		put("OBJ.LIB/HELLO.MODULE", 100);
		put("OBJ.LIB/HELLO2.MODULE", 100);
		put("OBJ.LIB/UTIL.SRVPGM", 100);
		put("OBJ.LIB/APPDIR.BNDDIR", 100);
		// HELLO* matches both modules, giving MODULE(OBJ/HELLO OBJ/HELLO2). The service program
		// lands in BNDSRVPGM inside an extra pair of parentheses, while the binding directory
		// stays unwrapped in BNDDIR.
		creates("<i:crtpgm programlibrary=\"OBJ\" programname=\"HELLO\" entrymodule=\"OBJ/HELLO\">"
				+ "<imoduleset library=\"OBJ\"><imodulepatternset><include name=\"HELLO*\"/></imodulepatternset></imoduleset>"
				+ "<iserviceprogramset library=\"OBJ\"><iserviceprogrampatternset><include name=\"*\"/>"
				+ "</iserviceprogrampatternset></iserviceprogramset><ibindingdirectoryset library=\"OBJ\">"
				+ "<ibindingdirectorypatternset><include name=\"*\"/></ibindingdirectorypatternset>"
				+ "</ibindingdirectoryset></i:crtpgm>",
				"CRTPGM PGM(OBJ/HELLO) MODULE(OBJ/HELLO OBJ/HELLO2) ENTMOD(OBJ/HELLO) BNDSRVPGM((OBJ/UTIL))"
						+ " BNDDIR(OBJ/APPDIR)", "OBJ.LIB/HELLO.PGM");
	}

	/** Runs the task, which must fail with the message or the missing parameter named */
	private void fails(String task, String message) throws IOException {
		// A message without a space is taken as a parameter name and wrapped: "programname"
		// becomes "The required 'programname' parameter was not provided." A message with a space
		// is compared as written.
		assertEquals(message.contains(" ") ? message : "The required '" + message + "' parameter was not provided.",
				fails(task));
	}

	@Test
	public void missingNamesFailBeforeAnyCommand() throws Exception {
		// Two HELLO modules exist so that the last crtpgm, which names no entrymodule, gets more
		// than one module and reaches the ENTMOD check.
		put("OBJ.LIB/HELLO.MODULE", 100);
		put("OBJ.LIB/HELLO2.MODULE", 100);
		fails("<i:crtbndcl/>", "programname");
		fails("<i:crtbndc/>", "programname");
		fails("<i:crtclmod/>", "modulename");
		fails("<i:crtclpgm/>", "programname");
		fails("<i:crtcmd programname='HELLOCPP'/>", "commandname");
		fails("<i:crtcmd commandname='HELLO'/>", "programname");
		fails("<i:crtdspf/>", "filename");
		fails("<i:crtlf/>", "filename");
		fails("<i:crtpf/>", "filename");
		fails("<i:crtpgm/>", "programname");
		// A library name of one space counts as not given. Its message contains spaces, so it is
		// compared verbatim.
		fails("<i:crtlib libraryname=' '/>", "Need to provide library name");
		fails("<i:crtpgm programname='HELLO'><imoduleset library='OBJ'><imodulepatternset><include name='HELLO*'/>"
				+ "</imodulepatternset></imoduleset></i:crtpgm>",
				"An ENTMOD argument must be specified when more than one module is specified for the MODULE parameter.");
		// With no arguments, assertCommands confirms that none of the failing tasks above issued a
		// command.
		assertCommands();
	}
}
