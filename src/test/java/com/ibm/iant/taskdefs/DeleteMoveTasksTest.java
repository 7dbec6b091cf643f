/*
 * Runs the delete and move tasks through main and compares the command lines that logged reads
 * back from the job log. Each expected line ends in a space, matching how the commands are logged.
 */
package com.ibm.iant.taskdefs;

import com.ibm.iant.AntTestSupport;

import org.junit.Test;

public class DeleteMoveTasksTest extends AntTestSupport {

	@Test
	public void dltlibPerLibraryOfTheSet() throws Exception {
		put("TMPA.LIB", 0);
		put("TMPB.LIB", 0);
		main("<i:dltlib><ilibraryset><ilibrarypatternset><include name='TMP*'/></ilibrarypatternset></ilibraryset></i:dltlib>");
		logged("DLTLIB LIB(TMPA) ", "DLTLIB LIB(TMPB) ");
	}

	@Test
	public void dltmbr() throws Exception {
		main("<i:dltmbr library='SRC' sourcefile='QRPGLESRC' member='OLD'/>");
		logged("RMVM FILE(SRC/QRPGLESRC) MBR(OLD) ");
	}

	@Test
	public void dltobjPerObjectOfTheSetByType() throws Exception {
		put("APP.LIB/A.PGM", 0);
		put("APP.LIB/B.MODULE", 0);
		put("APP.LIB/C.FILE", 0, "attribute=PF");
		put("APP.LIB/D.DTAARA", 0);
		main("<i:dltobj><iobjectset library='APP'><iobjectpatternset><include name='*'/></iobjectpatternset></iobjectset>"
				+ "</i:dltobj>");
		// dltobj picks the delete command from each object's type: a *PGM gives DLTPGM, a *MODULE
		// gives DLTMOD, a physical file gives DLTF and a data area gives DLTDTAARA. These commands
		// carry no keyword before the qualified name.
		logged("DLTPGM  APP/A ", "DLTMOD  APP/B ", "DLTF  APP/C ", "DLTDTAARA  APP/D ");
	}

	@Test
	public void movmbrCopiesThenRemoves() throws Exception {
		main("<i:movmbr fromlibrary='SRC' fromsourcefile='QRPGLESRC' frommember='A' tolibrary='DST' tosourcefile='QSRC'/>");
		// Moving a member takes two commands in this order: CPYSRCF into the target file with
		// MBROPT(*REPLACE), then RMVM of the source member.
		logged("CPYSRCF FROMFILE(SRC/QRPGLESRC) TOFILE(DST/QSRC) FROMMBR(A) TOMBR(*FROMMBR) MBROPT(*REPLACE)"
				+ " SRCCHGDATE(*FROMMBR) ", "RMVM FILE(SRC/QRPGLESRC) MBR(A) ");
	}

	@Test
	public void movobj() throws Exception {
		main("<i:movobj library='SRC' object='P' objecttype='*PGM' tolibrary='DST'/>");
		logged("MOVOBJ OBJ(SRC/P) OBJTYPE(*PGM) TOLIB(DST) ");
	}
}
