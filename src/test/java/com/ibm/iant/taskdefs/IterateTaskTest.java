/*
 * Lays out two members of different types and one program, then runs i:iterate and i:aggregate
 * with an antcall and compares the text echoed by the called targets. In each echoed call, the
 * patterns after the XML go with targets t0, t1 and t2 in turn, and MEMBERS and OBJECTS select
 * everything in SRC and OBJ.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;

import com.ibm.iant.AntTestSupport;

import org.junit.Before;
import org.junit.Test;

/** i:iterate and i:aggregate: an antcall per item of a set */
public class IterateTaskTest extends AntTestSupport {

	@Before
	public void layOut() throws Exception {
		put("SRC.LIB/QRPGLESRC.FILE", 100, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 100, "type=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE/WORLD.MBR", 100, "type=SQLRPGLE");
		put("OBJ.LIB/APP.PGM", 10, "attribute=RPGLE");
	}

	private static final String MEMBERS = "<imemberset library='SRC'><imemberpatternset><include name='*'/>"
			+ "</imemberpatternset></imemberset>";
	private static final String OBJECTS = "<iobjectset library='OBJ'><iobjectpatternset><include name='*'/>"
			+ "</iobjectpatternset></iobjectset>";

	@Test
	public void callsTargetPerMemberObjectAndLibraryWithItsNames() throws Exception {
		// Each member exposes its library, file, name and type, plus a LIB/FILE(MEMBER) fullname.
		// Objects give a type and a subtype, APP being *PGM with subtype RPGLE, and a library's
		// fullname is qualified with QSYS, as in QSYS/OBJ.
		assertEquals("SRC QRPGLESRC HELLO RPGLE SRC/QRPGLESRC(HELLO)\nSRC QRPGLESRC WORLD SQLRPGLE SRC/QRPGLESRC(WORLD)\n"
				+ "OBJ APP *PGM RPGLE OBJ/APP\nOBJ QSYS/OBJ\n", echoed(
				"<i:iterate>" + MEMBERS + "<antcall target='t0'/></i:iterate><i:iterate>" + OBJECTS
						+ "<antcall target='t1'/></i:iterate><i:iterate><ilibraryset><ilibrarypatternset>"
						+ "<include name='OBJ'/></ilibrarypatternset></ilibraryset><antcall target='t2'/></i:iterate>",
				"${source-member.library-name} ${source-member.file-name} ${source-member.name} "
						+ "${source-member.type} ${source-member.fullname}",
				"${object.library-name} ${object.name} ${object.type} ${object.subtype} ${object.fullname}",
				"${library.name} ${library.fullname}"));
	}

	@Test
	public void aggregateCallsTargetPerMemberOrObject() throws Exception {
		// Here aggregate still runs the target once per member and once per object, so three lines
		// come back, the same count that iterate gives for these sets.
		assertEquals("SRC/QRPGLESRC(HELLO) RPGLE\nSRC/QRPGLESRC(WORLD) SQLRPGLE\nOBJ/APP *PGM\n", echoed("<i:aggregate>" + MEMBERS
				+ "<antcall target='t0'/></i:aggregate><i:aggregate>" + OBJECTS + "<antcall target='t1'/></i:aggregate>",
				"${source-member.library-name}/${source-member.file-name}(${source-member.name}) ${source-member.type}",
				"${object.library-name}/${object.name} ${object.type}"));
	}
}
