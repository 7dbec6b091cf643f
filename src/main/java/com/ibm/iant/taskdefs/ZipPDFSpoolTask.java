package com.ibm.iant.taskdefs;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSFileOutputStream;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
*<p>
*ZipPDFSpoolTask retrieves all the files in a spool directory, and zips all of them
* into a single output zip file. Optionally it then deletes the spool directory and its contents.
*</p>
*/
public class ZipPDFSpoolTask extends AbstractIBMiCommandTask{
	
	private String property;
	private boolean deletespooldir = false;

	public void setProperty(String property) {
		this.property = property;
		IAntTaskUtils.logParam(getProject(), "property --> " + property);
	}
	
	/**Setter for the deletespooldir attribute*/
    public void setDeletespooldir(String deletespooldir)
    {
    	// Only "true", in any case, enables deletion; "yes" or any other value leaves it off.
    	if (deletespooldir.equalsIgnoreCase("true"))
    	{
    		this.deletespooldir = true;
    	}
    	else
    	{
    		this.deletespooldir = false;
    	}
        IAntTaskUtils.logParam(getProject(), "deletespooldir --> " + deletespooldir);
    }

	/**
	 * Retrieves the files stored in the directory specified in @property 
	 * of this task, and zip all of them into a single zip file named %dir%.zip, 
	 * where %dir% is the spool file directory. The output zip is stored in 
	 * the parent of the spool file directory. If deletespooldir is set, it then
	 * deletes the files underneath the spool directory and the spool directory itself.
	 * 
	 * @throws BuildException if an error occurs
	 */
	public void execute() throws BuildException{
		
		 if (property == null) {	    	 
			 	BuildException noProperty = new BuildException( "property attribute is required.",
																 getLocation() );
				String location = noProperty.getLocation().toString();
				log("property attribute is required." + location, Project.MSG_ERR);				
	            throw noProperty;	            
		 }
		 // The property attribute names an Ant property. That property's value, not the attribute
		 // itself, is the IFS directory path.
		 String value = getProject().getProperty(property);
		 // A blank value is rejected as well as a missing one, since it names no directory.
		 if (value == null || value.trim().length()==0)
		 {		    
			BuildException propertyValueNotSet = new BuildException("property value is not set.",
																getLocation() );
			String location = propertyValueNotSet.getLocation().toString();
			log("property value is not set."+location, Project.MSG_ERR);
			throw propertyValueNotSet;
		 }
		 
		 AS400 as400 = getAS400();
		 IFSFile spoolFileDir = new IFSFile(as400, value);
		 
		 try
		 {
			 if (!spoolFileDir.exists() || !spoolFileDir.isDirectory())
			 {			    
				BuildException noSpoolFileDir = new BuildException("the specified spool file directory does not exist",
																	getLocation() );
				String location = noSpoolFileDir.getLocation().toString();
				log("the specified spool file directory does not exist" + location, Project.MSG_ERR);
				throw noSpoolFileDir;
			 }
			 
			 String zipFileName = spoolFileDir.getName() + ".zip";
			 String parentDirPath = spoolFileDir.getParent();
			 // Example: directory /home/u/spool gives /home/u/spool.zip, placed beside the
			 // directory so deleting the directory later does not remove the zip.
			 String zipFileFullName = parentDirPath + "/" + zipFileName;
			 IFSFile zipFile = new IFSFile(as400, zipFileFullName);
			 IFSFile[] directoryFiles = spoolFileDir.listFiles();
			 
			 //create the output stream
			 ZipOutputStream out = new ZipOutputStream(new IFSFileOutputStream(zipFile));
			 byte[] buf = new byte[1024];
			 for (int i = 0; i < directoryFiles.length; i++)
			 {			 	
			 	// create the file input stream
			 	IFSFileInputStream in = new IFSFileInputStream(directoryFiles[i]);
			 	// Each entry is named by the file name alone, so the zip has a flat layout.
			 	out.putNextEntry(new ZipEntry(directoryFiles[i].getName()));
			 	
			 	//copy the content of the file into the zip
			 	int len;
			 	// read returns -1 at end of file, which ends the copy; buf caps each write at 1024
			 	// bytes.
			 	while ((len = in.read(buf)) > 0)
			 	{
			 		out.write(buf, 0, len);
			 	}
			 	out.closeEntry();
			 	in.close();
			}
			out.close();
			
			//delete the spool file directory
			if (deletespooldir)
			{
				// Deletion happens only after the zip stream is closed, so the sources are removed
				// only once the archive is complete.
				if (!deleteDir(spoolFileDir))
					throw new BuildException("Cannot delete the spool file directory " + value, getLocation());
			}
		 }
		 catch (Exception e)
		 {
			StringWriter sw = new StringWriter();
        	PrintWriter out = new PrintWriter(sw);
        	e.printStackTrace(out);
        	String stackTrace = sw.toString();
			log(stackTrace, Project.MSG_ERR);
            e.printStackTrace();			
			// A BuildException is rethrown as is, keeping its location; any other exception is
			// wrapped.
			throw e instanceof BuildException ? (BuildException) e : new BuildException(e);
		 }		
	}
	
	
	/**
	 * Deletes depth-first and stops at the first failure, returning false. Entries removed before
	 * that stay deleted, and the directory itself is deleted only when all its contents were.
	 */
	private boolean deleteDir(IFSFile fileObj) throws Exception {
        boolean result = true;
		try
		{			     
	        IFSFile[] list = fileObj.listFiles();
	        // Delete each file/dir first
	        for (int i=0; i<list.length && result; i++) {
	            if (list[i].isFile()) {
	                result = list[i].delete();
	            }
	            else {
	                result = deleteDir(list[i]);
	                if (result == false) {
	                    break;
	                }
	            }
	        }
	       // Delete the directory now that everything inside of it has been deleted
	        result = result && fileObj.delete();	        
		}
		catch (Exception e)
		{
			log(e, Project.MSG_ERR);
			throw e;
		}	
        // Return answer
        return result;
    }
}
