/*
 * Runs i:builddefinition, which connects using hostcredentials given as system:user:password. It
 * then checks its resource dependencies (an object, a member and an IFS path) and runs its icmd
 * commands. The tests read the verbose log and the system's job log to see the dependency result
 * and each command, and check the failure messages.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Before;
import org.junit.Test;

public class BuildDefinitionTaskTest extends AntTestSupport {

	@Before
	public void setUp() throws Exception {
		// Makes the object and member dependencies exist, so only the path decides whether all of
		// them resolve.
		put("OBJ.LIB/HELLO.PGM", 10, "attribute=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE", 10, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 10, "type=RPGLE");
	}

	private static String define(String credentials, String path, String command) {
		return "<i:builddefinition hostcredentials=\"" + credentials + "\"><resourcedependencies>"
				+ "<object library=\"OBJ\" name=\"HELLO\" type=\"*PGM\" attribute=\"RPGLE\"/><member library=\"SRC\""
				+ " file=\"QRPGLESRC\" name=\"HELLO\" type=\"RPGLE\"/><path path=\"" + path + "\"/></resourcedependencies>"
				+ "<icmd command=\"" + command + "\"/></i:builddefinition>";
	}

	@Test
	public void connectsChecksDependenciesAndRunsCommands() throws Exception {
		main(define("MYI:BUILDER:PW", "/home", "DSPLIBL"));
		assertTrue(log.toString(), log.indexOf("3 resource dependencies, resolve to true\n>>DSPLIBL") >= 0);
		// One job started for BUILDER, the user in the credentials, running only DSPLIBL.
		assertTrue(jobLog(), jobLog().matches("(?s)Job \\d+ started for user BUILDER\\RDSPLIBL\\R"));
	}

	@Test
	public void failsOnBadCredentialsAndReportsMissingDependenciesAndFailedCommands() throws Exception {
		// A missing password and an unknown host both fail to connect, and the message must not
		// repeat the password.
		for (String credentials : new String[] { "MYI:TESTER", "NOHOST:TESTER:SECRET" }) {
			String message = fails(define(credentials, "/home", "DSPLIBL"));
			assertTrue(message, message.startsWith("Failed to create AS400 object") && !message.contains("SECRET"));
		}
		assertEquals("Failed to run command: ADDLIBLE LIB(NOLIB)",
				fails(define("MYI:TESTER:SECRET", "/home/nothing", "ADDLIBLE LIB(NOLIB)")));
		// A missing path makes the dependencies resolve to false, yet the command still runs and
		// its CPF2110 reply is logged before the failure.
		assertTrue(log.toString(), log.indexOf("resolve to false\n>>ADDLIBLE LIB(NOLIB)\n  <<CPF2110") >= 0);
	}

	@Test
	public void failsWhenTheHostGoesAway() throws Exception {
		// The first definition only connects. Deleting the system folder before the second, which
		// names no credentials, makes its command fail with a java.io exception.
		String message = fails("<i:builddefinition hostcredentials='MYI:TESTER:SECRET'/><delete dir='" + system + "'/>"
				+ "<i:builddefinition><icmd command='DSPLIBL'/></i:builddefinition>");
		assertTrue(message, message.startsWith("Failed to run command: DSPLIBL: java.io."));
	}
}
