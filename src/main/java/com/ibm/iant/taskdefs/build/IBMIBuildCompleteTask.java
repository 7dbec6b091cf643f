package com.ibm.iant.taskdefs.build;

import com.ibm.etools.iseries.comm.ISeriesListLibraries;
import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostListObjectBriefFactory;
import com.ibm.iant.taskdefs.AbstractIBMiCommandTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * This Ant task is used to finalize a Build.
 */
public class IBMIBuildCompleteTask extends AbstractIBMiCommandTask
{
	// ********************************************************************
	// Constants
	// ********************************************************************
	private static final String CHGCURLIB_COMMAND_FIRSTPART = "CHGCURLIB CURLIB("; //$NON-NLS-1$
	private static final String COMMAND_SECONDPART = ")"; //$NON-NLS-1$
	/**
	 * These two property names must match the ones IBMIBuildSetupTask writes, because that is the
	 * only place the pre-build state comes from.
	 */
	private static final String PREBUILD_USR_LIBRARY_LIST_PROPERTY = "preBuildUsrLibraryList"; //$NON-NLS-1$
	private static final String PREBUILD_CURRENT_LIBRARY_PROPERTY = "preBuildCurLib";//$NON-NLS-1$
	private static final String ADDLIBLE_COMMAND_FIRSTPART = "ADDLIBLE LIB("; //$NON-NLS-1$
	private static final String ADDLIBLE_COMMAND_SECONDPART = ") POSITION(*FIRST)"; //$NON-NLS-1$
	private static final String RMVLIBLE_COMMAND_FIRSTPART = "RMVLIBLE LIB("; //$NON-NLS-1$
	private static final String RMVLIBLE_COMMAND_SECONDPART = ")"; //$NON-NLS-1$

	public IBMIBuildCompleteTask()
	{
		super();
	}

	// ********************************************************************
	// From AbstractIBMiCommandTask
	// ********************************************************************
	public void execute() throws BuildException
	{
		// Retrieve information about the libraries we will be searching.
		String preTearDownLibraryList = getLibraryList();
		// getLibraryList logs listing failures and returns what it has, possibly "", so this debug
		// line never stops the teardown.
		log("*LIBL instance in preTearDown stage= " + preTearDownLibraryList, Project.MSG_DEBUG); //$NON-NLS-1$

		try
		{
			// A listing failure here throws, and the catch below reports it as a failed restore.
			String preTearDownUserLibraryList = getUserLibraryList();

			// Remove the libraries from the *LIBL that were added to it in the
			// setupTask
			String[] preTearDownUserLibraryListEntries = preTearDownUserLibraryList.split(" "); //$NON-NLS-1$
			// split drops trailing empty strings, so the trailing space from getUserLibraryList
			// adds no entry, but "" still splits to one empty entry, which the length check skips.
			for (int i = 0; i < preTearDownUserLibraryListEntries.length; i++)
			{

				// QGPL and QTEMP are never removed from the list.
				if (preTearDownUserLibraryListEntries[i].length() > 0 && !preTearDownUserLibraryListEntries[i].equalsIgnoreCase("QGPL") && //$NON-NLS-1$
							!preTearDownUserLibraryListEntries[i].equalsIgnoreCase("QTEMP")) //$NON-NLS-1$ 
				{
					String commandString = RMVLIBLE_COMMAND_FIRSTPART + preTearDownUserLibraryListEntries[i]
								+ RMVLIBLE_COMMAND_SECONDPART;
					runCommandWithNoFailure(commandString);
				}
			}

			// Add all the libraries back to the *LIBL that were previously
			// there. Important to loop this way as we want to add them in the
			// reverse order to ensure they are in the same state as the
			// beginning of the build, otherwise they will be in backwards.
			String[] preBuildLibraryListEntries = getProject().getProperty(PREBUILD_USR_LIBRARY_LIST_PROPERTY).split(
					" "); //$NON-NLS-1$
			// Each ADDLIBLE uses POSITION(*FIRST), so going from last to first rebuilds the saved
			// order: "A B C" adds C, then B, then A, leaving A B C at the front.
			for (int i = preBuildLibraryListEntries.length - 1; i >= 0; i--)
			{

				// QGPL and QTEMP are never added back to the list.
				if (preBuildLibraryListEntries[i].length() > 0 && !preBuildLibraryListEntries[i].equalsIgnoreCase("QGPL") && //$NON-NLS-1$
							!preBuildLibraryListEntries[i].equalsIgnoreCase("QTEMP")) //$NON-NLS-1$
				{
					String commandString = ADDLIBLE_COMMAND_FIRSTPART + preBuildLibraryListEntries[i]
								+ ADDLIBLE_COMMAND_SECONDPART;
					runCommandWithNoFailure(commandString);
				}
			}

			// Log information about the CURLIB library before doing the cleanup
			log("*CURLIB before TearDown  : " + getCurLib(), Project.MSG_DEBUG); //$NON-NLS-1$

			// INSTEAD OF REMOVING AND ADDING TO *LIBL LIKE USER LIBLS JUST SET
			// CURLIB TO WHAT IT WAS
			String preBuildCurLib = getProject().getProperty(PREBUILD_CURRENT_LIBRARY_PROPERTY);
			// The saved value is the setup task's getCurLib result, which is "" when exactly one
			// *CURLIB entry was not found.
			String commandString = CHGCURLIB_COMMAND_FIRSTPART + preBuildCurLib + COMMAND_SECONDPART;
			runCommand(commandString);

			// log the new *CURLIB
			log("*CURLIB after TearDown  : " + preBuildCurLib, Project.MSG_INFO); //$NON-NLS-1$
			// log the new *LIBL
			log("*LIBL has now been set to after TearDown  : " + getLibraryList(), Project.MSG_INFO); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			throw new BuildException("Unable to restore the library list: " + e.getMessage(), e);
		}

	}

