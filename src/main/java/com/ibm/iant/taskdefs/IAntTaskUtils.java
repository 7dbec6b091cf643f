/*
 * Static helpers that IBM i Ant tasks use to run CL commands on a remote system through
 * CommandCall, report the host's returned messages in the Ant log, and query the host for
 * libraries, objects and members. runCommand notifies each build listener that implements
 * IIBMICommandListener before and after the call. It logs every returned message through
 * displayAS400Message, then applies a severity threshold taken from project properties in
 * checkIBMiCmdFailOnError. The existence checks build a filter string, list the matching host
 * entries, and scan that list for the name, ignoring case. The fire methods reuse the same
 * listener callbacks to deliver output-resolution and build-status events.
 */
package com.ibm.iant.taskdefs;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.etools.iseries.comm.ISeriesListLibraries;
import com.ibm.etools.iseries.comm.ISeriesListMembers;
import com.ibm.etools.iseries.comm.ISeriesListObjects;
import com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesMemberFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectNameOnly;
import com.ibm.etools.iseries.util.ISeriesCodepageConverter;
import com.ibm.iant.IBMIBuildEvent;
import com.ibm.iant.IBMiBuildOutputBuildStatusEvent;
import com.ibm.iant.IBMiBuildOutputResolveEvent;
import com.ibm.iant.IIBMICommandListener;
import com.ibm.iant.types.IListDBRelations;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Shared utility methods for the IBM i Ant tasks.
 * 
 */
public class IAntTaskUtils {
	public static final String AS400TYPE_INSTANCE_ID_PROPERTY_NAME = "default.system.id";
	 
	/**
	 * Separator between a library and an object or source file in the filter strings built below,
	 * as in MYLIB/MYPGM.
	 */
	private static final String SLASH = "/";
	
	/**
	 * Run any Cmd Line Command on the current AS400.
	 * 
	 * @param cmd - command to run
	 * 
	 * @param system - an AS400 object representing the remote system to connect to.
	 * @throws BuildException
	 */
	public static void runCommand(String cmd, AS400 system, Project thisProject) throws BuildException {
		// Delegates with failOnError false, so a false run result is logged as an error instead of
		// thrown; checkIBMiCmdFailOnError can still throw if the project properties request it.
		runCommand(cmd, system, thisProject, false);
	}	
	
