// Stand-in for the IBM team repository client (com.ibm.team), written for this project's calls only.
package com.ibm.team.repository.client;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in: a team repository that a build signs in to.
 */
public interface ITeamRepository {

	public boolean loggedIn();

	public void registerLoginHandler(ILoginHandler handler);

	/** Signs in with the user and password that the login handler gives; fails without them */
	public void login(IProgressMonitor monitor) throws Exception;

	/** 0, or 2 when the last sign-in was refused */
	public int getErrorState();

	/**
	 * Gives the user and password to sign in with.
	 */
	public interface ILoginHandler {

		public ILoginInfo challenge(ITeamRepository repository);

		/**
		 * A user and password.
		 */
		public interface ILoginInfo {

			public String getUserId();

			public String getPassword();
		}
	}
}
