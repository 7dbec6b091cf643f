/*
 * Builds CRTBNDC command text from Ant attributes and runs it through the inherited runCommand.
 * Unlike most parameters here, source member, debug view and replace are stored as raw values with
 * defaults, and execute wraps them in keywords, so DBGVIEW and REPLACE always appear. Without a
 * nested member set, it runs one command and requires programname. With one, it runs a command per
 * member, taking program name, source file and member from that member.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CRTBNDCTask extends AbstractIBMiCommandTask {

	/**
	 * The trailing space lets the parameter fragments follow directly.
	 */
	private static final String CMD_NAME = "CRTBNDC ";

	private static final String DEFAULT_PGMLIB = "*CURLIB";

	private static final String DEFAULT_SRCLIB = "*LIBL";

	private static final String DEFAULT_SRCFILE = "QCSRC";

	private static final String DEFAULT_SRCMBR = "*PGM";

	private static final String DEFAULT_DBGVIEW = "*NONE";

	private static final String DEFAULT_REPLACE = "*YES";

	private String lib = DEFAULT_PGMLIB;

	/**
	 * programname has no default; the single-command path rejects null.
	 */
	private String name = null;

	private String srclib = DEFAULT_SRCLIB;

	private String srcfile = DEFAULT_SRCFILE;

	/**
	 * These three raw values always reach the command, because execute wraps them even when no
	 * setter was called.
	 */
	private String srcmbr = DEFAULT_SRCMBR;

	private String dbgview = DEFAULT_DBGVIEW;

	private String replace = DEFAULT_REPLACE;

	private String otheroptions = "";

	/**
	 * The fragments are rebuilt on every execute, except _optionParm, which stays empty unless
	 * setOption is called.
	 */
	private String _pgmParm = "";

	private String _srcfileParm = "";

	private String _srcmemberParm = "";

	private String _optionParm = "";

	private String _dbgviewParm = "";

	private String _replaceParm = "";

	public CRTBNDCTask() {
	}

	public void execute() throws BuildException {
		Iterator iter;

		// These are built before the mode branch, so both modes carry the same debug view and
		// replace settings.
		_dbgviewParm = "DBGVIEW(" + dbgview + ") ";

		_replaceParm = "REPLACE(" + replace + ") ";

		// check if any fileset (resource collection) was specified
		if (getResourceCollection() == null) {

			// Checking before any command text is built keeps "PGM(*CURLIB/null)" from being sent.
			if (name == null) {
				log("The required 'programname' parameter was not provided.", Project.MSG_ERR);

				throw new BuildException("The required 'programname' parameter was not provided.");
			}

			_pgmParm = "PGM(" + lib + "/" + name + ") ";

			_srcfileParm = "SRCFILE(" + srclib + "/" + srcfile + ") ";

			// SRCMBR is always present here, defaulting to "SRCMBR(*PGM) ".
			_srcmemberParm = "SRCMBR(" + srcmbr + ") ";

			// With only programname "HELLO" set, the result is "CRTBNDC PGM(*CURLIB/HELLO)
			// SRCFILE(*LIBL/QCSRC) SRCMBR(*PGM) DBGVIEW(*NONE) REPLACE(*YES) ".
			String compileString = CMD_NAME + _pgmParm + _srcfileParm + _srcmemberParm + _optionParm + _dbgviewParm
					+ _replaceParm + otheroptions;

			runCommand(compileString);
		}
		// At least one file-set was specified. Generate a compile string for each file-set member
		else {
			IResourceCollection resourceCollection = getResourceCollection();

			try {
				// An iterator failure is logged and rethrown as a BuildException, so no command
				// runs.
				iter = resourceCollection.iterator();
			} catch (Exception e) {
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}

			while (iter.hasNext()) {
				Object curRes = iter.next();

				// The first unexpected element stops the task, and members already processed stay
				// compiled.
				if (!(curRes instanceof IISeriesHostMemberNameOnly)) {
					log("Unexpected resource type in resource set.", Project.MSG_ERR);
					throw new BuildException("Unexpected resource type in resource set.");
				}

				IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly) curRes;

				// The member name is used as the program name, so the name attribute does not
				// apply in this mode.
				_pgmParm = "PGM(" + lib + "/" + curMember.getName() + ") ";

				_srcfileParm = "SRCFILE(" + curMember.getLibrary() + "/" + curMember.getFile() + ") ";

				// The member's own name replaces the srcmbr value in this mode.
				_srcmemberParm = "SRCMBR(" + curMember.getName() + ") ";

				String compileString = CMD_NAME + _pgmParm + _srcfileParm + _srcmemberParm + _optionParm + _dbgviewParm
						+ _replaceParm + otheroptions;

				runCommand(compileString);
			}
		}
	}

	public void setProgramlibrary(String lib) {
		this.lib = lib;
		IAntTaskUtils.logParam(getProject(), "programlibrary --> " + lib);
	}

	public void setProgramname(String name) {
		this.name = name;
		IAntTaskUtils.logParam(getProject(), "programname --> " + name);
	}

	public void setSourcelibrary(String srclib) {
		this.srclib = srclib;
		IAntTaskUtils.logParam(getProject(), "sourcelibrary --> " + srclib);
	}

	public void setSourcefile(String srcfile) {
		this.srcfile = srcfile;
		IAntTaskUtils.logParam(getProject(), "sourcefile --> " + srcfile);
	}

	public void setSourcemember(String srcmbr) {
		this.srcmbr = srcmbr;
		IAntTaskUtils.logParam(getProject(), "sourcemember --> " + srcmbr);
	}

	/**
	 * Only the option parameter is stored as a finished fragment, for example "OPTION(x) ".
	 */
	public void setOption(String option) {
		_optionParm = "OPTION(" + option + ") ";
		IAntTaskUtils.logParam(getProject(), "option --> " + option);
	}

	public void setDbgview(String dbgview) {
		this.dbgview = dbgview;
		IAntTaskUtils.logParam(getProject(), "dbgview --> " + dbgview);
	}

	public void setReplace(String replace) {
		this.replace = replace;
		IAntTaskUtils.logParam(getProject(), "replace --> " + replace);
	}

	/**
	 * The value is appended last and verbatim, with no keyword or added space.
	 */
	public void setOtheroptions(String otheroptions) {
		this.otheroptions = otheroptions;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions);
	}

	/**
	 * The presence of a member set switches execute to per-member commands.
	 */
	public IMemberSet createIMemberSet() {
		return (IMemberSet) super.createIResourceCollection(new IMemberSet());
	}
}
