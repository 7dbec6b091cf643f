package com.ibm.iant.taskdefs;

import com.ibm.iant.AntTestSupport;

import org.junit.Test;

public class LibraryListTaskTest extends AntTestSupport {

	@Test
	public void addsLibrariesAndSetsTheCurrentLibrary() throws Exception {
		put("LIB1.LIB", 0);
		put("LIB2.LIB", 0);
		put("CUR.LIB", 0);
		main("<i:setlibrarylist librarylist='LIB1,LIB2' currentlibrary='CUR'/>");
		logged("ADDLIBLE LIB(LIB1)", "ADDLIBLE LIB(LIB2)", "CHGCURLIB CURLIB(CUR)");
	}
}
