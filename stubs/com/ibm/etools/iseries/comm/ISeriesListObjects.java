// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.QSYSFolder;
import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostListObjectBasicFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: lists the objects of the stand-in system that an object filter
 * names, library by library; the objects of QSYS are the libraries (*LIB).
 */
public class ISeriesListObjects {

	private AS400 system;

	public ISeriesListObjects() {
	}

	public ISeriesListObjects(AS400 system) {
		this.system = system;
	}

	public void setSystem(AS400 system) {
		this.system = system;
	}

	public List getList(ISeriesObjectFilterString filter) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (String library : ISeriesListLibraries.names(system, filter.getLibrary())) {
			for (File file : ISeriesListLibraries.files(QSYSFolder.library(system, library))) {
				String[] nameType = file.getName().split("\\.", 2);
				String type = "*" + nameType[nameType.length - 1];
				String attribute = QSYSFolder.get(file, "attribute");
				if (nameType.length == 2 && ISeriesAbstractFilterString.matches(filter.getObject(), nameType[0])
						&& filter.matchesType(type, attribute)) {
					list.add(ISeriesListLibraries.entry(system, new ISeriesHostListObjectBasicFactory(), file, library,
							nameType[0], type, attribute));
				}
			}
		}
		return list;
	}
}
