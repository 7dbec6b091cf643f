/*
 * Checks the create tasks crtpnlgrp, crtprtf, crtrpgmod and crttbl, and the task rtvbndsrc,
 * against the library OUT. Each test matches the command line in the job log; the create commands
 * end with a trailing blank. Most tests also check that the created object appears under OUT.LIB.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Before;
import org.junit.Test;

public class CreateAndRetrieveTasksTest extends AntTestSupport {

	@Before
	public void library() throws Exception {
		put("OUT.LIB", 0);
	}

	@Test
	public void crtpnlgrpPerMemberOfTheSet() throws Exception {
		put("SRC.LIB/PANELS.FILE", 0, "attribute=PF-SRC");
		put("SRC.LIB/PANELS.FILE/HELPA.MBR", 0, "type=PNLGRP");
		put("SRC.LIB/PANELS.FILE/HELPB.MBR", 0, "type=PNLGRP");
		main("<i:crtpnlgrp panelgrouplibrary='OUT'><imemberset library='SRC'><imemberpatternset>"
				+ "<include name='*' type='PNLGRP'/></imemberpatternset></imemberset></i:crtpnlgrp>");
		// One CRTPNLGRP per member of the set, HELPA then HELPB. Each gets OPTION(*EVENTF) and
		// REPLACE(*YES) although the task does not give them.
		logged("CRTPNLGRP PNLGRP(OUT/HELPA) SRCFILE(SRC/PANELS) SRCMBR(HELPA) OPTION(*EVENTF) REPLACE(*YES) ",
				"CRTPNLGRP PNLGRP(OUT/HELPB) SRCFILE(SRC/PANELS) SRCMBR(HELPB) OPTION(*EVENTF) REPLACE(*YES) ");
		assertTrue(qsys("OUT.LIB/HELPB.PNLGRP").isFile());
	}

	@Test
	public void crtprtf() throws Exception {
		main("<i:crtprtf filename='RPT' filelibrary='OUT' sourcelibrary='SRC' sourcefile='QDDSSRC'/>");
		logged("CRTPRTF FILE(OUT/RPT) SRCFILE(SRC/QDDSSRC) SRCMBR(*FILE) OPTION(*EVENTF) REPLACE(*YES) ");
		// The printer file appears as a .FILE folder, the way files are laid out under QSYS.LIB.
		assertTrue(qsys("OUT.LIB/RPT.FILE").isDirectory());
	}

	@Test
	public void crtprtfWithoutSourceFile() throws Exception {
		main("<i:crtprtf filename='RPT' filelibrary='OUT'/>");
		// Without source attributes the task sends SRCFILE(*NONE).
		logged("CRTPRTF FILE(OUT/RPT) SRCFILE(*NONE) SRCMBR(*FILE) OPTION(*EVENTF) REPLACE(*YES) ");
	}

	@Test
	public void crtrpgmod() throws Exception {
		main("<i:crtrpgmod modulelibrary='OUT' sourcelibrary='SRC' sourcemember='CALC' option='*EVENTF'"
				+ " dbgview='*SOURCE' replace='*YES'/>");
		logged("CRTRPGMOD MODULE(OUT/*CTLSPEC) SRCFILE(SRC/QRPGLESRC) SRCMBR(CALC) OPTION(*EVENTF) DBGVIEW(*SOURCE)"
				+ " REPLACE(*YES) ");
		assertTrue(qsys("OUT.LIB/CALC.MODULE").isFile());
	}

	@Test
	public void crttbl() throws Exception {
		main("<i:crttbl tablename='XLAT' tablelibrary='OUT' tabletype='*SRTSEQ'/>");
		// Without source attributes the table comes from *LIBL/QTBLSRC, member *TBL.
		logged("CRTTBL TBL(OUT/XLAT) SRCFILE(*LIBL/QTBLSRC) SRCMBR(*TBL) TBLTYPE(*SRTSEQ) ");
		assertTrue(qsys("OUT.LIB/XLAT.TBL").isFile());
	}

	@Test
	public void rtvbndsrc() throws Exception {
		main("<i:rtvbndsrc otheroptions='MODULE(OUT/CALC) SRCFILE(OUT/QSRVSRC)'/>");
		// Here otheroptions is the whole parameter list, and the logged line has no trailing
		// blank, unlike the create commands.
		logged("RTVBNDSRC MODULE(OUT/CALC) SRCFILE(OUT/QSRVSRC)");
	}
}
