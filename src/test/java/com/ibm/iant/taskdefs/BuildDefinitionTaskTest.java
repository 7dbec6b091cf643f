package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.iant.AntTestSupport;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.Before;
import org.junit.Test;

public class BuildDefinitionTaskTest extends AntTestSupport {

	@Before
	public void setUp() throws Exception {
		put("OBJ.LIB/HELLO.PGM", 10, "attribute=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE", 10, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 10, "type=RPGLE");
		new File(system, "home").mkdir();
	}

	private void define(String credentials, String path, String command) throws Exception {
		run("<target name=\"main\"><i:builddefinition hostcredentials=\"" + credentials + "\"><resourcedependencies>"
				+ "<object library=\"OBJ\" name=\"HELLO\" type=\"*PGM\" attribute=\"RPGLE\"/><member library=\"SRC\""
				+ " file=\"QRPGLESRC\" name=\"HELLO\" type=\"RPGLE\"/><path path=\"" + path + "\"/></resourcedependencies>"
				+ "<icmd command=\"" + command + "\"/></i:builddefinition></target>");
	}

	@Test
	public void connectsChecksDependenciesAndRunsCommands() throws Exception {
		define("MYI:BUILDER:PW", "/home", "DSPLIBL");
		assertTrue(log.toString(), log.indexOf("3 resource dependencies, resolve to true\n>>DSPLIBL") >= 0);
		assertTrue(jobLog(), jobLog().matches("(?s)Job \\d+ started for user BUILDER\\RDSPLIBL\\R"));
	}

	@Test
	public void failsOnBadCredentialsAndReportsMissingDependenciesAndFailedCommands() throws Exception {
		for (String credentials : new String[] { "MYI:TESTER", "NOHOST:TESTER:SECRET" }) {
			try {
				define(credentials, "/home", "DSPLIBL");
				fail(credentials);
			} catch (BuildException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to create AS400 object"));
				assertTrue(e.getMessage(), !e.getMessage().contains("SECRET"));
			}
		}
		define("MYI:TESTER:SECRET", "/home/nothing", "ADDLIBLE LIB(NOLIB)");
		assertTrue(log.toString(), log.indexOf("resolve to false\n>>ADDLIBLE LIB(NOLIB)\n  <<CPF2110") >= 0);
	}
}
