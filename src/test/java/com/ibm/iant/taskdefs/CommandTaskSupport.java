package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.iant.AntTestSupport;

import org.apache.tools.ant.BuildException;

/** Runs tasks as the target "main" and checks the commands that reached the system. */
public abstract class CommandTaskSupport extends AntTestSupport {

	protected void main(String tasks) throws Exception {
		run("<target name='main'>" + tasks + "</target>");
	}

	/** The message of the build failure the tasks cause */
	protected String fails(String tasks) throws Exception {
		try {
			main(tasks);
		} catch (BuildException e) {
			return e.getMessage();
		}
		fail("no build failure: " + tasks);
		return null;
	}

	/** Asserts the job logs hold these lines one after the other */
	protected void logged(String... lines) throws Exception {
		String all = jobLog();
		assertTrue(all, all.contains(String.join("\n", lines) + "\n"));
	}
}
