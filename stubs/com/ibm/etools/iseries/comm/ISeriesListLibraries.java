// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.QSYSFolder;
import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostListBaseFactory;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectFactory;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostListObjectBasicFactory;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBrief;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in: lists the libraries of the stand-in system that a filter names:
 * the job's library list (*LIBL), its user part (*USRLIBL), its current
 * library (*CURLIB, QGPL when none is set), in their order, QSYS by its name,
 * or the libraries matching a generic name, by name.
 */
public class ISeriesListLibraries {

	private AS400 system;

	public ISeriesListLibraries() {
	}

	public ISeriesListLibraries(AS400 system) {
		this.system = system;
	}

	public void setSystem(AS400 system) {
		this.system = system;
	}

	public void setInfoLevel(int infoLevel) {
	}

	public List getList(ISeriesAbstractFilterString filter) throws Exception {
		return getList(filter, new ISeriesHostListObjectBasicFactory());
	}

	public List getList(ISeriesAbstractFilterString filter, IISeriesHostListBaseFactory factory) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (String library : names(system, ((ISeriesLibraryFilterString) filter).getLibrary())) {
			File folder = QSYSFolder.library(system, library);
			list.add(entry(system, (IISeriesHostObjectFactory) factory, folder, "QSYS", library, "*LIB",
					QSYSFolder.get(folder, "attribute")));
		}
		return list;
	}

	/** Stand-in: the names of the libraries that a library filter names */
	static List<String> names(AS400 system, String filter) throws IOException {
		Job job = system.getJob();
		String f = filter.trim().toUpperCase();
		switch (f) {
		case "*LIBL":
			return job.getLibraryList();
		case "*USRLIBL":
			return new ArrayList<String>(job.getUserLibraryList());
		case "*CURLIB":
			return List.of(job.getCurrentLibrary());
		case "QSYS":
			return List.of(f);
		default:
			String[] folders = QSYSFolder.qsys(system).list((dir, n) -> n.endsWith(".LIB"));
			List<String> names = new ArrayList<String>();
			for (String folder : folders == null ? new String[0] : folders) {
				String name = folder.substring(0, folder.length() - 4);
				if (f.equals("*ALLUSR") || ISeriesAbstractFilterString.matches(f, name)) {
					names.add(name);
				}
			}
			names.sort(null);
			return names;
		}
	}

	/** Stand-in: a list entry for a library, object or member of the stand-in system */
	static ISeriesHostObjectBrief entry(AS400 system, IISeriesHostObjectFactory factory, File file, String library,
			String name, String type, String attribute) {
		ISeriesHostObjectBrief entry = (ISeriesHostObjectBrief) factory.createObject(type, attribute);
		entry.setSystem(system);
		entry.setLibrary(library);
		entry.setName(name);
		entry.setType(type);
		entry.setSubType(attribute);
		entry.setDescription(QSYSFolder.get(file, "text"));
		entry.setDateModified(new Date(file.lastModified()));
		return entry;
	}

	/** Stand-in: the entries of a folder, by name, without the .attributes file */
	static List<File> files(File folder) {
		File[] files = folder.listFiles((dir, n) -> !n.startsWith("."));
		List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
		list.sort(null);
		return list;
	}
}
