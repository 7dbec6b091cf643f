/*
 * Checks whether a library, source member or object exists on an IBM i system, either as an Ant
 * condition through eval or as a task that sets a property. The setters store the attributes. eval
 * then defaults the type to *ALL and dispatches on it: *LIB lists libraries, *MBR lists members,
 * and any other type lists objects of that type and subtype. Each branch first splits the name or
 * path into library, file, member or object parts and rejects wildcards, allowing only *CURLIB as
 * a library. Bad input makes the branch return false rather than throw, while a failed host
 * listing becomes a BuildException. The item counts as available when the host listing is
 * non-empty.
 */
package com.ibm.iant.taskdefs;

import com.ibm.as400.access.AS400;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.condition.Condition;

public class IAvailableTask extends com.ibm.iant.taskdefs.AbstractIBMiCommandTask implements Condition {
	private static final String MBR_TYPE = "*MBR";
	private static final String LIB_TYPE = "*LIB";
	private static final String CURLIB = "*CURLIB";
	private String property;
	private String value;
	private String name;
	private String path;
	private String type;
	private String subtype;
	/**
	 * Set to true only by execute after a successful check, so a plain condition use through eval
	 * leaves it false.
	 */
	private boolean isAvailable = false;

	public IAvailableTask() {
		log("[IAvailableTask] constructor", Project.MSG_DEBUG);
	}

	public void setProperty(String property) {
		this.property = property;
		IAntTaskUtils.logParam(getProject(), "[IAvailableTask] Property set");
	}

	public void setValue(String value) {
		this.value = value;
		IAntTaskUtils.logParam(getProject(), "[IAvailableTask] value --> " + value);
	}

	private String getValue() {
		// When the value attribute is omitted, the property is set to "true".
		return value != null ? value : "true";
	}

	public void setName(String value) {
		this.name = value;
		IAntTaskUtils.logParam(getProject(), "[IAvailableTask] name --> " + value);
	}

	public void setPath(String value) {
		path = value;
		IAntTaskUtils.logParam(getProject(), "[IAvailableTask] path --> " + value);
	}

	public void setType(String value) {
		type = value;
		IAntTaskUtils.logParam(getProject(), "[IAvailableTask] type --> " + value);
	}

	public void setSubtype(String value) {
		subtype = value;
		IAntTaskUtils.logParam(getProject(), "[IAvailableTask] subtype --> " + value);
	}

	/**
	 * The *ALL default is written back into the type field, so later calls and evalObj see it. The
	 * type comparison ignores case, so "*lib" also takes the library branch.
	 */
	public boolean eval() throws BuildException {
		AS400 as400 = this.getAS400();
		if (this.name == null)
			throw new BuildException("name attribute is required.", getLocation());
		if (this.type == null)
			this.type = "*ALL";
		if (type.equalsIgnoreCase(LIB_TYPE)) {
			return evalLib(as400);
		}else if (type.equalsIgnoreCase(MBR_TYPE)) {
			return evalMbr(as400);
		}else
			return evalObj(as400);
	}

