/*
 * Runs build setup after adding SRC to the library list, then checks the saved pre-build
 * properties, the commands issued and the logged library list.
 */
package com.ibm.iant.taskdefs.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Test;

public class IBMIBuildSetupTaskTest extends AntTestSupport {

	@Test
	public void putsBuildLibrariesFirstSetsCurlibAndKeepsPreBuildLists() throws Exception {
		put("OBJ.LIB", 100);
		put("SRC.LIB", 100);
		run("<property name='ibuild.fixlibl' value='OBJ'/><property name='ibuild.baselibl' value='SRC'/><target name='main'>"
				+ "<i:ibmicommand commandString='ADDLIBLE LIB(SRC)'/><i:ibmibuildsetup curlib='OBJ'/></target>");
		// The pre-build values are captured before setup changes anything, so they hold SRC from
		// the earlier ADDLIBLE and the default current library QGPL.
		assertEquals("SRC QGPL QTEMP ", project.getProperty("preBuildUsrLibraryList"));
		assertEquals("QGPL", project.getProperty("preBuildCurLib"));
		// SRC is already in the list, so it is removed and re-added at the top. The fix library
		// OBJ then goes first above it, and the current library becomes OBJ.
		assertTrue(jobLog(), jobLog().contains("RMVLIBLE LIB(SRC)\nADDLIBLE LIB(SRC) POSITION(*FIRST)\n"
				+ "ADDLIBLE LIB(OBJ) POSITION(*FIRST)\nCHGCURLIB CURLIB(OBJ)\n"));
		assertTrue(log.toString(), log.toString().contains("*LIBL has now been set to : QSYS QSYS2 QUSRSYS OBJ SRC QGPL QTEMP"));
	}
}
