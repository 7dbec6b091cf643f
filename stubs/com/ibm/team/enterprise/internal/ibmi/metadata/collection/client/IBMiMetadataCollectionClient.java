// Stand-in for the IBM team repository client (com.ibm.team), written for this project's calls only.
package com.ibm.team.enterprise.internal.ibmi.metadata.collection.client;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesMemberFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberBrief;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBrief;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in: the dependencies of a source member, found in its source on the
 * stand-in system rather than in the repository: each member that a /COPY or
 * /INCLUDE copies in, given as LIB/FILE,MBR, FILE,MBR or MBR; a missing
 * library or file is the member's own.
 */
public class IBMiMetadataCollectionClient {

	private static final Pattern COPY = Pattern.compile("/(?:COPY|INCLUDE)\\s+(?:(?:(\\w+)/)?(\\w+),)?(\\w+)",
			Pattern.CASE_INSENSITIVE);

	private final ITeamRepository repository;

	public IBMiMetadataCollectionClient(ITeamRepository repository) {
		this.repository = repository;
	}

	public List<ISeriesAbstractFilterString> getFileDependencyMetadata(String repositoryURI, String workspaceUUID,
			String componentUUID, String projectUUID, IISeriesHostMemberBrief member, IProgressMonitor monitor)
			throws Exception {
		if (!repository.loggedIn()) {
			throw new Exception("Not signed in to the team repository");
		}
		IFSFile source = new IFSFile(((ISeriesHostObjectBrief) member).getSystem(), "/QSYS.LIB/"
				+ member.getLibrary() + ".LIB/" + member.getFile() + ".FILE/" + member.getName() + ".MBR");
		List<ISeriesAbstractFilterString> dependencies = new ArrayList<ISeriesAbstractFilterString>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new IFSFileInputStream(source)))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				Matcher m = COPY.matcher(line);
				if (m.find()) {
					ISeriesMemberFilterString filter = new ISeriesMemberFilterString();
					filter.setLibrary(m.group(1) != null ? m.group(1).toUpperCase() : member.getLibrary());
					filter.setFile(m.group(2) != null ? m.group(2).toUpperCase() : member.getFile());
					filter.setMember(m.group(3).toUpperCase());
					dependencies.add(filter);
				}
			}
		}
		return dependencies;
	}
}
