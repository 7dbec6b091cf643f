/*
 * Checks the exact commands that the change and copy tasks send to the system. The setup lays out
 * a program and a physical file in APP, and two source members of different types in SRC. Each
 * test runs its tasks in the target main and compares the whole job log, minus job start lines,
 * with the expected commands. Missing attributes and copies onto the same library must fail with
 * their own message and leave the job log empty.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;

import com.ibm.iant.AntTestSupport;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** Jobs 5-9: CHGOWNER, CHGPF, CPYLIB, CPYMBR (CPYSRCF), CPYOBJ (CRTDUPOBJ) */
public class CopyAndChangeTasksTest extends AntTestSupport {

	@Before
	public void layOut() throws IOException {
		put("APP.LIB/HELLO.PGM", 100);
		put("APP.LIB/ORDERS.FILE", 100, "attribute=PF");
		put("SRC.LIB/QRPGLESRC.FILE", 100, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 100, "type=RPGLE");
		// HELLOX has type SQLRPGLE, so the cpymbr include of type RPGLE leaves it out although its
		// name matches HEL*.
		put("SRC.LIB/QRPGLESRC.FILE/HELLOX.MBR", 100, "type=SQLRPGLE");
	}

	/**
	 * Overloads the inherited fails to assert the exact failure message.
	 */
	private void fails(String body, String message) throws IOException {
		assertEquals(message, fails(body));
	}

	@Test
	public void chgownerChangesEachObjectOfTheSetOrALibrary() throws Exception {
		// The object set expands to each *PGM in APP, here only HELLO; ORDERS is a *FILE. The
		// second task names the library itself as a *LIB object in QSYS, which gives the path
		// /QSYS.LIB/APP.LIB.
		main("<i:chgowner newowner=\"QPGMR\"><iobjectset library=\"APP\"><iobjectpatternset>"
				+ "<include name=\"*\" type=\"*PGM\"/></iobjectpatternset></iobjectset></i:chgowner>"
				+ "<i:chgowner newowner=\"QPGMR\" objectname=\"APP\" objecttype=\"*LIB\" objectlibrary=\"QSYS\"/>");
		assertCommands("CHGOWN OBJ('/QSYS.LIB/APP.LIB/HELLO.PGM') NEWOWN(QPGMR) RVKOLDAUT(*YES)",
				"CHGOWN OBJ('/QSYS.LIB/APP.LIB') NEWOWN(QPGMR) RVKOLDAUT(*YES)");
	}

	@Test
	public void chgpfChangesTheFile() throws Exception {
		// The otheroptions value is appended unchanged after the source parameters.
		main("<i:chgpf filelibrary=\"APP\" filename=\"ORDERS\" sourcelibrary=\"SRC\" sourcefile=\"QDDSSRC\""
				+ " sourcemember=\"ORDERS\" otheroptions=\"SIZE(*NOMAX)\"/>");
		assertCommands("CHGPF FILE(APP/ORDERS) SRCFILE(SRC/QDDSSRC) SRCMBR(ORDERS) SIZE(*NOMAX)");
	}

	@Test
	public void cpylibCopiesTheLibrary() throws Exception {
		main("<i:cpylib fromlibrary=\"APP\" tolibrary=\"APPCOPY\"/>");
		assertCommands("CPYLIB FROMLIB(APP) TOLIB(APPCOPY) CRTLIB(*YES)");
	}

	@Test
	public void cpymbrCopiesEachMemberOfTheSet() throws Exception {
		main("<i:cpymbr tolibrary=\"BAK\" tosourcefile=\"QRPGBAK\"><imemberset library=\"SRC\"><imemberpatternset>"
				+ "<include name=\"HEL*\" type=\"RPGLE\"/></imemberpatternset></imemberset></i:cpymbr>");
		// Each matched member is copied under its own name with MBROPT(*REPLACE), keeping its
		// source change date.
		assertCommands("CPYSRCF FROMFILE(SRC/QRPGLESRC) TOFILE(BAK/QRPGBAK) FROMMBR(HELLO) TOMBR(*FROMMBR)"
				+ " MBROPT(*REPLACE) SRCCHGDATE(*FROMMBR)");
	}

	@Test
	public void cpyobjDuplicatesTheObject() throws Exception {
		main("<i:cpyobj fromlibrary=\"APP\" fromobject=\"HELLO\" fromobjecttype=\"*PGM\" tolibrary=\"BAK\"/>");
		// NEWOBJ(*OBJ) keeps the object name, so only the library differs.
		assertCommands("CRTDUPOBJ OBJ(HELLO) FROMLIB(APP) OBJTYPE(*PGM) TOLIB(BAK) NEWOBJ(*OBJ)");
	}

	@Test
	public void missingRequiredAttributesAndCopiesOntoThemselvesFailBeforeAnyCommand() throws Exception {
		fails("<i:chgowner objectlibrary=\"APP\" objectname=\"HELLO\" objecttype=\"*PGM\"/>", "No new owner provided.");
		fails("<i:chgowner newowner=\"QPGMR\" objectlibrary=\"APP\" objectname=\"HELLO\"/>", "No object type provided.");
		fails("<i:chgpf filelibrary=\"APP\"/>", "The required 'filename' parameter was not provided.");
		fails("<i:cpylib fromlibrary=\"APP\"/>", "Need to provide library name to copy to");
		// The library names are compared without regard to case: app counts as APP.
		fails("<i:cpylib fromlibrary=\"APP\" tolibrary=\"app\"/>", "Cannot copy library to itself.");
		fails("<i:cpymbr fromsourcefile=\"QRPGLESRC\" frommember=\"HELLO\"/>",
				"The required 'tosourcefile' parameter was not provided.");
		fails("<i:cpymbr tosourcefile=\"QRPGBAK\"><imemberset library=\"SRC\"/></i:cpymbr>",
				"Did not specify TOLIB parameter");
		fails("<i:cpyobj fromlibrary=\"APP\" fromobject=\"HELLO\"/>",
				"The required 'fromobjecttype' parameter was not provided.");
		fails("<i:cpyobj fromlibrary=\"APP\" fromobject=\"HELLO\" fromobjecttype=\"*PGM\" tolibrary=\"APP\"/>",
				"Cannot copy object to itself.");
		fails("<i:cpyobj><iobjectset library=\"APP\"/></i:cpyobj>", "Did not specify TOLIB parameter");
		// An empty job log shows that each failure came before any command ran.
		assertEquals("", jobLog());
	}
}
