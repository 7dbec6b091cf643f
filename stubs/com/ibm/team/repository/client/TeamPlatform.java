// Stand-in for the IBM team repository client (com.ibm.team), written for this project's calls only.
package com.ibm.team.repository.client;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in: the sign-in of the team repository. No server is reached: a
 * repository accepts any user with a password and refuses a sign-in without.
 */
public class TeamPlatform {

	private static final TeamPlatform SERVICE = new TeamPlatform();

	private final Map<String, ITeamRepository> repositories = new HashMap<String, ITeamRepository>();

	public static TeamPlatform getTeamRepositoryService() {
		return SERVICE;
	}

	/** The repository at the address, the same one each time */
	public synchronized ITeamRepository getTeamRepository(String uri) {
		return repositories.computeIfAbsent(uri, u -> new Repository());
	}

	private static class Repository implements ITeamRepository {

		private ILoginHandler handler;
		private boolean loggedIn;
		private int errorState;

		public boolean loggedIn() {
			return loggedIn;
		}

		public void registerLoginHandler(ILoginHandler handler) {
			this.handler = handler;
		}

		public void login(IProgressMonitor monitor) throws Exception {
			ILoginHandler.ILoginInfo info = handler == null ? null : handler.challenge(this);
			if (info == null || info.getUserId().isEmpty() || info.getPassword().isEmpty()) {
				errorState = 2;
				throw new Exception("Sign-in to the team repository refused");
			}
			errorState = 0;
			loggedIn = true;
		}

		public int getErrorState() {
			return errorState;
		}
	}
}
