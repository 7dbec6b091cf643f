// Stand-in for the IBM team repository client (com.ibm.team), written for this project's calls only.
package com.ibm.team.enterprise.ibmi.metadata.collection.client;

import com.ibm.team.enterprise.internal.ibmi.metadata.collection.client.IBMiMetadataCollectionClient;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Stand-in: gives the metadata client of a repository.
 */
public class ClientFactory {

	public static IBMiMetadataCollectionClient getMetadataCollectionClient(ITeamRepository repository) {
		return new IBMiMetadataCollectionClient(repository);
	}
}
