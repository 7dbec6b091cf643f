/*
 * Checks that ibmicommand runs a CL command, and that a second CRTLIB of the same library fails
 * the build with its CPF2111 message logged under the command.
 */
package com.ibm.iant.taskdefs.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Test;

public class IBMICommandTaskTest extends AntTestSupport {

	@Test
	public void runsTheCommandAndFailsTheBuildWhenItFails() throws Exception {
		String task = "<i:ibmicommand commandString='CRTLIB LIB(NEWLIB)'/>";
		main(task);
		assertTrue(qsys("NEWLIB.LIB").isDirectory());
		assertEquals("Failed to run command: CRTLIB LIB(NEWLIB)", fails(task));
		logged("CRTLIB LIB(NEWLIB)", "  CPF2111: Library NEWLIB already exists.");
	}
}
