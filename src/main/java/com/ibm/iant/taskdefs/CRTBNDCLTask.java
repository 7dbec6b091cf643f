/*
 * Builds CRTBNDCL command text from Ant attributes and runs it through the inherited runCommand.
 * Raw library and file names are combined with prebuilt keyword fragments in a fixed order.
 * Without a nested member set, it runs one command and requires programname, because there is no
 * default program name. With a member set, it runs one command per member, naming the program,
 * source file and member after that member.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CRTBNDCLTask extends AbstractIBMiCommandTask {

	/**
	 * The trailing space separates the command name from the first parameter.
	 */
	private static final String CMD_NAME = "CRTBNDCL ";

	private static final String DEFAULT_PGMLIB = "*CURLIB";

	private static final String DEFAULT_SRCLIB = "*LIBL";

	private static final String DEFAULT_SRCFILE = "QCLSRC";

	private String _pgmlib = DEFAULT_PGMLIB;

	/**
	 * This field stays null until setProgramname is called. execute checks for that only when no
	 * member set is present.
	 */
	private String _pgmname;

	private String _srclib = DEFAULT_SRCLIB;

	private String _srcfile = DEFAULT_SRCFILE;

	/**
	 * The fragments start empty, so an unset parameter is left out entirely. A non-empty fragment
	 * ends with a space.
	 */
	private String _pgmParm = "";

	private String _srcfileParm = "";

	private String _srcmemberParm = "";

	private String _optionParm = "";

	private String _dbgviewParm = "";

	private String _replaceParm = "";

	private String _otheroptionParms = "";

	public CRTBNDCLTask() {
	}

	public void execute() throws BuildException {
		Iterator iter;

		// check if any fileset (resource collection) was specified
		if (getResourceCollection() == null) {

			// Failing here, before any text is built, stops "PGM(*CURLIB/null)" from being sent.
			if (_pgmname == null) {
				log("The required 'programname' parameter was not provided.", Project.MSG_ERR);

				throw new BuildException("The required 'programname' parameter was not provided.");
			}

			_pgmParm = "PGM(" + _pgmlib + "/" + _pgmname + ") ";

			_srcfileParm = "SRCFILE(" + _srclib + "/" + _srcfile + ") ";

			// With programname "MYCL" and nothing else set, the result is "CRTBNDCL
			// PGM(*CURLIB/MYCL) SRCFILE(*LIBL/QCLSRC) ".
			String compileString = CMD_NAME + _pgmParm + _srcfileParm + _srcmemberParm + _optionParm + _dbgviewParm
					+ _replaceParm + _otheroptionParms;

			runCommand(compileString);
		}
		// At least one file-set was specified. Generate a compile string for each file-set member
		else {
			IResourceCollection resourceCollection = getResourceCollection();

			// An iterator failure is logged and wrapped in a BuildException, so no command is run.
			try {
				iter = resourceCollection.iterator();
			} catch (Exception e) {
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}

			while (iter.hasNext()) {
				Object curRes = iter.next();

				// A non-member element ends the task at that point, and commands for earlier
				// members have already run.
				if (!(curRes instanceof IISeriesHostMemberNameOnly)) {
					log("Unexpected resource type in resource set.", Project.MSG_ERR);
					throw new BuildException("Unexpected resource type in resource set.");
				}

				IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly) curRes;

				// The member name becomes the program name, and programname is ignored in this
				// mode.
				_pgmParm = "PGM(" + _pgmlib + "/" + curMember.getName() + ") ";

				// The source library and file come from the member, not from the sourcelibrary and
				// sourcefile attributes.
				_srcfileParm = "SRCFILE(" + curMember.getLibrary() + "/" + curMember.getFile() + ") ";

				// This overwrites any fragment set through sourcemember.
				_srcmemberParm = "SRCMBR(" + curMember.getName() + ") ";

				String compileString = CMD_NAME + _pgmParm + _srcfileParm + _srcmemberParm + _optionParm + _dbgviewParm
						+ _replaceParm + _otheroptionParms;

				runCommand(compileString);
			}
		}
	}

	public void setProgramlibrary(String pgmlib) {
		_pgmlib = pgmlib;
		IAntTaskUtils.logParam(getProject(), "programlibrary --> " + pgmlib);
	}

	public void setProgramname(String pgmname) {
		_pgmname = pgmname;
		IAntTaskUtils.logParam(getProject(), "programname --> " + pgmname);
	}

	public void setSourcelibrary(String srclib) {
		_srclib = srclib;
		IAntTaskUtils.logParam(getProject(), "sourcelibrary --> " + srclib);
	}

	public void setSourcefile(String srcfile) {
		_srcfile = srcfile;
		IAntTaskUtils.logParam(getProject(), "sourcefile --> " + srcfile);
	}

	/**
	 * The full "SRCMBR(x) " fragment is stored here; with no member set, it is used only if this
	 * setter was called.
	 */
	public void setSourcemember(String srcmember) {
		_srcmemberParm = "SRCMBR(" + srcmember + ") ";
		IAntTaskUtils.logParam(getProject(), "sourcemember --> " + srcmember);
	}

	public void setOption(String option) {
		_optionParm = "OPTION(" + option + ") ";
		IAntTaskUtils.logParam(getProject(), "option--> " + option);
	}

	public void setDbgview(String dbgview) {
		_dbgviewParm = "DBGVIEW(" + dbgview + ") ";
		IAntTaskUtils.logParam(getProject(), "dbgview --> " + dbgview);
	}

	public void setReplace(String replace) {
		_replaceParm = "REPLACE(" + replace + ") ";
		IAntTaskUtils.logParam(getProject(), "replace --> " + replace);
	}

	/**
	 * The value is appended as given, without wrapping or an added space.
	 */
	public void setOtheroptions(String otheroptions) {
		_otheroptionParms = otheroptions;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions);
	}

	/**
	 * Adding a member set through this factory is what makes execute loop over members.
	 */
	public IMemberSet createIMemberSet() {
		return (IMemberSet) super.createIResourceCollection(new IMemberSet());
	}
}
