/*
 * Checks how command failures end a task. A failing CL command is only logged unless failonerror
 * or the failOnError property is set. A level property changes which replies count as a failure.
 * Missing required attributes fail a task before any command reaches the system.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Before;
import org.junit.Test;

public class CommandFailureTest extends AntTestSupport {

	/**
	 * The reply line the job log holds after ADDLIBLE of the missing library NOLIB.
	 */
	private static final String NOLIB = "  CPF2110: Library NOLIB not found.";

	@Before
	public void libraries() throws Exception {
		put("LIB1.LIB", 0);
		put("LIB2.LIB", 0);
	}

	@Test
	public void failingCommandFailsTheBuildOnlyWithFailOnError() throws Exception {
		// Without failonerror the first task logs CPF2110 and goes on to add LIB1; the second
		// stops at NOLIB, so LIB2 is never added.
		assertEquals("Failed to run command: ADDLIBLE LIB(NOLIB)", fails("<i:setlibrarylist librarylist='NOLIB,LIB1'/>"
				+ "<i:setlibrarylist librarylist='NOLIB,LIB2' failonerror='true'/>"));
		logged("ADDLIBLE LIB(NOLIB)", NOLIB, "ADDLIBLE LIB(LIB1)", "ADDLIBLE LIB(NOLIB)", NOLIB);
		assertFalse(jobLog().contains("LIB2"));
	}

	@Test
	public void severityThresholdProperties() throws Exception {
		String tasks = "<property name='com.ibm.teami.build.ant.icmd.failOnError' value='true'/>"
				+ "<i:setlibrarylist librarylist='NOLIB,LIB1'/>";
		// With the level at 41, CPF2110 does not hit the threshold and LIB1 is still added.
		// Without that property, the same tasks fail with a SeverityThresholdHit message.
		main("<property name='com.ibm.teami.build.ant.icmd.failOnError.level' value='41'/>" + tasks);
		logged(NOLIB, "ADDLIBLE LIB(LIB1)");
		assertEquals("[IBMiCommand.SeverityThresholdHit]: CPF2110: Library NOLIB not found.", fails(tasks));
	}

	@Test
	public void requiredAttributeMissing() throws Exception {
		String[] cases = { "<i:ibmicommand/>", "The required 'command' parameter was not provided.", "<i:crttbl/>",
				"No table name provided.", "<i:dltobj object='P'/>", "No object type provided.",
				"<i:movmbr fromsourcefile='Q' frommember='M'/>", "The required 'tosourcefile' parameter was not provided.",
				"<i:movmbr tosourcefile='Q'><imemberset/></i:movmbr>", "Did not specify TOLIB parameter",
				"<i:savlib savefilelibrary='BKP' savefilename='S'/>", "The required 'library' parameter was not provided." };
		// The cases array holds pairs of task and expected message, so the loop steps by two. The
		// empty job log afterwards shows that no task reached the system.
		for (int i = 0; i < cases.length; i += 2) {
			assertEquals(cases[i + 1], fails(cases[i]));
		}
		assertTrue(jobLog(), jobLog().isEmpty());
	}
}
