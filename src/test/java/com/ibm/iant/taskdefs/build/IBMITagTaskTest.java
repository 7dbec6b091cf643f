/*
 * Runs an iBuild whose task runs CHGPGM and then, in a process with state='*ABSENT', CRTBNDRPG
 * with OPTION(*EVENTF). It then checks which built objects, the event file and the source file
 * carry build ID B42 as their tag.
 */
package com.ibm.iant.taskdefs.build;

import static org.junit.Assert.assertEquals;

import com.ibm.iant.AntTestSupport;

import org.junit.Test;

public class IBMITagTaskTest extends AntTestSupport {

	/**
	 * The tag is the property entry + ".tag" in the library folder's .attributes file, so null
	 * means that property is absent.
	 */
	String tag(String library, String entry) throws Exception {
		return attributes(qsys(library + "/.attributes")).getProperty(entry + ".tag");
	}

	/** HELLO is made new, BYE is out of date but left as it was; all are tagged with the given build ID */
	@Test
	public void tagsBuiltObjectsSourceFilesAndEventFileWithBuildId() throws Exception {
		hello();
		put("SRC.LIB/QRPGLESRC.FILE/BYE.MBR", 10, "type=RPGLE");
		put("OBJ.LIB/BYE.PGM", 50, "attribute=RPGLE");
		run(PROPS + NO_AUTODEPS + "<i:ibmitasks><i:ibmigenericbuild id='c'><process><command commandString='CHGPGM PGM(&amp;N)'/></process>"
				+ "<process state='*ABSENT'><command commandString='CRTBNDRPG PGM(&amp;OBJLIB/&amp;N) OPTION(*EVENTF)'/></process></i:ibmigenericbuild></i:ibmitasks>"
				+ "<target name='main'><i:ibmibuildsetup curlib='OBJ'/><i:ibmitag buildID='B42'/><i:iBuild><inputs>" + ITERATE
				+ "</input></inputs>" + PGM + "<taskrefs><taskref taskId='c'/></taskrefs></i:iBuild><i:ibmitag tag='true'/></target>");
		assertEquals("B42", tag("OBJ.LIB", "HELLO.PGM"));
		assertEquals(null, tag("OBJ.LIB", "BYE.PGM"));
		// EVFEVENT.FILE in OBJ is made by the stub's CRTBNDRPG, which with OPTION(*EVENTF) writes
		// a member into EVFEVENT in the object's library.
		assertEquals("B42", tag("OBJ.LIB", "EVFEVENT.FILE"));
		assertEquals("B42", tag("SRC.LIB", "QRPGLESRC.FILE"));
	}
}
