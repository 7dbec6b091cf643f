/*
 * Checks i:iavailable both as a task that sets a property and as a condition inside Ant's
 * condition task. The layout is one source file holding the member HELLO and one program APP in
 * OBJ. A property stays unset whenever the named library, object or member is not found, and the
 * last test covers the name and property attributes being left out.
 */
package com.ibm.iant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import org.junit.Before;
import org.junit.Test;

public class IAvailableTaskTest extends AntTestSupport {

	@Before
	public void layOut() throws Exception {
		put("SRC.LIB/QRPGLESRC.FILE", 100, "attribute=PF-SRC");
		put("SRC.LIB/QRPGLESRC.FILE/HELLO.MBR", 100, "type=RPGLE");
		put("OBJ.LIB/APP.PGM", 10, "attribute=RPGLE");
	}

	@Test
	public void setsPropertyWhenLibraryObjectOrMemberExists() throws Exception {
		// name takes the form LIB, LIB/OBJ or LIB/FILE(MEMBER) depending on type. With no type,
		// OBJ/APP is still found as an object, and value replaces the default true.
		main("<i:iavailable property='lib' name='SRC' type='*LIB'/>"
				+ "<i:iavailable property='obj' name='OBJ/APP' value='yes'/>"
				+ "<i:iavailable property='mbr' name='SRC/QRPGLESRC(HELLO)' type='*MBR'/>"
				+ "<i:iavailable property='none' name='OBJ/NONE'/><i:iavailable property='nolib' name='NOLIB' type='*LIB'/>"
				+ "<condition property='cond'><i:iavailable name='OBJ/APP'/></condition>"
				+ "<condition property='nocond'><i:iavailable name='OBJ/APP' type='*FILE'/></condition>");
		assertEquals("true", project.getProperty("lib"));
		assertEquals("yes", project.getProperty("obj"));
		assertEquals("true", project.getProperty("mbr"));
		assertEquals("true", project.getProperty("cond"));
		assertNull(project.getProperty("none"));
		assertNull(project.getProperty("nolib"));
		// nocond stays unset because APP is a program, not a *FILE.
		assertNull(project.getProperty("nocond"));
	}

	@Test
	public void memberOrObjectByNameOrPath() throws Exception {
		// path supplies the qualifier that name would otherwise carry. A member name without
		// parentheses, a file that does not exist, or a generic name such as HEL* finds nothing.
		main("<i:iavailable property='path' path='SRC/QRPGLESRC' name='HELLO' type='*MBR'/>"
				+ "<i:iavailable property='objpath' path='OBJ' name='APP'/>"
				+ "<i:iavailable property='nombr' name='SRC/QRPGLESRC(NONE)' type='*MBR'/>"
				+ "<i:iavailable property='nofile' path='SRC/NOFILE' name='HELLO' type='*MBR'/>"
				+ "<i:iavailable property='noparen' name='SRC/QRPGLESRC' type='*MBR'/>"
				+ "<i:iavailable property='generic' name='SRC/QRPGLESRC(HEL*)' type='*MBR'/>");
		assertEquals("true", project.getProperty("path"));
		assertEquals("true", project.getProperty("objpath"));
		for (String p : new String[] { "nombr", "nofile", "noparen", "generic" }) {
			assertNull(p, project.getProperty(p));
		}
	}

	@Test
	public void withoutPropertyBuildFailsWithoutNameNothingIsSet() throws Exception {
		// Without name, the build fails and no property is set. Without property, the message is
		// only checked for the expected text, since it may carry more.
		assertEquals("name attribute is required.", fails("<i:iavailable property='noname' type='*LIB'/>"));
		assertNull(project.getProperty("noname"));
		String message = fails("<i:iavailable name='SRC' type='*LIB'/>");
		assertTrue(message, message.contains("property attribute is required."));
	}
}
