/*
 * Prepares a directory on the IBM i integrated file system and overrides the QSYSPRT printer file
 * so printed output is written as a PDF stream file into it. execute requires the property
 * attribute and creates or reuses a parent directory from value or a fixed temporary path. It then
 * creates a subdirectory named after the command service job's number and runs OVRPRTF pointing
 * there. Finally it publishes the directory path in the Ant property.
 */
package com.ibm.iant.taskdefs;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.Job;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class GeneratePDFSpoolTask extends AbstractIBMiCommandTask {
	private final static String TMP_DIR = "/home/tmp";
	private final static String SPOOL_LOCATION_NAME_PREFIX = "SPOOL_LOCATION";
	/**
	 * The command is split into two halves placed around the target path; OVRSCOPE(*JOB) scopes
	 * the override to the job.
	 */
	private final static String COMMAND_FIRSTPART="OVRPRTF FILE(QSYSPRT) DEVTYPE(*AFPDS) TOSTMF('", COMMAND_SECONDPART="') WSCST(*PDF) OVRSCOPE(*JOB)";
	private String property;
	private String value;
	
	public void setProperty(String property) {
		this.property = property;
		IAntTaskUtils.logParam(getProject(), "property--> " + property); //$NON-NLS-1$
	}
	
	public void setValue(String value) {
		this.value = value;
		IAntTaskUtils.logParam(getProject(), "value--> " + value); //$NON-NLS-1$
	}

	private String getValue() {
		return value != null ? value : "."; //$NON-NLS-1$
	}

	public void execute() throws BuildException {
		// Checked first, before any connection is made, because the resulting path is published
		// only through this property.
		if (property == null) {
			BuildException ex = new BuildException("property attribute is required.", getLocation());
            String loc = ex.getLocation().toString();
        
			log("property attribute is required." + loc, Project.MSG_ERR);
			throw ex;		
		}
		
		IFSFile spoolFileDirectory = null;
		String spoolFileLocationFullName = null;
		
		AS400 thisSystem = this.getAS400();
		try
		{
			IFSFile parentFileDirectory = null; 
			//
			// If a value is specified, that value is being used as the directory to store the spool file
			// If no value is specified, then /home/tmp is used to hold the spool file
			//
			if(this.value != null && this.value.trim().length() != 0)
			{
				// A value naming an existing directory is reused; a missing one is created with a
				// single mkdir, so its parent must already exist.
				IFSFile targetTempDir = new IFSFile(thisSystem, this.value);
				if(targetTempDir.exists() == false)
				{
					if(targetTempDir.mkdir() == false)
						throw new BuildException("Cannot create the spool file directory " + this.value, getLocation());
				}
				else if(targetTempDir.isDirectory() == false)
				{
					BuildException ex = new BuildException("specified spool file directory value is actually a file", getLocation());
		            String loc = ex.getLocation().toString();
		        
					log("specified spool file directory value is actually a file" + loc, Project.MSG_ERR);
					throw ex;										
				}
				parentFileDirectory = targetTempDir;
			}
			else
			{
				IFSFile tmpDirectory = new IFSFile(thisSystem, TMP_DIR);
				if(tmpDirectory.exists() == false)
				{
					// The mkdir result is ignored; existence is rechecked just below instead.
					tmpDirectory.mkdir();
				}

				if(tmpDirectory.exists() == false)
				{
					BuildException ex = new BuildException("Cannot create temparory directory for the sp", getLocation());
					String loc = ex.getLocation().toString();
			        
					log("Cannot create temparory directory for the sp" + loc, Project.MSG_ERR);
					throw ex;							
				}
				parentFileDirectory = tmpDirectory;
			}
			
			
			thisSystem.connectService(AS400.COMMAND);
			
			Job [] jobs = thisSystem.getJobs(AS400.COMMAND);
			// The first job reported for the command service, connected just above, supplies the
			// number that makes the directory name distinct per job.
			Job thisJob = jobs[0];
			
			String jobNumber = thisJob.getNumber();
			String spoolFileLocationName = SPOOL_LOCATION_NAME_PREFIX + jobNumber;
			// Example: value /home/me/out and job number 123456 give
			// /home/me/out/SPOOL_LOCATION123456.
			spoolFileLocationFullName = parentFileDirectory.getAbsolutePath() + "/" + spoolFileLocationName;
			spoolFileDirectory = new IFSFile(thisSystem, spoolFileLocationFullName);		
			// Fails only when mkdir fails and the path is not already a directory, so a rerun in
			// the same job reuses the directory.
			if(spoolFileDirectory.mkdir() == false && spoolFileDirectory.isDirectory() == false)
				throw new BuildException("Cannot create the spool file directory " + spoolFileLocationFullName, getLocation());
		}
		catch (Exception ex)
		{
			// Every failure in the try, including the specific BuildExceptions above, ends here.
			// It is logged with its stack trace and replaced by one generic BuildException.
			StringWriter sw = new StringWriter();
	        ex.printStackTrace(new PrintWriter(sw));
	        String stackTrace = sw.toString();
	        
	        log(stackTrace, Project.MSG_ERR );
	        ex.printStackTrace();	
	        
	        BuildException bEx = new BuildException("Exception when creating directory to hold spool file.", getLocation());
	        String loc = bEx.getLocation().toString();
	        
			log(	"Exception when creating directory to hold spool file." + loc, Project.MSG_ERR);
			throw bEx;	      	
		}
		
		
		String command = COMMAND_FIRSTPART + spoolFileLocationFullName + COMMAND_SECONDPART;
		this.runCommand(command);
		
		// setNewProperty leaves an already defined property unchanged, as Ant properties cannot be
		// overwritten this way.
		getProject().setNewProperty(property, spoolFileLocationFullName);
	}
}