	/**
	 * Run any Cmd Line Command on the current AS400.
	 * 
	 * @param cmd - command to run
	 * @param failOnError boolean specifies whether to throw a build exception if the command fails
	 * 
	 * @param system - an AS400 object representing the remote system to connect to.
	 * @throws BuildException
	 */
	public static void runCommand(String cmd, AS400 system, Project thisProject, boolean failOnError) throws BuildException {
		
		// Get the command listeners...
		Vector buildListeners = thisProject.getBuildListeners();
		// Only listeners implementing IIBMICommandListener are collected, and other Ant build
		// listeners are skipped; getIBMICommandListener repeats this same filtering loop.
		Iterator iter = buildListeners.iterator();
		Vector<IIBMICommandListener> commandListeners = new Vector<IIBMICommandListener>();
		while( iter.hasNext()) {
			Object listener = iter.next();
			if( listener instanceof IIBMICommandListener) {
				commandListeners.add( (IIBMICommandListener)listener);
			}
		}
		Iterator<IIBMICommandListener> commandListenersIterator = commandListeners.iterator();
		while( commandListenersIterator != null && commandListenersIterator.hasNext()) {
			IIBMICommandListener commandListener = commandListenersIterator.next();
			// Each listener gets a new event carrying the project, the command text and the system
			// before the command is sent to the host.
			commandListener.beforeCommandRun( new IBMIBuildEvent( thisProject, cmd, system));	
		}

		CommandCall cmdCall = new CommandCall();
		thisProject.log("[IAntTaskUtils] Command to run: " + cmd);

		try {
			cmdCall.setCommand(cmd);
			cmdCall.setSystem(system);
			cmdCall.setMessageOption(2);
			// run(cmd) sets the command again and runs it; a false result means the host reported
			// failure, and the returned messages are still read below.
			boolean result = cmdCall.run(cmd);
			if (!result) {
				thisProject.log("[IAntTaskUtils] AbstractIBMiCommandTask#runCommand: command.run( cmd ) != true");
			}
			
			// print out any messages sent back from the server
			AS400Message[] messagelist = cmdCall.getMessageList();
			// Tracks the most severe message so the threshold check can use it. Only a strictly
			// greater severity replaces the current one, so ties keep the earlier message:
			// severities 10, 40, 40 select the first 40.
			AS400Message highestSevMessage = null;
			for (int i=0; i<messagelist.length; i++) {
				AS400Message as400Message = messagelist[i];
				// A failure to load message details throws a BuildException here, which the catch
				// below logs and rethrows, so afterCommandRun is not fired in that case.
				IAntTaskUtils.displayAS400Message(as400Message, system, true, thisProject);
				
				//find the message w/ the highest severity level ... 
				if (highestSevMessage == null) {
					highestSevMessage = messagelist[i];
				} 
				else {
					if (as400Message.getSeverity() > highestSevMessage.getSeverity()) {
						highestSevMessage = messagelist[i];
					}
				}
			}
			
			// With failOnError set, this throw skips both the afterCommandRun notifications and
			// the severity threshold check.
			if (!result) {
				if(failOnError){
					throw new BuildException("Failed to run command: " + cmd);
				}else{
					thisProject.log("Failed to run command: " + cmd,Project.MSG_ERR);
				}
			}
			
			// fire build event to command listeners
			commandListenersIterator = commandListeners.iterator();
			while( commandListenersIterator != null && commandListenersIterator.hasNext()) {
				IIBMICommandListener commandListener = commandListenersIterator.next();
				// Without failOnError, listeners are told the command finished whether it
				// succeeded or failed.
				commandListener.afterCommandRun( new IBMIBuildEvent( thisProject, cmd, system));	
			}

			//now we check if there is an 'error' we need to fail...
			if (!result && highestSevMessage != null) {
				checkIBMiCmdFailOnError(thisProject, highestSevMessage);				
			}
		} 
		catch (BuildException e) {
			// Any BuildException, whether from failOnError, from message loading or from the
			// threshold check, is logged and rethrown unchanged.
			thisProject.log("[IAntTaskUtils] " + e.toString(), Project.MSG_ERR);				
			throw e;
		}
		catch (Exception e) {
			// Any other exception, from the command call or from a listener, is logged with its
			// full stack trace and wrapped in a BuildException, so the task fails.
			e.printStackTrace();
			
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String stackTrace = sw.toString();     

			thisProject.log(stackTrace, Project.MSG_ERR);				
			thisProject.log("[IAntTaskUtils] " + e.toString(), Project.MSG_ERR);			
			throw new BuildException(e);	
		}
	}
	
	/**
	 * 
	 * verify if the command failed due to a message severity threshold level.
	 * 
	 * @param thisProject
	 * @param highestSevMessage
	 * @throws BuildException
	 */
	public static void checkIBMiCmdFailOnError(Project thisProject,AS400Message highestSevMessage) throws BuildException {
		boolean failOnError = false;  
		int failOnErrorThreshold = 40;  //default level
		String propertyString = thisProject.getProperty("com.ibm.teami.build.ant.icmd.failOnError");				
		// The check is opt-in: it does nothing unless the failOnError property is defined, and
		// Boolean.valueOf treats any value other than "true" (in any case) as false.
		if (propertyString == null) {
			// then no properties are set.  no failOnError checking
			return;
		}
		
		// check the property for failOnError
		failOnError = Boolean.valueOf(propertyString).booleanValue();
		
		// check the property for failOnError.level
		propertyString = thisProject.getProperty("com.ibm.teami.build.ant.icmd.failOnError.level");
		if (propertyString != null) {
			// A non-numeric level makes Integer.valueOf throw NumberFormatException; inside
			// runCommand that becomes a wrapped BuildException.
			failOnErrorThreshold = Integer.valueOf(propertyString).intValue();
		}
		
		// The comparison is inclusive, so a message exactly at the threshold fails the build. For
		// example, with the level unset, severity 40 throws and severity 30 returns.
		if (failOnError && highestSevMessage.getSeverity() >= failOnErrorThreshold) {
			throw new BuildException("[IBMiCommand.SeverityThresholdHit]: " + highestSevMessage.toString());
		}
	}
	
