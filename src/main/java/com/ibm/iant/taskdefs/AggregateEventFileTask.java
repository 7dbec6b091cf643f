package com.ibm.iant.taskdefs;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.Job;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * AggregateEventFileTask copies the event file of a library to a stream file in the IFS, and defines a property
 * containing the location of the copied event file(aggregate event file). 
 * -- TaskDef
				    <taskdef name="AggregateEventFileTask" 
				             classname="com.ibm.iant.taskdefs.AggregateEventFileTask" 
				             classpathref="toolkit.cp"/>
 * -- Attribute	
 *            property: name of the property defined to contain the location of the aggregate event file
 *            location: directory where the aggregate event file is put(optional).
 *            By default, /home/tmp is used.
 *            library: Event file library (required)
 *             
 * -- Example1:
				 <target name="InitFileAvailability"> 
					<AggregateEventFileTask library="${ibmi.eventfile.library}"
					                        property="commit.eventfile"/>
				</target>
 *  					                        
 *             
 */ 

/*
 *  Note: The implementation of this task is as follows:
 * 1.  Create the directory <location>/EVENTFILE_LOCATION${job_number}
 * 2.  Copy all members of <library>/EVFEVENT to QTEMP/EVFEVENT
 * 3.  Copy QTEMP/EVFEVENT to the created directory as EVFEVENT.evf
 */

public class AggregateEventFileTask extends AbstractIBMiCommandTask
{
	private static final String EVENT_FILE_NAME = "EVFEVENT"; //$NON-NLS-1$
	private static final String EVENT_FILE_IFSNAME = EVENT_FILE_NAME + ".evf"; //$NON-NLS-1$
	private static final String TEMP_LIBRARY_NAME = "QTEMP"; //$NON-NLS-1$
	private static final String TMP_DIR = "/home/tmp"; //$NON-NLS-1$
	private static final String EVENTFILE_LOCATION_NAME_PREFIX = "EVENTFILE_LOCATION"; //$NON-NLS-1$
	/**
	 * Expands to /QSYS.LIB/QTEMP.LIB/EVFEVENT.FILE/EVFEVENT.MBR, the IFS form of the QTEMP copy,
	 * used as the COPY source.
	 */
	private static final String TEMP_EVENTFILE_IFS_PATH = "/QSYS.LIB/" + TEMP_LIBRARY_NAME +".LIB/" + EVENT_FILE_NAME +".FILE/" + EVENT_FILE_NAME +".MBR";     //$NON-NLS-1$ //$NON-NLS-2$						
	private static final String CPYF_COMMAND_FIRSTPART = "CPYF FROMFILE("; //$NON-NLS-1$    
	private static final String CPYF_COMMAND_SECONDPART = ") TOFILE(";     //$NON-NLS-1$
	/**
	 * FROMMBR(*ALL) takes records from every member, CRTFILE(*YES) creates QTEMP/EVFEVENT when it
	 * does not exist, and MBROPT(*REPLACE) clears the target member first.
	 */
	private static final String CPYF_COMMAND_THIRDPART = ") FROMMBR(*ALL) MBROPT(*REPLACE) CRTFILE(*YES) FMTOPT(*MAP)";       //$NON-NLS-1$
	private static final String COPY_COMMAND_FIRSTPART = "COPY OBJ('";      //$NON-NLS-1$
	private static final String COPY_COMMAND_SECONDPART = "') TOOBJ('";     //$NON-NLS-1$
	/**
	 * DTAFMT(*TEXT) writes the data as text, and REPLACE(*YES) overwrites an existing
	 * EVFEVENT.evf.
	 */
	private static final String COPY_COMMAND_THIRDPART = "') DTAFMT(*TEXT) REPLACE(*YES)";       //$NON-NLS-1$

	private String library = null;
	private String property = null;
	private String location = null;


	public void setLibrary(String s)
	{
		this.library = s;
		IAntTaskUtils.logParam(getProject(), "library--> " + s); //$NON-NLS-1$
	}

	public void setProperty(String s)
	{
		this.property = s;
		IAntTaskUtils.logParam(getProject(), "property--> " + s); //$NON-NLS-1$
	} 

	public void setLocation(String s)
	{
		this.location = s;
		IAntTaskUtils.logParam(getProject(), "location--> " + s); //$NON-NLS-1$
	}


