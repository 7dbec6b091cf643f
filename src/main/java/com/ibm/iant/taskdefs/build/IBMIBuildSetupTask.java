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
 * This Ant task is used to set up an IBM i environment for build by adding the libraries defined from the configuration properties to the front of the library list, as well as setting 
 * up the current library (CURLIB).
 */
public class IBMIBuildSetupTask extends AbstractIBMiCommandTask
{
	// ********************************************************************
	// Constants
	// ********************************************************************
	
	private static final String CHGCURLIB_COMMAND_FIRSTPART = "CHGCURLIB CURLIB("; //$NON-NLS-1$
	private static final String COMMAND_SECONDPART = ")"; //$NON-NLS-1$
	private static final String PREBUILD_USR_LIBRARY_LIST_PROPERTY = "preBuildUsrLibraryList"; //$NON-NLS-1$
	private static final String PREBUILD_CURRENT_LIBRARY_PROPERTY = "preBuildCurLib";//$NON-NLS-1$
	private static final String ADDLIBLE_COMMAND_FIRSTPART = "ADDLIBLE LIB("; //$NON-NLS-1$
	private static final String ADDLIBLE_COMMAND_SECONDPART = ") POSITION(*FIRST)"; //$NON-NLS-1$
	private static final String RMVLIBLE_COMMAND_FIRSTPART = "RMVLIBLE LIB("; //$NON-NLS-1$
	private static final String RMVLIBLE_COMMAND_SECONDPART = ")"; //$NON-NLS-1$
	
	// ********************************************************************
	// Members
	// ********************************************************************
	
	private String curlib = null;

	// ********************************************************************
	// Constructor
	// ********************************************************************
	
	public IBMIBuildSetupTask()
	{
		super();
	}

