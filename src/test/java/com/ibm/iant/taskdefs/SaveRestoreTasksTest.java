/*
 * Exercises the save and restore tasks against a save file SAVE in library BKP, which is created
 * before each test with the SAVF attribute. Each test checks the commands written to the job log.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Before;
import org.junit.Test;

public class SaveRestoreTasksTest extends AntTestSupport {

	@Before
	public void saveFile() throws Exception {
		put("BKP.LIB/SAVE.FILE", 0, "attribute=SAVF");
	}

	@Test
	public void savlibCreatesTheMissingSaveFileElseClearsIt() throws Exception {
		// The first savlib finds no NEW save file, so it issues CRTSAVF before saving. The second
		// finds the file just made and clears it with CLEAR(*ALL) instead. targetrelease maps to
		// TGTRLS only on the first call, where it is given.
		main("<i:savlib library='APP' savefilelibrary='BKP' savefilename='NEW' targetrelease='V7R4M0'/>"
				+ "<i:savlib library='APP' savefilelibrary='BKP' savefilename='NEW'/>");
		logged("CRTSAVF FILE(BKP/NEW) ", "SAVLIB LIB(APP) DEV(*SAVF) SAVF(BKP/NEW) TGTRLS(V7R4M0) ",
				"SAVLIB LIB(APP) DEV(*SAVF) SAVF(BKP/NEW) CLEAR(*ALL) ");
		// The save file made by CRTSAVF shows up in the tree as a directory.
		assertTrue(qsys("BKP.LIB/NEW.FILE").isDirectory());
	}

	@Test
	public void savobjOfTheSet() throws Exception {
		put("APP.LIB/A.PGM", 0);
		put("APP.LIB/B.PGM", 0);
		main("<i:savobj savefilelibrary='BKP' savefilename='SAVE'><iobjectset library='APP'><iobjectpatternset>"
				+ "<include name='*' type='*PGM'/></iobjectpatternset></iobjectset></i:savobj>");
		// Both programs go into a single SAVOBJ with OBJ(A B), and CLEAR(*ALL) is added because
		// SAVE already exists.
		logged("SAVOBJ OBJ(A B) LIB(APP) DEV(*SAVF) OBJTYPE(*PGM) SAVF(BKP/SAVE) CLEAR(*ALL) ");
	}

	@Test
	public void rstlib() throws Exception {
		main("<i:rstlib savedlibrary='APP' savefilelibrary='BKP' savefilename='SAVE' restoretolibrary='NEW'/>");
		logged("RSTLIB SAVLIB(APP) DEV(*SAVF) SAVF(BKP/SAVE) RSTLIB(NEW) ");
	}

	@Test
	public void rstobj() throws Exception {
		main("<i:rstobj objects='A B' savedlibrary='APP' objecttypes='*PGM' savefilelibrary='BKP' savefilename='SAVE'/>");
		logged("RSTOBJ OBJ(A B) SAVLIB(APP) DEV(*SAVF) OBJTYPE(*PGM) SAVF(BKP/SAVE) ");
	}

	@Test
	public void noRestoreWithoutSaveFileNoSaveOverAKeptOne() throws Exception {
		main("<i:rstlib savedlibrary='APP' savefilelibrary='BKP' savefilename='NONE'/>"
				+ "<i:savlib library='APP' savefilelibrary='BKP' savefilename='SAVE' overwritesavefile='false'/>");
		// An rstlib from the nonexistent NONE save file and a savlib over the existing SAVE with
		// overwritesavefile set to false both stop before issuing any command.
		assertFalse(jobLog(), jobLog().matches("(?s).*(RSTLIB|SAVLIB|CRTSAVF).*"));
	}
}