	/**
	 * Run any Cmd Line Command on the current AS400. This method will not throw
	 * any build exceptions if the command does not succeed.
	 * 
	 * @param cmd - command to run
	 * 
	 * @param system - an AS400 object representing the remote system to
	 *            connect to.
	 */
	public static void runCommandWithNoFailure(String cmd, AS400 system, Project thisProject) {

		// Unlike runCommand, this method ignores the run result, fires no listener events and
		// displays no host messages; exceptions are only logged.
		CommandCall cmdCall = new CommandCall();
		try {
			cmdCall.setCommand(cmd);
			cmdCall.setSystem(system);
			cmdCall.setMessageOption(2);
			cmdCall.run(cmd);
		} catch (Exception e) {
			thisProject.log("[IAntTaskUtils] " + e.toString(), Project.MSG_ERR);
		}
	}

	/**
	 * Display the reply message to user.
	 * @param withHelp boolean - true to also display the help text
	 */
	public static void displayAS400Message( AS400Message as400Message, AS400 as400, boolean withHelp, Project thisProject) {

		try {
			// load fetches the full text and help from the host, and a failure here stops the
			// build.
			as400Message.load();
		} catch (Exception e) {
			thisProject.log("[IAntTaskUtils] Error when loading AS400Message. " + e.toString(), Project.MSG_ERR);
			throw new BuildException("Error when loading AS400Message. ", e);
		}
		
		String msgId = as400Message.getID();
		String msgText = as400Message.getText();
		byte[] subData = as400Message.getSubstitutionData();
		int severity = as400Message.getSeverity();
		String help = ""; 
		
		// A message without id and text carries its text in the substitution data
		if (msgText.length() == 0 && msgId.trim().length() == 0) {
			if(subData != null && subData.length > 0) {
               ISeriesCodepageConverter converter = new ISeriesCodepageConverter(as400);
               try {
                   msgText = converter.convHostBytesToClientString(as400.getCcsid(), subData);
  				} catch (UnsupportedEncodingException e) {
  					thisProject.log("[IAntTaskUtils] " + e.toString(),Project.MSG_WARN);
  				}
				msgId = "";
			}
		}
		
		if (msgText.length() == 0 && msgId.trim().length() == 0) {
			thisProject.log("[IAntTaskUtils] getSystemMessage: Message returned is empty", Project.MSG_ERR);
		} else {
			
			if (withHelp) {
				help = as400Message.getHelp();
				
				// Only the first NUL character in the CPFAC11 help is replaced, because indexOf
				// runs once: "ab\0c" becomes "ab c".
				if (msgId != null && msgId.equalsIgnoreCase("CPFAC11")) { //$NON-NLS-1$
					//Replace special char (ASCII 0 = NULL) which is in the help with a space
					int indexOfProblemChar;
					if ((indexOfProblemChar = help.indexOf(0)) > -1) {
						help = help.substring(0, indexOfProblemChar) + ' ' + help.substring((indexOfProblemChar + 1));
					}
				}
			}
		
			String messageOutput = "Host: " + msgId + ": " + msgText;		
			
			// Severity above 30 is logged at error level. Severity 30 or below is logged at
			// verbose level, and CPD4090 messages in that range are not logged at all.
			if (severity > 30) {
				thisProject.log("[IAntTaskUtils] " + messageOutput, Project.MSG_ERR);
				if (withHelp) {
					thisProject.log("[IAntTaskUtils] " + help, Project.MSG_ERR);
				}
			} else {
				if (!msgId.equals("CPD4090")) {
					thisProject.log("[IAntTaskUtils] " + messageOutput,Project.MSG_VERBOSE);
					if (withHelp) {
						thisProject.log("[IAntTaskUtils] "+ help,Project.MSG_VERBOSE);
					}
				}		
			}
		}
	}