	public void execute() throws BuildException {
		// Property is checked before name, so when both are missing only the property error is
		// reported.
		if (this.property == null) {
			BuildException ex = new BuildException("property attribute is required.", getLocation());
			// The exception is built first so its location text can be added to the logged message
			// before it is thrown.
			String location = ex.getLocation().toString();
			log("[IAvailableTask] property attribute is required." + location, Project.MSG_ERR);
			throw ex;
		}
		if (this.type == null)
			this.type = "*ALL";
		if (this.name == null) {
			BuildException ex = new BuildException("name attribute is required.", getLocation());
			String location = ex.getLocation().toString();
			log("[IAvailableTask] name attribute is required." + location, Project.MSG_ERR);
			isAvailable = false;
			throw ex;
		}
		boolean available = eval();
		if (available) {
			// Ant's setNewProperty leaves an already defined property unchanged.
			getProject().setNewProperty(this.property, getValue());
			isAvailable = true;
		}
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	private boolean evalLib(AS400 as400) {

		// Any '*' is rejected unless the whole name is *CURLIB in any case. For example, "MYLIB*"
		// returns false and "*curlib" passes. The exception here only supplies the location for
		// the log and is never thrown, so invalid input simply yields false.
		if ((-1 != name.indexOf('*')) && !name.equalsIgnoreCase(CURLIB)) {
			BuildException ex = new BuildException("invalid name input", getLocation());
			String location = ex.getLocation().toString();
			log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
			return false;
		}

		com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString filterString = new com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString(
				name);
		com.ibm.etools.iseries.comm.ISeriesListLibraries listLibs = new com.ibm.etools.iseries.comm.ISeriesListLibraries(
				as400);

		try {
			// A null or empty list means no library matched the filter.
			List list = listLibs.getList(filterString);
			if (list == null || list.isEmpty())
				return false;
			else
				return true;
		} catch (Exception e) {
			// A summary is logged at verbose level, then the full stack trace at error level,
			// before the cause is wrapped so the build fails.
			log("Exception during get library thrugh filtering: ", Project.MSG_VERBOSE);
			// convert exception stack trace to string so we can dump to
			// the build log
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String exceptionDetail = sw.toString();
			log("[IAvailableTask] " + exceptionDetail, Project.MSG_ERR);
			throw new BuildException(e.toString(), e, getLocation());
		}
	}

	private boolean evalMbr(AS400 as400) {
		String fromLibName = null;
		String fromFileName = null;
		String fromMemberName = null;

		// With a path, the path holds "LIB/FILE" and name is the bare member. For example, path
		// "QGPL/QCLSRC" with name "HELLO" gives library QGPL, file QCLSRC and member HELLO.
		if (path != null && path.trim().length() > 0) {

			int endLib = path.indexOf('/');
			if (endLib == -1) {
				BuildException ex = new BuildException("invalid path input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid path entered" + location, Project.MSG_ERR);
				return false;
			}

			fromLibName = path.substring(0, endLib);
			// The file part is everything after the first slash, so any further slashes stay in
			// the file name.
			fromFileName = path.substring(endLib + 1);

			if ((-1 != fromLibName.indexOf('*')) && !fromLibName.equalsIgnoreCase(CURLIB)) {
				BuildException ex = new BuildException("invalid path input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid path entered" + location, Project.MSG_ERR);
				return false;
			}
			if ((-1 != fromFileName.indexOf("*"))) {
				BuildException ex = new BuildException("invalid path input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid path entered" + location, Project.MSG_ERR);
				return false;
			}
			if ((-1 != name.indexOf("*"))) {
				BuildException ex = new BuildException("invalid name input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
				return false;
			}
			fromMemberName = name;

		} else {
			// Without a path, name must have the form "LIB/FILE(MBR)". For "MYLIB/QRPGSRC(PGM1)",
			// endLib=5, startMbr=13 and endMbr=18, giving library "MYLIB", file "QRPGSRC" and
			// member "PGM1".
			int endLib = name.indexOf('/');
			int startMbr = name.indexOf('(');
			int endMbr = name.indexOf(')');
			if (endLib == -1 || startMbr == -1 || endMbr == -1) {
				BuildException ex = new BuildException("invalid name input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
				return false;
			}
			fromLibName = name.substring(0, endLib);
			fromFileName = name.substring(endLib + 1, startMbr);
			fromMemberName = name.substring(startMbr + 1, endMbr);

			// Only the library may be *CURLIB. A wildcard in the file or member makes the check
			// return false.
			if ((-1 != fromLibName.indexOf('*')) && !fromLibName.equalsIgnoreCase(CURLIB)) {
				BuildException ex = new BuildException("invalid name input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
				return false;
			}
			if ((-1 != fromFileName.indexOf("*"))) {
				BuildException ex = new BuildException("invalid name input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
				return false;
			}
			if ((-1 != fromMemberName.indexOf("*"))) {
				BuildException ex = new BuildException("invalid name input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
				return false;
			}
		}

		// All three parts go into one member filter, so at most the exact member is listed.
		com.ibm.etools.iseries.comm.filters.ISeriesMemberFilterString filterString = new com.ibm.etools.iseries.comm.filters.ISeriesMemberFilterString();
		filterString.setLibrary(fromLibName);
		filterString.setFile(fromFileName);
		filterString.setMember(fromMemberName);
		com.ibm.etools.iseries.comm.ISeriesListMembers listMember = new com.ibm.etools.iseries.comm.ISeriesListMembers(
				as400);

		try {
			List list = listMember.getList(filterString);
			if (list == null || list.isEmpty())
				return false;
			else
				return true;
		} catch (Exception e) {
			log("[IAvailableTask] Exception during get member through filtering: ", Project.MSG_VERBOSE);
			// convert exception stack trace to string so we can dump to
			// the build log
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String exceptionDetail = sw.toString();
			log("[IAvailableTask] " + exceptionDetail, Project.MSG_ERR);
			throw new BuildException(e.toString(), e, getLocation());
		}
	}

	private boolean evalObj(AS400 as400) {
		String fromLibName = null;
		String fromObjName = null;

		// With a path, the path is the library alone and name is the object.
		if (path != null && path.trim().length() > 0) {
			fromLibName = path;
			if ((-1 != fromLibName.indexOf('*')) && !fromLibName.equalsIgnoreCase(CURLIB)) {
				BuildException ex = new BuildException("invalid path input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid path entered" + location, Project.MSG_ERR);
				return false;
			}
			// A wildcard object name returns false without logging and also clears isAvailable.
			if ((-1 != name.indexOf("*"))) {
				isAvailable = false;
				return false;
			}
			fromObjName = name;
		} else {
			// Without a path, name must be "LIB/OBJ". For example, "MYLIB/PGM1" splits at index 5
			// into "MYLIB" and "PGM1".
			int endLib = name.indexOf('/');
			if (endLib == -1) {
				BuildException ex = new BuildException("invalid name input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
				return false;
			}
			fromLibName = name.substring(0, endLib);
			fromObjName = name.substring(endLib + 1);

			if ((-1 != fromLibName.indexOf('*')) && !fromLibName.equalsIgnoreCase(CURLIB)) {
				BuildException ex = new BuildException("invalid name input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
				return false;
			}

			if ((-1 != fromObjName.indexOf("*"))) {
				BuildException ex = new BuildException("invalid name input", getLocation());
				String location = ex.getLocation().toString();
				log("[IAvailableTask] invalid name entered" + location, Project.MSG_ERR);
				return false;
			}
		}
		com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString filterString = new com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString();
		filterString.setLibrary(fromLibName);
		filterString.setObject(fromObjName);
		// The type is given both to the filter and to the type/attribute pair. Subtype may be null
		// when the attribute was not set.
		filterString.setObjectType(type);
		com.ibm.etools.iseries.comm.filters.ISeriesObjectTypeAttr objectTypeAttr = new com.ibm.etools.iseries.comm.filters.ISeriesObjectTypeAttr();
		objectTypeAttr.setObjectType(type);
		objectTypeAttr.setObjectAttr(subtype);
		com.ibm.etools.iseries.comm.filters.ISeriesObjectTypeAttrList filterList = new com.ibm.etools.iseries.comm.filters.ISeriesObjectTypeAttrList(
				objectTypeAttr.toString());
		filterString.setObjectTypeAttrList(filterList);
		com.ibm.etools.iseries.comm.ISeriesListObjects listObject = new com.ibm.etools.iseries.comm.ISeriesListObjects(
				as400);

		try {
			// An object is available when the listing for library, name, type and subtype returns
			// at least one entry.
			List list = listObject.getList(filterString);
			if (list == null || list.isEmpty())
				return false;
			else
				return true;
		} catch (Exception e) {
			log("[IAvailableTask] Exception during get member through filtering: ", Project.MSG_VERBOSE);
			// convert exception stack trace to string so we can dump to
			// the build log
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String exceptionDetail = sw.toString();
			log("[IAvailableTask] " + exceptionDetail, Project.MSG_ERR);
			throw new BuildException(e.toString(), e, getLocation());
		}
	}

}
