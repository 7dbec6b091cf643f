/*
 * Sets a user library list and a current library by running commands, then runs build setup and
 * build completion. It checks that completion puts back the library list and current library that
 * were in place before the build.
 */
package com.ibm.iant.taskdefs.build;

import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Test;

public class IBMIBuildCompleteTaskTest extends AntTestSupport {

	@Test
	public void restoresPreBuildLibraryListAndCurlib() throws Exception {
		for (String lib : new String[] { "OBJ", "SRC", "MYLIB", "MYCUR" }) {
			put(lib + ".LIB", 100);
		}
		run("<property name='ibuild.fixlibl' value='OBJ'/><property name='ibuild.baselibl' value='SRC'/><target name='main'>"
				+ "<i:ibmicommand commandString='ADDLIBLE LIB(MYLIB) POSITION(*FIRST)'/><i:ibmicommand commandString='CHGCURLIB CURLIB(MYCUR)'/>"
				+ "<i:ibmibuildsetup curlib='OBJ'/><i:ibmibuildcomplete/></target>");
		// The last command in the job log is CHGCURLIB back to MYCUR. The logged list holds MYCUR,
		// MYLIB and QGPL, and the build libraries OBJ and SRC are gone.
		assertTrue(jobLog(), jobLog().endsWith("CHGCURLIB CURLIB(MYCUR)\n"));
		assertTrue(log.toString(), log.toString().contains("*LIBL has now been set to after TearDown  : QSYS QSYS2 QUSRSYS MYCUR MYLIB QGPL QTEMP \n"));
	}
}