	// ********************************************************************
	// API specific methods
	// ********************************************************************
	private String getLibraryList()
	{
		// This list only feeds log messages, so failures are logged rather than thrown.
		ISeriesAbstractFilterString filter = ISeriesAbstractFilterString.createFilterStringObject("*LIBL"); //$NON-NLS-1$
		ISeriesListLibraries api = new ISeriesListLibraries(getAS400());
		List results = new ArrayList();

		String LibraryList = ""; //$NON-NLS-1$
		try
		{
			api.setInfoLevel(1);
			results = api.getList(filter, new ISeriesHostListObjectBriefFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log(e, Project.MSG_ERR);
		}

		for (int i = 0; i < results.size(); i++)
		{
			// Every name gets a trailing space, e.g. "QGPL QTEMP ", and callers split on single
			// spaces.
			LibraryList = LibraryList.concat(((IISeriesHostObjectBrief)results.get(i)).getName() + " "); //$NON-NLS-1$
		}

		return LibraryList;
	}

	private String getUserLibraryList()
	{
		ISeriesAbstractFilterString filter = ISeriesAbstractFilterString.createFilterStringObject("*USRLIBL"); //$NON-NLS-1$
		ISeriesListLibraries api = new ISeriesListLibraries(getAS400());
		List results = new ArrayList();

		String LibraryList = ""; //$NON-NLS-1$
		try
		{
			api.setInfoLevel(1);
			results = api.getList(filter, new ISeriesHostListObjectBriefFactory());
		}
		catch (Exception e)
		{
			throw new BuildException("Unable to list *USRLIBL", e);
		}

		for (int i = 0; i < results.size(); i++)
		{
			LibraryList = LibraryList.concat(((IISeriesHostObjectBrief)results.get(i)).getName() + " "); //$NON-NLS-1$
		}
		return LibraryList;
	}

	private String getCurLib()
	{
		ISeriesAbstractFilterString filter = ISeriesAbstractFilterString.createFilterStringObject("*CURLIB"); //$NON-NLS-1$
		ISeriesListLibraries api = new ISeriesListLibraries(getAS400());
		List results;
		String preBuildCurLib = ""; //$NON-NLS-1$
		try
		{
			api.setInfoLevel(1);
			// check whether *CURLIB has been reset to something
			results = api.getList(filter, new ISeriesHostListObjectBriefFactory());
			// Only a single result counts as the current library; zero or several entries leave
			// "".
			if (results.size() == 1) preBuildCurLib = ((IISeriesHostObjectBrief)results.get(0)).getName();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Unlike the setup task's version, this one does not throw, since here it only feeds a
			// debug log.
			log(e, Project.MSG_ERR);
		}
		return preBuildCurLib;
	}

}