	/*
	 * Will return true if object already exists, false if it does not.
	 */
	public static boolean doesObjectExist(AS400 system, String objectLibrary,
			String objectName, String objectType, String objectAttribute) {
		// For library MYLIB, name MYPGM, type *PGM and attribute *ALL, the filter is "MYLIB/MYPGM
		// OBJTYPE(*PGM:*ALL)". A listing failure throws a BuildException instead of returning
		// false.
		List list = getObjectListForFilterString( objectLibrary + SLASH + objectName + " OBJTYPE(" + objectType + ":" + objectAttribute +")", system);
		return checkListForObjectName(list, objectName);
	}

	/*
	 * Will return true if member already exists, false if it does not.
	 */
	public static boolean doesMemberExist(AS400 system, String memberLibrary,
			String memberSourceFile, String memberName, String memberType) {
		// For example, "MYLIB/QRPGLESRC(MBR1) MBRTYPE(RPGLE)"; the result is true only if a listed
		// entry's name equals the member name, ignoring case.
		List list = getMemberListForFilterString(memberLibrary + SLASH + memberSourceFile + "(" + memberName + ")" + " MBRTYPE(" + memberType  + ")", system);
		return checkListForObjectName(list, memberName);
	}

	public static boolean doesLibraryExist(AS400 system, String libraryName) {
		// The library name itself is the filter, and the list must hold an entry with exactly that
		// name, ignoring case.
		List list = getLibraryListForFilterString(libraryName, system);
		return checkListForObjectName(list, libraryName);
	}

	/**
	 * A null list gives false. Entries that do not implement the name-only interface are skipped,
	 * and the scan stops at the first match.
	 */
	public static boolean checkListForObjectName(List list, String objName) {
		if (list == null)
			return false;
		boolean hasObject = false;
		Iterator it = list.iterator();
		Object curObj = null;
		while (it.hasNext() && !hasObject) {
			curObj = it.next();
			
			if (	curObj instanceof IISeriesHostObjectNameOnly &&
					((IISeriesHostObjectNameOnly) curObj).getName().equalsIgnoreCase(objName)) {
				hasObject = true;
			}
		}		
		return hasObject;
	}
	
	/**
	 * Both the name and the subtype must match, each ignoring case; a null list gives false.
	 */
	public static boolean checkListForObjectSubType(List list, String objName, String objSubType) {
		if (list == null)
			return false;
		boolean hasObjectWithSubType = false;
		Iterator it = list.iterator();
		Object curObj = null;
		while (it.hasNext() && !hasObjectWithSubType) {
			curObj = it.next();
			
			if (	curObj instanceof IISeriesHostObjectBrief &&
					((IISeriesHostObjectBrief) curObj).getName().equalsIgnoreCase(objName) &&
					((IISeriesHostObjectBrief) curObj).getSubType().equalsIgnoreCase(objSubType)) {
				hasObjectWithSubType = true;
			}
		}		
		return hasObjectWithSubType;
	}
	
	/**
	 * Because the loop runs while the date is still null, a matching entry whose date is null does
	 * not stop the scan. The result is the first non-null modified date among name matches, or
	 * null if there is none.
	 */
	public static Date checkListForObjectModifiedDate(List list, String objName) {
		if (list == null)
			return null;
		Date date = null;
		Iterator it = list.iterator();
		Object curObj = null;
		while (it.hasNext() && date == null) {
			curObj = it.next();
			
			if (	curObj instanceof IISeriesHostObjectBasic &&
					((IISeriesHostObjectBasic) curObj).getName().equalsIgnoreCase(objName)) {
				IISeriesHostObjectBasic basic = (IISeriesHostObjectBasic) curObj;
				date = basic.getDateModified();
			}
		}		
		return date;
	}
	
