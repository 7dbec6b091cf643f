/*
 * Sets a library list and a current library, then iterates the *USRLIBL library set to read the
 * resulting user list back.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;

import com.ibm.iant.AntTestSupport;

import org.junit.Test;

public class LibraryListTaskTest extends AntTestSupport {

	@Test
	public void addsLibrariesAndSetsTheCurrentLibrary() throws Exception {
		put("LIB1.LIB", 0);
		put("LIB2.LIB", 0);
		put("CUR.LIB", 0);
		// LIB1 and LIB2 are added one at a time, so LIB2 ends up ahead of LIB1, followed by QGPL
		// and QTEMP. CUR does not appear in the list.
		assertEquals("LIB2\nLIB1\nQGPL\nQTEMP\n", echoed("<i:setlibrarylist librarylist='LIB1,LIB2' currentlibrary='CUR'/><i:iterate><ilibraryset>"
				+ "<ilibrarypatternset><include name='*USRLIBL'/></ilibrarypatternset></ilibraryset><antcall target='t0'/></i:iterate>", "${library.name}"));
		logged("ADDLIBLE LIB(LIB1)", "ADDLIBLE LIB(LIB2)", "CHGCURLIB CURLIB(CUR)");
	}
}
