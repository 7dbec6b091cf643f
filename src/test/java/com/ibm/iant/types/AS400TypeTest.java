/*
 * Checks the job setup done before a command: named CCSID and ASP group properties put CHGJOB and
 * SETASPGRP ahead of the command in the job log. With setASP on and an empty ASP name, the ASP
 * group becomes an ASP folder of the system.
 */
package com.ibm.iant.types;

import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import java.io.File;

import org.junit.Test;

public class AS400TypeTest extends AntTestSupport {

	@Test
	public void connectsAndSetsJobCcsidAndAspGroup() throws Exception {
		run("<property name=\"teamp.build.jobCCSID\" value=\"273\"/>"
				+ "<property name=\"team.enterprise.ibmi.toolkit.setASP\" value=\"true\"/>"
				+ "<property name=\"team.enterprise.ibmi.toolkit.ASPName\" value=\"IASP1\"/>"
				+ "<target name=\"main\"><i:ibmicommand commandString=\"DSPLIBL\"/></target>");
		String log = jobLog();
		assertTrue(log, log.contains("started for user TESTER"));
		// The three commands must be adjacent and in this order, so the CCSID and the ASP group
		// are set before the user's command runs.
		assertTrue(log, log.contains("CHGJOB CCSID(273)\nSETASPGRP ASPGRP(IASP1)\nDSPLIBL"));
	}

	@Test
	public void setsAspGroupToFirstAspOfUserWhenNoneIsNamed() throws Exception {
		// The folders are made B before A, yet IASPA is expected: the choice follows the name, not
		// the order in which they were made.
		new File(system, "IASPB/QSYS.LIB").mkdirs();
		new File(system, "IASPA/QSYS.LIB").mkdirs();
		run("<property name=\"team.enterprise.ibmi.toolkit.setASP\" value=\"true\"/>"
				+ "<property name=\"team.enterprise.ibmi.toolkit.ASPName\" value=\"\"/><target name=\"main\"><i:ibmicommand commandString=\"DSPLIBL\"/></target>");
		logged("SETASPGRP ASPGRP(IASPA)", "DSPLIBL");
	}
}