	public static List getObjectListForFilterString(String filter, AS400 system) {
		ISeriesObjectFilterString filterString = new ISeriesObjectFilterString(filter);
		ISeriesListObjects listObjects = new ISeriesListObjects();
		listObjects.setSystem(system);
		List list = null;
		try {
			// Listing failures become a BuildException that carries the filter text; the member
			// and library variants below follow the same pattern.
			list = listObjects.getList(filterString);
		} catch (Exception e) {
			throw new BuildException("Failed to list objects: " + filter + ": " + e, e);
		}
		return list;
	}
	
	public static List getMemberListForFilterString(String filter, AS400 system) {
		ISeriesMemberFilterString filterString = new ISeriesMemberFilterString(filter);
		ISeriesListMembers listMembers = new ISeriesListMembers();
		listMembers.setSystem(system);
		List list = null;
		try {
			list = listMembers.getList(filterString);
		} catch (Exception e) {
			throw new BuildException("Failed to list members: " + filter + ": " + e, e);
		}
		return list;
	}

	public static List getLibraryListForFilterString(String filter, AS400 system) {
		ISeriesLibraryFilterString filterString = new ISeriesLibraryFilterString(filter);
		ISeriesListLibraries listLibraries = new ISeriesListLibraries();
		listLibraries.setSystem(system);
		List list = null;
		try {
			list = listLibraries.getList(filterString);
		} catch (Exception e) {
			throw new BuildException("Failed to list libraries: " + filter + ": " + e, e);
		}
		return list;
	}


	/**
	 * returns a list of IISeriesHostObjectBrief objects
	 * @param library
	 * @param name
	 * @param type
	 * @param system
	 * @return 
	 */
	public static List<IISeriesHostObjectBrief> getRelationsForPF(String library, String name, String type, AS400 system) {

         // before calling list objects, do some manual verification

         // check 1: the input object must exist
         boolean exists = IAntTaskUtils.doesObjectExist(system, library, name, type,"*ALL");
         // Returns null when the physical file is missing. Callers also get null when listing the
         // relations fails, since that exception is only printed.
         if( !exists)
             return null;

         // passed 1; construct the ISeriesObjectFilterString
         ISeriesObjectFilterString filterString = new ISeriesObjectFilterString();

         // set the library
         filterString.setLibrary(library);
         // set the object and object type
         filterString.setObject(name);
         // The filter holds only the library, object name and type; the name-and-attribute form
         // used by doesObjectExist is not used here.
         filterString.setObjectType(type);

         IListDBRelations listRelations = new IListDBRelations();
         listRelations.setSystem(system);
         List<IISeriesHostObjectBrief> list = null;
         try {
             list = listRelations.getList(filterString);
         } catch (Exception e) {
        	 e.printStackTrace();
         }

		return list;
	}
	
	public static void logParam(Project project, String msg) {
		if (project != null) {
			// Parameter tracing is logged at verbose level only, and a null project is silently
			// ignored.
			project.log(msg,Project.MSG_VERBOSE);
		}
	}
	
	public static void fireOutputResolveBuildEvent(Project thisProject, 
				String buildSpecTargetName, String outputObjectLib, String outputObjectName,
				String outputObjectType, String outputObjectAttribute, Collection inputs, String decision) {
		// Fire event to command listeners
		Iterator<IIBMICommandListener> commandListenersIterator = getIBMICommandListener(thisProject);
		while( commandListenersIterator != null && commandListenersIterator.hasNext()) {
			IIBMICommandListener commandListener = commandListenersIterator.next();
			IBMiBuildOutputResolveEvent outputResolveEvent = new IBMiBuildOutputResolveEvent(
							thisProject, buildSpecTargetName, outputObjectLib, outputObjectName,
									outputObjectType, outputObjectAttribute, inputs, decision);
			// Output-resolve events are delivered through beforeCommandRun, with a new event built
			// for each listener.
			commandListener.beforeCommandRun(outputResolveEvent);
		}
	}
	
