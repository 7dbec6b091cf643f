package com.ibm.iant.taskdefs.build;

import static com.ibm.iant.taskdefs.build.IBMIBuildTaskTest.ITERATE;
import static com.ibm.iant.taskdefs.build.IBMIBuildTaskTest.NO_AUTODEPS;
import static com.ibm.iant.taskdefs.build.IBMIBuildTaskTest.PGM;
import static com.ibm.iant.taskdefs.build.IBMIBuildTaskTest.PROPS;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Test;

public class IBMIBuildTask2Test extends AntTestSupport {

	@Test
	public void buildsIteratedMemberWithTaskLevelVariables() throws Exception {
		put("OBJ.LIB", 500);
		put("SRC.LIB/QRPGLESRC.FILE", 500, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 100, "type=RPGLE");
		run(PROPS + NO_AUTODEPS + "<i:ibmitasks><i:ibmigenericbuild2 id='c'><process><command commandString="
				+ "'CRTBNDRPG PGM(&amp;OBJLIB/&amp;N) SRCFILE(&amp;L/&amp;F) DBGVIEW(&amp;DBG)'/></process></i:ibmigenericbuild2></i:ibmitasks>"
				+ "<target name='main'><i:ibmibuildsetup curlib='OBJ'/><i:ibmibuild2><inputs>" + ITERATE + "</input></inputs>" + PGM
				+ "<taskrefs><taskref taskId='c'><variables><variable name='&amp;DBG' value='*SOURCE'/></variables></taskref></taskrefs>"
				+ "</i:ibmibuild2></target>");
		assertTrue(jobLog(), jobLog().contains("CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) DBGVIEW(*SOURCE)\n"));
		assertTrue(qsys("OBJ.LIB/HELLO.PGM").exists());
	}
}
