/*
 * Lays out two source libraries and one object library, then runs i:iterate over member, object
 * and library sets and compares the echoed values, one per item. The cases cover a library list,
 * include followed by exclude, and generic names filtered by member type or object attribute. They
 * also cover a missing library among those named and a system that cannot be reached.
 */
package com.ibm.iant.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Before;
import org.junit.Test;

/** The member, object and library sets, as i:iterate consumes them */
public class ResourceSetsTest extends AntTestSupport {

	@Before
	public void layOut() throws Exception {
		// DATA.FILE has attribute PF rather than PF-SRC, so its RPGLE member HELLO2 shows that
		// members of files other than source files are skipped.
		put("SRC.LIB/QRPGLESRC.FILE", 100, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 100, "type=RPGLE");
		put("SRC.LIB/QRPGLESRC.FILE/HELLOCL.MBR", 100, "type=CLLE");
		put("SRC.LIB/QRPGLESRC.FILE/HELPER.MBR", 100, "type=RPGLE");
		put("SRC.LIB/DATA.FILE", 100, "attribute=PF");
		put("SRC.LIB/DATA.FILE/HELLO2.MBR", 100, "type=RPGLE");
		put("SRC2.LIB/QRPGLESRC.FILE", 100, "attribute=PF-SRC");
		put("SRC2.LIB/QRPGLESRC.FILE/WORLD.MBR", 100, "type=RPGLE");
		put("OBJ.LIB/APP.MODULE", 10, "attribute=RPGLE");
		put("OBJ.LIB/APP.PGM", 10, "attribute=RPGLE");
		put("OBJ.LIB/APPCL.PGM", 10, "attribute=CLLE");
		// APPD has no attribute line, so the object attribute filter further down leaves it out.
		put("OBJ.LIB/APPD.BNDDIR", 10);
		put("OBJ.LIB/APPS.SRVPGM", 10, "attribute=RPGLE");
	}

	/** Runs i:iterate over the set; returns what the called target echoed of each item, one a line */
	private String iterate(String set, String echo) throws Exception {
		return echoed("<i:iterate>" + set + "<antcall target='t0'/></i:iterate>", echo);
	}

	private static String members(String attributes, String entries) {
		return "<imemberset " + attributes + "><imemberpatternset>" + entries + "</imemberpatternset></imemberset>";
	}

	private static String objects(String library, String entries) {
		return "<iobjectset library='" + library + "'><iobjectpatternset>" + entries
				+ "</iobjectpatternset></iobjectset>";
	}

	private static String libraries(String entries) {
		return "<ilibraryset><ilibrarypatternset>" + entries + "</ilibrarypatternset></ilibraryset>";
	}

	@Test
	public void selectsMembersOfSourceFileInLibraryListByType() throws Exception {
		// The order follows the library list SRC then SRC2; HELLOCL drops out by type, and HELLO2
		// drops out because it sits in DATA, not QRPGLESRC.
		assertEquals("SRC/QRPGLESRC(HELLO)\nSRC/QRPGLESRC(HELPER)\nSRC2/QRPGLESRC(WORLD)\n",
				iterate(members("library='SRC SRC2' filename='QRPGLESRC'", "<include name='*' type='RPGLE'/>"),
						"${source-member.fullname}"));
	}

	@Test
	public void excludeRemovesInclude() throws Exception {
		// With no filename given, HEL* still gives no HELLO2, since DATA is not a source file; the
		// exclude then removes HELPER from HELLO, HELLOCL and HELPER.
		assertEquals("HELLO\nHELLOCL\n", iterate(members("library='SRC'",
				"<include name='HEL*'/><exclude name='HELPER'/>"), "${source-member.name}"));
		// APP* with type *PGM keeps APP and APPCL only, and the exclude drops APPCL; the module
		// and service program never match the type.
		assertEquals("APP\n", iterate(objects("OBJ", "<include name='APP*' type='*PGM'/><exclude name='APPCL'/>"),
				"${object.name}"));
		// SRC* matches SRC and SRC2 but not OBJ, and the exclude leaves SRC.
		assertEquals("SRC\n", iterate(libraries("<include name='SRC*'/><exclude name='SRC2'/>"), "${library.name}"));
	}

	@Test
	public void genericNameWithMemberTypeOrObjectAttributeSkipsOthersAndNonSourceFiles() throws Exception {
		// HELLOCL fails RPG* by type, and HELLO2 is skipped because its file is not a source file.
		assertEquals("HELLO\nHELPER\n", iterate(members("library='SRC'", "<include name='HEL*' type='RPG*'/>"),
				"${source-member.name}"));
		// Echoing name and type together shows both APP objects apart; APPCL fails the RPGLE
		// attribute, and APPD has no attribute at all.
		assertEquals("APP*MODULE\nAPP*PGM\nAPPS*SRVPGM\n", iterate(objects("OBJ",
				"<include name='A*' objectattribute='RPGLE'/>"), "${object.name}${object.type}"));
	}

	@Test
	public void libraryThatDoesNotExistSelectsNothing() throws Exception {
		// NOLIB is named first, yet the iteration still yields SRC's member, so a library that is
		// missing is passed over and the build does not fail.
		assertEquals("SRC/QRPGLESRC(HELLO)\n", iterate(members("library='NOLIB SRC' filename='QRPGLESRC'",
				"<include name='HELLO'/>"), "${source-member.fullname}"));
		assertEquals("OBJ/APP\n", iterate(objects("NOLIB OBJ", "<include name='APP' type='*PGM'/>"),
				"${object.fullname}"));
		assertEquals("SRC\n", iterate(libraries("<include name='NOLIB'/><include name='SRC'/>"), "${library.name}"));
	}

	@Test
	public void memberSetOfSystemThatCannotBeReachedFails() throws Exception {
		// System GONE has no folder under the stub root, so connecting throws "System GONE not
		// found", and only that part of the message is checked.
		String message = fails("<i:as400type id='gone' systemname='GONE' userid='TESTER' userpassword='SECRET'/><i:iterate>"
				+ members("systemref='gone' library='SRC'", "<include name='*'/>") + "<antcall target='main'/></i:iterate>");
		assertTrue(message, message.contains("System GONE not found"));
	}
}
