/*
 * Tags IBM i objects with a build identifier by calling the host program QLICOBJD with two
 * records: a 10-character build ID and a one-character lock setting. Every field except tag is
 * static, so all instances in the JVM share one base timestamp, one library list and one
 * tagged-object list. An execute with tag false records the host sign-on time as the base, and
 * tagOneIfNew or tagOneAlways may tag objects after that. A later execute with tag true either
 * reports those tags or, for TAG_AFTER, scans the libraries and tags objects modified after the
 * base, then clears the base. Nothing runs when the com.ibm.iant.devBuild property is set.
 */
package com.ibm.iant.taskdefs.build;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic;
import com.ibm.iant.taskdefs.AbstractIBMiCommandTask;
import com.ibm.iant.taskdefs.IAntTaskUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class IBMITagTask extends AbstractIBMiCommandTask
{
	   /**
	    * Accepted tag modes; setTagType turns any other number into TAG_DURING.
	    */
	   private static final int TAG_DURING = 0;
	   private static final int TAG_AFTER = 1;
	   private static final int TAG_BOTH = 2;
	   
	   /**
	    * Static, so values set through one task instance are seen by every later one; libraries
	    * only ever grows.
	    */
	   private static Vector<String> libraries = new Vector<String>();
	   private static Date baseDateStamp = null;
	   private static String buildID = "";
	   private static int tagType =  TAG_DURING;
	   private static Vector<IISeriesHostObjectBasic> taggedObjects = new Vector<IISeriesHostObjectBasic>();
	   private static boolean lock = false;
	   /**
	    * Per instance; decides whether execute starts a tagging cycle or finishes it.
	    */
	   private boolean tag = false;
	   
	  	public void setLibrary(String l)
   		{
   			// A value still starting with "${" is an unexpanded Ant property and is ignored;
   			// otherwise it is split on colons and whitespace, e.g. "LIBA:LIBB LIBC" adds three
   			// libraries.
   			if (!l.trim().startsWith("${"))   				
   				for (String s: l.split("[:\\s]"))
   					libraries.add(s);
   		}

  	public void setBuildID(String s)
  	{
  		buildID = s;
  		// Cut to 10 characters to fit the 10-byte build ID record, e.g. "RELEASE1234X" becomes
  		// "RELEASE123".
  		if (buildID.length() > 10)
  			buildID = buildID.substring(0,10);
  	}	
  	
  	public void setTag(boolean tag)
  	{
  		this.tag = tag;
  	}
  	
  	public void setLock(boolean lock)
  	{
  		// Static, so it applies to every later tagOne call from any instance.
  		IBMITagTask.lock = lock;
  	}
  	
  	@Override
  	public void execute() throws org.apache.tools.ant.BuildException
  	{   	
		/*
  		 * Check for development build
  		 */
  		String devBuild = getProject().getProperty("com.ibm.iant.devBuild");
  		if (devBuild==null){   		 
	  		/*
	  		 *  2 calls to this task: 1) call without tag: sets the base time stamp for the current IBM i server, 
	  		 *  2) call with tag set when build is ready to be tagged
	  		 */
	  		if (!tag)
	  		{
	  	   		// A new list starts only when no base is pending, so two untagged calls in a row
	  	   		// keep the objects already tagged but move the base to the later sign-on time.
	  	   		if (baseDateStamp == null)
	  	   			taggedObjects = new Vector<IISeriesHostObjectBasic>();
	  	   		try
	  	   		{
	  				// The base is the connection's sign-on time as reported by the host, so
	  				// comparisons with modified dates use host time, not the local clock.
	  				baseDateStamp = getAS400().getSignonDate().getTime();
	 				log("Base IBM i time stamp for server [" + getAS400().getSystemName() + "] is: " + 
	 						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(baseDateStamp), Project.MSG_VERBOSE);
	  	   		}
	  	   		catch (AS400SecurityException e)
	  			{
	  				throw new BuildException("Unable to get the base IBM i time stamp", e);
	  			}
	  			catch (IOException e)
	  			{
	  				throw new BuildException("Unable to get the base IBM i time stamp", e);
	  			}
	  		}
	  		else
	  		{
	  			switch(tagType)
	  			{
	  			// TAG_BOTH takes the same path as TAG_DURING here, so it runs no library scan; any
	  			// tagging already went through tagOneIfNew or tagOneAlways.
	  			case TAG_DURING:
	  			case TAG_BOTH:
		  			if (buildID.length() > 0)
		  			{
			  			log(taggedObjects.size() + " Objects were tagged with \"" + buildID + "\" during execution of this script:", Project.MSG_VERBOSE);
			  			for (IISeriesHostObjectBasic o : taggedObjects)
			  				log("  " + o.toString(), Project.MSG_VERBOSE);
		  			}
		  			else
		  				log("Build ID is a required parameter and was not provided.  Unable to tag objects.");
		  			break;
	  				
	  			case TAG_AFTER:
	  		  		if (libraries.size() > 0  && buildID.length() > 0)
	  		  		{
	  		  			for (String l : libraries)
	  		  			{
	  			  	   		List<IISeriesHostObjectBasic> objects = IAntTaskUtils.getObjectListForFilterString(l + "/*all ", getAS400());
	  			  	   		log("Searching "+ objects.size() + " objects in library " + l + " for objects touched after " + 
	  					           new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(baseDateStamp), Project.MSG_VERBOSE);
	  			  	   		int count = 0;
	  			  	   		for (IISeriesHostObjectBasic o : objects)
	  			  	   		{
	  			  	   			Date d = o.getDateModified();
	  			  	   			// Only objects modified strictly after the base are tagged, and
	  			  	   			// objects without a date are skipped; tags made by this scan are
	  			  	   			// not added to taggedObjects.
	  			  	   			if (d != null && d.compareTo(baseDateStamp) > 0)
	  			  	   			{
	  			  	   				count++;
	  			  	   				tagOne(o, this, getAS400());
	  			  	   			}
	  			  	   		}
	  			  	   		if (count == 0)
	  			  	   			log("  No new objects found.", Project.MSG_VERBOSE);
	  		  			}
	  		  		}
		  			else if (libraries.size() == 0)
						log("Output libraries were not defined; no objects were tagged with build identifier.");
	  		  		else
						log("Build ID is a required parameter and was not provided.  Unable to tag objects.");
	  			}
	  			// Clearing the base ends the cycle: tagOneIfNew then refuses to tag, and the next
	  			// untagged execute starts a new list.
	  			baseDateStamp = null;
	  		}
  		}
  	}
  	
  	/**
  	 * Concatenates the arrays in order; for tagData that is five 4-byte integers, 10 bytes of
  	 * build ID and 1 byte of lock setting, 31 bytes in all.
  	 */
  	private static byte[] convert2to1(byte[][] parts)
  	{
  		int size = 0;
  		for (byte[] e : parts)
  			size += e.length;
  		byte[] result = new byte[size];
  		int i = 0;
  		
  		for (byte[] e : parts)
  			for (byte  eb: e)
  				result[i++] = eb;
  		return result;
  	}
  	
  	public static boolean tagOneIfNew(IISeriesHostObjectBasic o, Task t, AS400 conn)
  	{
  		// Tags o only when a base exists, tagType is not TAG_AFTER, o's modified date is later
  		// than the base and a build ID is set. success stays true in every skipped case, so false
  		// means only that tagOne failed.
  		boolean success = true;
 		Date d = o.getDateModified();
   		if (baseDateStamp == null)
   			t.log("Base time stamp has not been established.  Unable to tag objects.", Project.MSG_VERBOSE);
   		else if (tagType != TAG_AFTER && d != null && d.compareTo(baseDateStamp) > 0) //Tag if due to the setting and date is newer
  			if (buildID.length() > 0)
  			{
   				success = tagOne(o, t, conn);
   				if (success)
   					taggedObjects.add(o);
  			}
  			else
  				t.log("Build ID is a required parameter and was not provided.  Unable to tag objects.", Project.MSG_VERBOSE);
  		return success;
	}
  	
  	public static boolean tagOneAlways(IISeriesHostObjectBasic o, Task t, AS400 conn)
  	{
  		// Ignores dates and the base; skips only when tagType is TAG_AFTER, no build ID is set, or
  		// o already equals an entry in taggedObjects.
  		boolean success = true;
  		if (tagType != TAG_AFTER)
   			if (buildID.length() > 0)
   			{
		  		if (!taggedObjects.contains(o))
		  		{
		   			success = tagOne(o, t, conn);
		   			if (success)
		   				taggedObjects.add(o);
		  		}
   			}
  			else
  				t.log("Build ID is a required parameter and was not provided.  Unable to tag objects.", Project.MSG_VERBOSE);
  		return success;
	}
  	
  	@SuppressWarnings("deprecation")
  	private static boolean tagOne(IISeriesHostObjectBasic o, Task t, AS400 conn)
  	{
  		Boolean success = true;

  		AS400Bin4 ib = new AS400Bin4();
  		byte[][] tagData =
  			{
  				ib.toBytes(2), 			//number of records
  				ib.toBytes(9), 			//first record: key
  				ib.toBytes(10),			//first record: data length
  				new AS400Text(10).toBytes(buildID), //first record: build ID
  				ib.toBytes(8),			//second record: key
  				ib.toBytes(1),			//second record: data length
  				new AS400Text(1).toBytes(lock?"0":"1"), //second record: lock setting
  			};
  					
  		// Slots 1 and 2 are filled inside the try because they read o's fields; slot 4 carries the
  		// 32-byte error code parameter.
  		ProgramParameter[] parameterList = new ProgramParameter[5];
  		parameterList[0] = new ProgramParameter(new AS400Text(10).toBytes(""));	//receiver variable buffer							   							 
  		parameterList[3] = new ProgramParameter(convert2to1(tagData));				//tag data parameter to QLICOBJD PGM, must match layout when calling the pgm.
  		parameterList[4] = new ProgramParameter(new byte[32], 0);					//error code for QLICOBJD PGM
		try
		{
			// The old tag is read through ObjectDescription with the type's first character
			// dropped, e.g. "*PGM" becomes "PGM".
			t.log("Tagging: " + o.toString() + "; old tag=\"" + 
					new ObjectDescription(conn, o.getLibrary(), o.getName(), o.getType().substring(1)).getValueAsString(204) + "\"", Project.MSG_VERBOSE);
			// Object name padded to 10 characters, then library padded to 10, e.g. "PGM1
			// MYLIB     ".
			parameterList[1] = new ProgramParameter(new AS400Text(20).toBytes(String.format("%-10s%-10s", o.getName(), o.getLibrary())));
			parameterList[2] = new ProgramParameter(new AS400Text(10).toBytes(o.getType()));
			ProgramCall pgm = new ProgramCall(conn);
			success = pgm.run("/QSYS.LIB/QLICOBJD.PGM", parameterList);
			// Print out any error messages.
			if (!success)
			{
				AS400Message[] msgList = pgm.getMessageList();
				t.log("Unable to tag object: " + o.toString(), Project.MSG_ERR);
				t.log("  Possible causes if tagging lock is on: Object was only modified (not created) by build, or library included multiple times.", Project.MSG_ERR);
				for (int i = 0; i < msgList.length; i++)
					t.log("  <<" + msgList[i].getText(), Project.MSG_ERR);
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a lost connection, is printed and reported as false instead
			// of stopping the build.
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public static void setTagType(int tagType) {
		// Out-of-range values such as 5 or -1 fall back to TAG_DURING.
		IBMITagTask.tagType = (tagType >= TAG_DURING && tagType <= TAG_BOTH) ? tagType : TAG_DURING;
	}
}