	@Override
	public void execute() throws BuildException
	{
		// Both required attributes are checked before any host access, property first.
		if (property == null){
			BuildException e = new BuildException("property attribute is required.",getLocation());
			String errorLocation = e.getLocation().toString();
			log("property attribute is required."+ errorLocation, Project.MSG_ERR);   //$NON-NLS-1$
			throw e;
		}
		
		if (library == null){
			BuildException e = new BuildException("library attribute is required.",getLocation());
			String errorLocation = e.getLocation().toString();
			log("library attribute is required."+ errorLocation, Project.MSG_ERR);   //$NON-NLS-1$
			throw e;
		}
		
		IFSFile eventFileDirectory = null;
		String eventFileIFSLocation=null;
		AS400 as400 = getAS400();
		Job commandServerJob = null;
		
		try
	    {
	    	// A blank location is treated the same as an unset one.
	    	if (location == null || location.trim().length()==0){
	    		//If location is not specified, use /home/tmp as default 
	    		IFSFile tmpDirectory = new IFSFile(as400, TMP_DIR);
	    		if (!tmpDirectory.exists()){
	    			tmpDirectory.mkdir();
	    		} 
	    		// The result of mkdir is not checked, so existence is tested again to detect a
	    		// failed create.
	    		if (!tmpDirectory.exists()){
	    			BuildException e = new BuildException("Cannot create temparory directory for the event file",getLocation());  //$NON-NLS-1$
	    			String errorLocation = e.getLocation().toString();
	    			log("Cannot create temparory directory for the event file" + errorLocation, Project.MSG_ERR);   //$NON-NLS-1$
	    			throw e;	
	    		}  
	    		eventFileDirectory = tmpDirectory; 
	    	}else{
	    		//Check to see if the specified directory to hold the event file exists
	    		IFSFile suppliedDirectory = new IFSFile(as400,location);
	    		// A directory created here is not checked again; the isDirectory test runs only
	    		// when the path already existed.
	    		if (!suppliedDirectory.exists())
	    		//If the specified dir does not exist, try to create it
	    			 suppliedDirectory.mkdir(); 
	    	 
	    		else //The directory exists, check to see if the specified name is really a directory
	    		{
	    			if (!suppliedDirectory.isDirectory()){
	    				BuildException e = new BuildException("specified event file directory value is actually a file",getLocation());
	    				String errorLocation = e.getLocation().toString();
	    				log("specified event file directory value is actually a file" + errorLocation, Project.MSG_ERR);   //$NON-NLS-1$
	    				throw e;
	    			}
	    		}
	    		eventFileDirectory = suppliedDirectory;    	 
	    	}
	    	
	    	//Create the directory to hold a single event file, named after the command server job number
	    	as400.connectService(AS400.COMMAND);
	        Job[] jobs = as400.getJobs(AS400.COMMAND);
	        commandServerJob = jobs[0];
	        String jobId = commandServerJob.getNumber();
	        // For job number 123456 and the default location this gives
	        // /home/tmp/EVENTFILE_LOCATION123456, so different command server jobs write to
	        // different folders.
	        String eventFileLocationName = EVENTFILE_LOCATION_NAME_PREFIX + jobId;
	        eventFileIFSLocation = eventFileDirectory.getAbsolutePath()+SLASH+eventFileLocationName;
	        IFSFile eventFileLocation = new IFSFile(as400, eventFileIFSLocation);
	        eventFileLocation.mkdir();
	    }
	    catch (Exception e) {
	        StringWriter sw = new StringWriter();
	        e.printStackTrace(new PrintWriter(sw));
	        String stackTrace = sw.toString();
	        log(stackTrace, Project.MSG_ERR);
	        e.printStackTrace();
	        BuildException buildException = new BuildException("Exception when creating directory to hold event file.",getLocation()); //$NON-NLS-1$
	    	String errorLocation = buildException.getLocation().toString();
	    	log("Exception when creating directory to hold event file."+ errorLocation, Project.MSG_ERR);   //$NON-NLS-1$
	        throw buildException;
	    }
	    
	    //Copy all members of the library's event file into QTEMP/EVFEVENT
	    String eventFilePath = library + "/" + EVENT_FILE_NAME;  //$NON-NLS-1$
    	String eventFileTempPath = TEMP_LIBRARY_NAME + "/" + EVENT_FILE_NAME ;    //$NON-NLS-1$       
        String cpyfCmd = CPYF_COMMAND_FIRSTPART + eventFilePath  + CPYF_COMMAND_SECONDPART +
        			eventFileTempPath  + CPYF_COMMAND_THIRDPART;                 							
	    runCommand(cpyfCmd);   
	    
	    //Copy QTEMP/EVFEVENT to the event file folder: <directory>/EVENTFILE_LOCATION<job number>/EVFEVENT.evf 
		String cpyCmdFrom = TEMP_EVENTFILE_IFS_PATH;
        // eventFileIFSLocation is set here, because the try block either assigned it or threw.
        String cpyCmdTo = eventFileIFSLocation+SLASH+EVENT_FILE_IFSNAME;
        String cpyCmd = COPY_COMMAND_FIRSTPART  + cpyCmdFrom + COPY_COMMAND_SECONDPART +
        				cpyCmdTo +  COPY_COMMAND_THIRDPART;    
        runCommand(cpyCmd);  
	    
	    //Set the property
	    getProject().setNewProperty(property,cpyCmdTo);
	}
}