	public static void fireOutputBuildStatusEvent(Project thisProject, 
			String buildSpecTargetName, String outputObjectLib, String outputObjectName,
			String outputObjectType, String outputObjectAttribute, String buildStatus) {
		// Fire event to command listeners
		Iterator<IIBMICommandListener> commandListenersIterator = getIBMICommandListener(thisProject);
		while( commandListenersIterator != null && commandListenersIterator.hasNext()) {
		    IIBMICommandListener commandListener = commandListenersIterator.next();
		    IBMiBuildOutputBuildStatusEvent outputBuildStatusEvent = 
			    new IBMiBuildOutputBuildStatusEvent( thisProject, buildSpecTargetName,
					    outputObjectLib,  outputObjectName, 
					    outputObjectType, outputObjectAttribute,
					    buildStatus);
		    // Build-status events are delivered through afterCommandRun, with a new event built
		    // for each listener.
		    commandListener.afterCommandRun(outputBuildStatusEvent);
		}
	}

	protected static Iterator<IIBMICommandListener> getIBMICommandListener(Project thisProject) {
		// Get the command listeners...
		Vector buildListeners = thisProject.getBuildListeners();
		Iterator iter = buildListeners.iterator();
		Vector<IIBMICommandListener> commandListeners = new Vector<IIBMICommandListener>();
		while (iter.hasNext()) {
			Object listener = iter.next();
			if (listener instanceof IIBMICommandListener) {
				commandListeners.add((IIBMICommandListener) listener);
			}
		}
		// Returns an iterator over a new snapshot Vector, so it is never null; listeners added
		// after this call are not included.
		return commandListeners.iterator();
	}

	public static String getCurrentLibName(AS400 system){
		// Lists libraries with the filter *CURLIB and returns the first entry's name. It returns
		// an empty string when the list is null or empty, or when the first entry lacks the
		// name-only interface.
		List<?> libList = getLibraryListForFilterString("*CURLIB", system);
		if(libList != null && !libList.isEmpty()){
			Object obj = libList.get(0);
			if(obj instanceof IISeriesHostObjectNameOnly){
				return ((IISeriesHostObjectNameOnly)obj).getName();
			}
		}
		return "";			
	}

	public static boolean isNewlyBuild(IISeriesHostObjectBasic reportedObject, Date baseDateStamp) {
		if((reportedObject != null) && (reportedObject instanceof IISeriesHostObjectBasic)) {
			Date objectDate = reportedObject.getDateModified();
			// The comparison is inclusive: an object modified at exactly the base time counts as
			// newly built. A null object or a null date gives false.
			if((objectDate != null) && (objectDate.compareTo(baseDateStamp) >= 0)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getBaseIFSPath(String iasp, String libraryName) {
		String qsys = "/QSYS.LIB/";
		// A null library or QTEMP, in any case, always maps to /QSYS.LIB/. Otherwise a non-empty
		// iasp gives a path like /IASP1/QSYS.LIB/.
		if((libraryName != null) && (libraryName.compareToIgnoreCase("QTEMP") != 0)) {
			if (!iasp.isEmpty()) {
			    qsys = "/" + iasp + "/" + "QSYS.LIB" + "/";
			}
		}
		return qsys;
	}

	
	public static String getCRTLIBASPArguments(String iasp) {
		String aspArguments = "";
		// A null or blank iasp gives "". Otherwise the arguments start with a space so they can be
		// appended to a CRTLIB command: "IASP1" gives " ASP(*ASPDEV) ASPDEV(IASP1)".
		if ((iasp != null) && !iasp.trim().isEmpty()) {
		    aspArguments = " ASP(*ASPDEV) ASPDEV(" + iasp + ")";
		}
		return aspArguments;
	}
}
