/*
 * Checks what command listeners added to the project hear during an i:iBuild of
 * SRC/QRPGLESRC(HELLO) into OBJ, and during a plain compile task. Each listener appends one line
 * per call to the shared events list. A test can thus assert the exact order of calls: before and
 * after each CL command, the resolve event ahead of the compile and the status event after it.
 * Event file listeners show no call when the compile lacks OPTION(*EVENTF) or when it fails.
 */
package com.ibm.iant.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;
import com.ibm.iant.IBMIBuildEvent;
import com.ibm.iant.IBMiBuildOutputBuildStatusEvent;
import com.ibm.iant.IBMiBuildOutputResolveEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IBMICommandListenerTest extends AntTestSupport {

	private final List<String> events = new ArrayList<String>();

	/** Builds SRC/QRPGLESRC(HELLO) into OBJ with i:iBuild, the compile command with the given options */
	private void build(String options) throws Exception {
		hello();
		// Appends the options right after SRCMBR(&N) in the compile command. For example, "
		// OPTION(*EVENTF)" gives "... SRCMBR(HELLO) OPTION(*EVENTF)". NO_AUTODEPS switches off
		// automatic dependencies.
		build(NO_AUTODEPS, RPG.replace("SRCMBR(&amp;N)", "SRCMBR(&amp;N)" + options), "<inputs>" + ITERATE + "</input></inputs>" + PGM);
	}

	@Test
	public void seesEachCommandBeforeAndAfterAndTheOutputEventsOfABuild() throws Exception {
		listeners.add(new IBMICommandListener() {
			public void beforeCommandRun(IBMIBuildEvent e) {
				// Resolve events arrive through beforeCommandRun with no command, so they are told
				// apart by type first.
				events.add(e instanceof IBMiBuildOutputResolveEvent ? "resolve " + ((IBMiBuildOutputResolveEvent) e).getBuildSpecTargetName()
						+ " " + ((IBMiBuildOutputResolveEvent) e).getOutputObjectName() + " " + ((IBMiBuildOutputResolveEvent) e).getDecision()
						+ " " + ((IBMiBuildOutputResolveEvent) e).getInputs()
						: "before " + e.getCommand());
			}

			public void afterCommandRun(IBMIBuildEvent e) {
				events.add(e instanceof IBMiBuildOutputBuildStatusEvent ? "status " + ((IBMiBuildOutputBuildStatusEvent) e).getBuildSpecTargetName()
						+ " " + ((IBMiBuildOutputBuildStatusEvent) e).getOutputObjectName() + " " + ((IBMiBuildOutputBuildStatusEvent) e).getBuildStatus()
						: "after " + e.getCommand());
			}
		});
		build("");
		String compile = "CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) SRCMBR(HELLO)";
		// CHGCURLIB comes from ibmibuildsetup curlib='OBJ'. The resolve line precedes the compile
		// and the status line follows it, six events in all.
		assertEquals(List.of("before CHGCURLIB CURLIB(OBJ)", "after CHGCURLIB CURLIB(OBJ)", "resolve main HELLO NEED_BUILD [SRC/QRPGLESRC(HELLO) RPGLE]",
				"before " + compile, "after " + compile, "status main HELLO BUILD_SUCCESS"), events);
	}

	private void listenForEventFiles() {
		listeners.add(new AbstractIBMIEventFileListener() {
			public void processEventFile(IBMIBuildEvent e) {
				// The event file is expected in the target library OBJ, file EVFEVENT, in a member
				// named after the program.
				events.add(getEventFileLibrary() + "/" + getEventFileFile() + "(" + getEventFileMember() + ") " + e.getCommand());
			}
		});
	}

	@Test
	public void findsEventFileOfACompileInABuild() throws Exception {
		listenForEventFiles();
		build(" OPTION(*EVENTF)");
		assertEquals(List.of("OBJ/EVFEVENT(HELLO) CRTBNDRPG PGM(OBJ/HELLO) SRCFILE(SRC/QRPGLESRC) SRCMBR(HELLO) OPTION(*EVENTF)"), events);
	}

	@Test
	public void notCalledForCommandsWithoutEventFile() throws Exception {
		listenForEventFiles();
		build("");
		// This compile names the missing library NOLIB, so it fails with CPF2110 even though it
		// asks for an event file.
		run("<target name=\"main\"><i:crtbndrpg programlibrary=\"NOLIB\" programname=\"HELLO\" sourcelibrary=\"SRC\""
				+ " sourcefile=\"QRPGLESRC\" option=\"*EVENTF\"/></target>");
		// SRCMBR(HELLO) at a line end shows the build compiled with no options, and CPF2110 shows
		// the second compile failed; neither gave an event file call.
		assertTrue(jobLog(), jobLog().contains("SRCMBR(HELLO)\n") && jobLog().contains("CPF2110"));
		assertEquals(List.of(), events);
	}
}
