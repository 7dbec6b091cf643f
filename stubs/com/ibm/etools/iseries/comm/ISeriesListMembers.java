// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.QSYSFolder;
import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesMemberFilterString;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostMemberBasic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: lists the members of the stand-in system that a member filter
 * names, library by library and file by file.
 */
public class ISeriesListMembers {

	private AS400 system;

	public ISeriesListMembers() {
	}

	public ISeriesListMembers(AS400 system) {
		this.system = system;
	}

	public void setSystem(AS400 system) {
		this.system = system;
	}

	public List getList(ISeriesMemberFilterString filter) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (String library : ISeriesListLibraries.names(system, filter.getLibrary())) {
			for (File file : ISeriesListLibraries.files(QSYSFolder.library(system, library))) {
				String fileName = file.getName().replaceFirst("\\.FILE$", "");
				if (!file.isDirectory() || fileName.equals(file.getName())
						|| !ISeriesAbstractFilterString.matches(filter.getFile(), fileName)
						|| !filter.matchesFile(QSYSFolder.get(file, "attribute"))) {
					continue;
				}
				for (File member : ISeriesListLibraries.files(file)) {
					String name = member.getName().replaceFirst("\\.MBR$", "");
					String type = QSYSFolder.get(member, "type");
					if (ISeriesAbstractFilterString.matches(filter.getMember(), name)
							&& ISeriesAbstractFilterString.matches(filter.getMemberType(), type)) {
						ISeriesHostMemberBasic entry = (ISeriesHostMemberBasic) ISeriesListLibraries.entry(system,
								(t, attribute) -> new ISeriesHostMemberBasic(), member, library, name, type, "");
						entry.setFile(fileName);
						list.add(entry);
					}
				}
			}
		}
		return list;
	}
}