	// ********************************************************************
	// From AbstractIBMiCommandTask
	// ********************************************************************
	public void execute() throws BuildException
	{
		log("Setting up build for Project " + getProject().getProperty("projectName"), Project.MSG_INFO);
	  
      // Only the property's presence is checked, so any value, even "false", adds the development
      // libraries.
      String devBuild = getProject().getProperty("com.ibm.iant.devBuild");
      if (devBuild !=null)
      {
         String devliblString = getProject().getProperty("com.ibm.iant.liblist");
         // The loop runs from last to first with POSITION(*FIRST), so the libraries keep their
         // property order at the front of *LIBL.
         String[] devlibl= devliblString == null ? new String[0] : devliblString.split(" ");
         // Add the development libraries to the front of the *LIBL, keeping their order.
			for (int i = devlibl.length - 1; i >= 0; i--)
			{
			   String commandString;

			   commandString = ADDLIBLE_COMMAND_FIRSTPART + devlibl[i] + ADDLIBLE_COMMAND_SECONDPART;	
					runCommandWithNoFailure(commandString);
				   
			}
        
      }
      
      
		// This snapshot is taken after the development libraries are added, so the complete task
		// puts them back as part of the restored *USRLIBL.
		String preBuildUsrLibraryList = getUserLibraryList();
		// Store user library list as a project property for further use by other tasks
		String preBuildCurLib = getCurLib();
		Project p = getProject();
		// setNewProperty does not overwrite a property that already exists, so a value set earlier
		// in the project wins over this snapshot.
		p.setNewProperty(PREBUILD_USR_LIBRARY_LIST_PROPERTY, preBuildUsrLibraryList);
		log("*LIBL instance in preBuild stage= " + getLibraryList(), Project.MSG_DEBUG);
		log("*USRLIBL instance in preBuild stage= " + preBuildUsrLibraryList, Project.MSG_DEBUG);
		// Store current library information, this will need to be restored later.
		getProject().setNewProperty(PREBUILD_CURRENT_LIBRARY_PROPERTY, preBuildCurLib);
		log("*CURLIB instance in preBuild stage= " + preBuildCurLib, Project.MSG_DEBUG);
		
		String fixLibl = getProject().getProperty("ibuild.fixlibl");
		log("Fix Pack Libraries = " + fixLibl, Project.MSG_INFO);
		String baseLibl = getProject().getProperty("ibuild.baselibl");
		log("Referenced Libraries = " + baseLibl, Project.MSG_INFO);
		// Fix pack libraries come before referenced ones, e.g. fixlibl "F1" and baselibl "B1 B2"
		// give "F1 B1 B2". If only baselibl is set, the leading space is trimmed, and if neither
		// is set the result is "".
		String appLibl = (fixLibl == null ? "" : fixLibl).concat(baseLibl == null ? "" : " " + baseLibl).trim();
		log("Search Path (SP) = Fix Pack Libraries + Referenced Libraries = " + appLibl, Project.MSG_INFO);
		
		// "".split(" ") would give one empty entry and issue ADDLIBLE LIB(), so an empty list is
		// mapped to no entries.
		String[] appLibraries = appLibl.isEmpty() ? new String[0] : appLibl.split(" ");
		
		// Remove the libraries from the *LIBL that are defined in the app liblist
		// Add all the libraries back to the *LIBL that are defined in the app liblist.
		// Important to loop this way as we want to add them in the reverse order to 
		// ensure they are in the same order as the app liblist in the build props file, 
		// otherwise they will be in backwards.
		for (int i = appLibraries.length - 1; i >= 0; i--)
		{
			// first check to see if it is still in the user lib list
			// if it is, remove it from user liblist and add it to library list
			String[] preBuildLibraryListLibraries = preBuildUsrLibraryList.split(" ");
			// The match is case-insensitive, but RMVLIBLE uses the snapshot's spelling. Removing a
			// library first lets ADDLIBLE move it to the front instead of meeting it already in
			// the list.
			for (int j = 0; j < preBuildLibraryListLibraries.length; j++) {
				if (preBuildLibraryListLibraries[j].equalsIgnoreCase(appLibraries[i])) 
				{
					// remove from userlibl
					String commandString = RMVLIBLE_COMMAND_FIRSTPART + preBuildLibraryListLibraries[j] + RMVLIBLE_COMMAND_SECONDPART;
					runCommandWithNoFailure(commandString);
				}
			}
			
			// add to library list
			String commandString = ADDLIBLE_COMMAND_FIRSTPART + appLibraries[i] + ADDLIBLE_COMMAND_SECONDPART;	
			runCommandWithNoFailure(commandString);
		}

		// log the new *LIBL
		log("*LIBL has now been set to : " + getLibraryList(), Project.MSG_INFO);

		// Set the *CURLIB as defined in the build properties file
		if (curlib != null)
		{
			// This runs after the *LIBL changes and uses runCommand rather than
			// runCommandWithNoFailure.
			String commandString = CHGCURLIB_COMMAND_FIRSTPART + curlib + COMMAND_SECONDPART;
			runCommand(commandString);
		}
		
		// log the new *CURLIB
		log("CURLIB has now been set to : " + getCurLib(), Project.MSG_INFO);
	}

	// ********************************************************************
	// API specific methods
	// ********************************************************************
	
	private String getLibraryList()
	{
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
			// This list is only logged, so a failure leaves "" and the build continues.
			e.printStackTrace();
		}

		for (int i = 0; i < results.size(); i++)
		{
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
			// Only a single result counts as the current library; otherwise "" is stored and later
			// passed to CHGCURLIB by the complete task.
			if (results.size() == 1) preBuildCurLib = ((IISeriesHostObjectBrief)results.get(0)).getName();
		}
		catch (Exception e)
		{
			throw new BuildException("Unable to list *CURLIB", e);
		}
		return preBuildCurLib;
	}

	// ********************************************************************
	// Getters and setters used to get/set from the Ant buildfile
	// ********************************************************************
	
	public void setCurlib(String curlib)
	{
		// Ant calls this for the curlib attribute before execute().
		this.curlib = curlib;
		log("curlib --> " + curlib, Project.MSG_DEBUG);
	}

}
