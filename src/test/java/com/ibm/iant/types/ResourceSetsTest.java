package com.ibm.iant.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.iant.AntTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** The member, object and library sets, as i:iterate and i:crtpgm consume them */
public class ResourceSetsTest extends AntTestSupport {

	@Before
	public void layOut() throws Exception {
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
		put("OBJ.LIB/APPD.BNDDIR", 10);
		put("OBJ.LIB/APPS.SRVPGM", 10, "attribute=RPGLE");
	}

	/** As "ant" sets it: antcall reads its build file from it */

	/** Runs i:iterate over the set; returns what the called target echoed of each item */
	private String iterate(String set, String echo) throws Exception {
		File out = File.createTempFile("out", ".txt", tmp.getRoot());
		run("<target name='main'><i:iterate>" + set + "<antcall target='each'/></i:iterate></target>"
				+ "<target name='each'><echo file='" + out + "' append='true' message='" + echo + " '/></target>");
		return Files.readString(out.toPath());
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
		assertEquals("SRC/QRPGLESRC(HELLO) SRC/QRPGLESRC(HELPER) SRC2/QRPGLESRC(WORLD) ",
				iterate(members("library='SRC SRC2' filename='QRPGLESRC'", "<include name='*' type='RPGLE'/>"),
						"${source-member.fullname}"));
	}

	@Test
	public void selectsObjectsOfLibraryByNameAndType() throws Exception {
		assertEquals("OBJ/APP ", iterate(objects("OBJ", "<include name='APP' type='*PGM'/>"), "${object.fullname}"));
	}

	@Test
	public void moduleServiceProgramAndBindingDirectorySetsSelectTheirType() throws Exception {
		run("<target name='main'><i:crtpgm programname='APP' entrymodule='APP'>"
				+ "<imoduleset library='OBJ'><imodulepatternset><include name='*'/></imodulepatternset></imoduleset>"
				+ "<iserviceprogramset library='OBJ'><iserviceprogrampatternset><include name='*'/>"
				+ "</iserviceprogrampatternset></iserviceprogramset><ibindingdirectoryset library='OBJ'>"
				+ "<ibindingdirectorypatternset><include name='*'/></ibindingdirectorypatternset>"
				+ "</ibindingdirectoryset></i:crtpgm></target>");
		String log = jobLog();
		assertTrue(log, log.contains(
				"CRTPGM PGM(*CURLIB/APP) MODULE(OBJ/APP) ENTMOD(APP) BNDSRVPGM((OBJ/APPS)) BNDDIR(OBJ/APPD)"));
	}

	@Test
	public void selectsLibrariesByNamePattern() throws Exception {
		assertEquals("SRC SRC2 ", iterate(libraries("<include name='SRC*'/>"), "${library.name}"));
	}

	@Test
	public void excludeRemovesInclude() throws Exception {
		assertEquals("HELLO HELLOCL ", iterate(members("library='SRC'",
				"<include name='HEL*'/><exclude name='HELPER'/>"), "${source-member.name}"));
		assertEquals("APP ", iterate(objects("OBJ", "<include name='APP*' type='*PGM'/><exclude name='APPCL'/>"),
				"${object.name}"));
		assertEquals("SRC ", iterate(libraries("<include name='SRC*'/><exclude name='SRC2'/>"), "${library.name}"));
	}

	@Test
	public void genericNameWithMemberTypeOrObjectAttributeSkipsOthersAndNonSourceFiles() throws Exception {
		assertEquals("HELLO HELPER ", iterate(members("library='SRC'", "<include name='HEL*' type='RPG*'/>"),
				"${source-member.name}"));
		assertEquals("APP*MODULE APP*PGM APPS*SRVPGM ", iterate(objects("OBJ",
				"<include name='A*' objectattribute='RPGLE'/>"), "${object.name}${object.type}"));
	}

	@Test
	public void libraryThatDoesNotExistSelectsNothing() throws Exception {
		assertEquals("SRC/QRPGLESRC(HELLO) ", iterate(members("library='NOLIB SRC' filename='QRPGLESRC'",
				"<include name='HELLO'/>"), "${source-member.fullname}"));
		assertEquals("OBJ/APP ", iterate(objects("NOLIB OBJ", "<include name='APP' type='*PGM'/>"),
				"${object.fullname}"));
		assertEquals("SRC ", iterate(libraries("<include name='NOLIB'/><include name='SRC'/>"), "${library.name}"));
	}
}
