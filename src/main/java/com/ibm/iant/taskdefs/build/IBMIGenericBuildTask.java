/*
 * Builds one output object on an IBM i system by running nested command sets, optionally after
 * deciding whether a build is needed at all. execute clears the state buckets, records the sign-on
 * time as a base timestamp, reads the current library and sorts processes into absent and
 * out-of-date buckets. It then either runs every process, or looks up the output object and checks
 * it against several sources in turn: the relations table, the aggregated inputs, the current
 * iterative resource, the declared dependencies and optional repository dependencies. Each build
 * fires a NEED_BUILD event, runs the substituted commands, records physical-file relations and
 * then fires a final status event. Callers supply the variable map, iterative resource, inputs and
 * resolver through setters before execute.
 */
package com.ibm.iant.taskdefs.build;

import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesMemberFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberBrief;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.iant.taskdefs.AbstractIBMiCommandTask;
import com.ibm.iant.taskdefs.IAntTaskUtils;
import com.ibm.iant.taskdefs.IUpToDate;
import com.ibm.iant.types.ICommand;
import com.ibm.iant.types.IMemberNameEntry;
import com.ibm.iant.types.IMemberPatternSet;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IObjectNameEntry;
import com.ibm.iant.types.IObjectPatternSet;
import com.ibm.iant.types.IObjectSet;
import com.ibm.iant.types.ISource;
import com.ibm.iant.types.ITarget;
import com.ibm.iant.types.Members;
import com.ibm.iant.types.Objects;
import com.ibm.iant.types.build.IBMIInclude;
import com.ibm.iant.types.build.IBMIInput;
import com.ibm.iant.types.build.IBMIProcess;
import com.ibm.team.enterprise.ibmi.metadata.collection.client.ClientFactory;
import com.ibm.team.enterprise.internal.ibmi.metadata.collection.client.IBMiMetadataCollectionClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

// Generic IBM i build task.
public class IBMIGenericBuildTask extends AbstractIBMiCommandTask {

	public static final String copyright = "(C) Copyright Example Corporation 2009.";

	/**
	 * Defaults to object checking; false makes execute run every nested process without looking at
	 * the output object or process states.
	 */
	private boolean checkObject = true;
	/**
	 * Holds processes in the order the nested elements were created; commands run in this order
	 * within any bucket.
	 */
	private final ArrayList<IBMIProcess> processes = new ArrayList<IBMIProcess>();
	/**
	 * Commands for building when the output object is missing or lies outside the current library;
	 * filled by categorizeProcesses and cleared by cleanUp on each execute.
	 */
	private final ArrayList<IBMIProcess> absentProcessBucket = new ArrayList<IBMIProcess>();
	/**
	 * Commands for rebuilding an existing output object in the current library.
	 */
	private final ArrayList<IBMIProcess> outofDateProcessBucket = new ArrayList<IBMIProcess>();
	
	/**
	 * Null selects aggregated mode, where all aggregated inputs feed one build; otherwise a member
	 * or object whose names fill the internal variables.
	 */
	private Object currentIterativeResource;
	private List<IBMIInput> aggregatedInputs;
	private List<IBMIInput> dependencyInputs;
	private IBMIInputResolver inputResolver;
	/**
	 * Passed as the target name on every build event this task fires.
	 */
	private String buildSpecTargetName = "";
	/**
	 * May hold variable keys in its library and name, which computeSubstitutedOutputObject
	 * resolves against the substitution map.
	 */
	private Objects specifiedOutputObject = null;
	
	// internal parameters
	private HashMap<String,String> variableSubstitutionMap = new HashMap<String,String>();
	
	/**
	 * Filled once per task instance, because queryBaseTimeStamp only queries while this is null;
	 * compared against the object change time to tell a fresh build from a stale one.
	 */
	private Date baseDateStamp = null;
    private boolean needCleanup = true;
    
	/**
	 * Placeholder until execute replaces it with the real current library name read from the
	 * server.
	 */
	private String expectedOutputObjectBuildLibrary = "*CURLIB";
	
	public IBMIGenericBuildTask() {
		log("[IBMIGenericBuildTask] constructor", Project.MSG_VERBOSE);
	}
	
	public void setCheckobject(boolean checkObject) {
		this.checkObject = checkObject;
	}

	/**
	 * Ant calls this for each nested process element and then configures the returned instance, so
	 * the list keeps the live object.
	 */
	public IBMIProcess createProcess() {
		IBMIProcess process = new IBMIProcess();
		processes.add(process);
		return process;
	}
	
	/**
	 * The order matters: cleanUp must run before categorizeProcesses, since the buckets are only
	 * appended to and would otherwise grow on each repeated execute.
	 */
	public void execute() throws BuildException {
		
		log("[IBMIGenericBuildTask] execute()", Project.MSG_VERBOSE);
		
		// cleanup internal lists
		cleanUp();
		
		// get the current QSYSTIME as base timestamp for the build session
		queryBaseTimeStamp();
		
		// get the current library to verify output objects are in *CURLIB
		expectedOutputObjectBuildLibrary = IAntTaskUtils.getCurrentLibName(getAS400());
		
		// Runs in both modes; the buckets are only read on the checking path, while the
		// non-checking path runs the full process list.
		categorizeProcesses();
		// Without object checking
		if (!checkObject) {
			log("A general command set is specified. Run command set without object checking", Project.MSG_VERBOSE);
			runProcessesWithoutChecking(processes, expectedOutputObjectBuildLibrary, inputResolver);
		} else {
		// With object checking
			log("A conditional command set is specified. Run command set with object checking", Project.MSG_VERBOSE);
			runProcessesWithChecking(expectedOutputObjectBuildLibrary);
		}
	}
	
	// Query the current Signon Date on the system as the base time stamp to detect object build status
	private void queryBaseTimeStamp() {
		// A failed query is logged and leaves the stamp null, so a later execute on this instance
		// will try again.
		if (baseDateStamp == null) {
			try {
				baseDateStamp = this.getAS400().getSignonDate().getTime();
			} catch (Exception e) {
				log("Error: Failed to get base IBM i time stamp for server [" + this.getAS400().getSystemName() + "]", Project.MSG_ERR);
			}
		}
	}
	
	protected void cleanUp() {
		if (absentProcessBucket!=null) absentProcessBucket.clear();
		if (outofDateProcessBucket!=null) outofDateProcessBucket.clear();
	}
	
	/**
	 * The last *OUTOFDATE process also serves absent objects when no *ABSENT process exists or any
	 * *ABSENT process inherits. Example: [OUTOFDATE A, ABSENT inherits B, OUTOFDATE C] gives
	 * out-of-date [A, C] and absent [C]. States other than these two are ignored.
	 */
	protected void categorizeProcesses(){

		IBMIProcess outofdateProcess = null;
		
		boolean hasAbsentProcess = false;
		boolean hasInheritsAbsentProcess = false;
		
		for ( Iterator<IBMIProcess> processesIter = processes.iterator(); processesIter.hasNext(); ) {
			
			IBMIProcess process = processesIter.next();
			
			// getState must not be null here, because equals is called on it directly.
			if (process.getState().equals("*OUTOFDATE")) {
				
				outofDateProcessBucket.add(process);
				
				outofdateProcess = process;
				
			} else if (process.getState().equals("*ABSENT")) {

				hasAbsentProcess = true;
				
				// A non-inheriting *ABSENT process keeps its own commands; an inheriting one adds
				// nothing itself and is replaced by the out-of-date fallback below.
				if (!process.isInherits()) {
					absentProcessBucket.add(process);
				}else{
					hasInheritsAbsentProcess = true;
				}
			} 	
		}
    	
		// The fallback applies only if some absent case still lacks a non-inheriting command set.
		if(!hasAbsentProcess || hasInheritsAbsentProcess){
			
			if (outofdateProcess!=null) {
				
				absentProcessBucket.add(outofdateProcess);

				if(!hasAbsentProcess)
					log("No command set specified if output object does not exist. By default, the command set specified for out-of-date object will be used.", Project.MSG_VERBOSE);
				
				if(hasInheritsAbsentProcess)
					log("The command set for non-exist output object inherits the command set for out-of-date object. The command set specified for out-of-date object will be used.", Project.MSG_VERBOSE);
				
			} else if (checkObject) {
			
				// Only logs; the buckets stay as filled, and an empty absent bucket later produces
				// the empty-command warning instead of a build.
				log("ERROR: Invalid command set specified. Command set for non-exist output object specified but no command set specified for out-of-date object.", Project.MSG_ERR);
				
				return;
			}
		}
		
		return;
	}
	
	/**
	 * Always builds. Even so, it still reports the expected output object before and after the
	 * commands, so listeners see the same events as on the checking path.
	 */
	protected void runProcessesWithoutChecking(Collection<IBMIProcess> processes, String expectedOutputObjectBuildLibrary, IBMIInputResolver resolver) {
		
		// True when there are no processes, or when every process has zero commands.
		if (isEmptyProcessBucket(processes)) {
			log("Warning: command set does not contain any command.", Project.MSG_WARN);
			return;
		}
		
		// Aggregated mode: the event lists every resolved aggregated resource as the inputs of the
		// single build.
		if (getCurrentIterativeResource() == null) {
			Collection<Object> inputs = new ArrayList<Object>();
			Set<Object> aggregatedInputResources = getAggregatedResources();
			if (aggregatedInputResources != null && !aggregatedInputResources.isEmpty()) {
				inputs.addAll(aggregatedInputResources);
			}
			
			// Null here (no output object, an unresolved variable or an empty name) makes the
			// event and post-run helpers skip their work, but the commands still run.
			Objects substitutedOutputObject = computeSubstitutedOutputObject(specifiedOutputObject, variableSubstitutionMap);
			
			if (substitutedOutputObject != null) {
				log("\nThe specified output object after variable substitution: " + createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), substitutedOutputObject.getType(), substitutedOutputObject.getAttribute()), Project.MSG_INFO);	
			}
			
			Objects expectedOutputObject = computeExpectedOutputObject(substitutedOutputObject, expectedOutputObjectBuildLibrary);
						
			// The event is fired before any command runs, so listeners learn the build decision
			// even if a command then fails.
			fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");
			
			// postProcessRun runs on success and again before a BuildException is rethrown, so a
			// status event follows each NEED_BUILD event.
			try {
				runProcessCommands(processes, variableSubstitutionMap);
				checkAndGenerateRelations(expectedOutputObject);
			} catch (BuildException e) {
				postProcessRun(expectedOutputObject);
				throw e;
			}
			
			postProcessRun(expectedOutputObject);
			
		} else {
			
			try {
				
				Object currentResource = getCurrentIterativeResource();
				
				// Internal variables must be in the map before substitution, so that the output
				// object name and the commands can refer to &N, &F, &L or &X.
				resolveInternalVariables(currentResource, variableSubstitutionMap);
				
				Objects substitutedOutputObject = computeSubstitutedOutputObject(specifiedOutputObject, variableSubstitutionMap);
								
				if (substitutedOutputObject != null) {
					log("\nThe specified output object after variable substitution: " + createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), substitutedOutputObject.getType(), substitutedOutputObject.getAttribute()), Project.MSG_INFO);	
				}
				
				Collection<Object> inputs = new ArrayList<Object>();
				inputs.add(currentResource);
				
				Objects expectedOutputObject = computeExpectedOutputObject(substitutedOutputObject, expectedOutputObjectBuildLibrary);
							
				fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");
				
				try {
					runProcessCommands(processes, variableSubstitutionMap);
					checkAndGenerateRelations(expectedOutputObject);
				} catch (BuildException e) {
					postProcessRun(expectedOutputObject);
					throw e;
				}
				
				postProcessRun(expectedOutputObject);
				
				// Reached only when the run finished without an exception; it removes the
				// per-resource variables before the next resource is handled.
				cleanupInternalVariables(variableSubstitutionMap);
			} catch (BuildException e){
				throw e;
			} catch (Exception e) {
				// Any exception other than BuildException is logged and swallowed, so the task
				// returns normally.
				log("ERROR:" + e.toString(), Project.MSG_ERR);
				return;
			}
		}
		
		return;
	}
	
	/**
	 * Unions the resolved resources of every aggregated input; the HashSet drops resources named
	 * by more than one input. A null input list gives an empty set, and any non-empty list
	 * requires inputResolver to be set.
	 */
	private Set<Object> getAggregatedResources() {
		Set<Object> aggregatedInputResources = new HashSet<Object>();
		if(getAggregatedInputs()!=null){
			for ( Iterator<IBMIInput> iter = getAggregatedInputs().iterator(); iter.hasNext(); ) {
				IBMIInput input = iter.next();	
				aggregatedInputResources.addAll(inputResolver.getResolvedResource(input));
			}	
			return aggregatedInputResources;
		}
		else
			return aggregatedInputResources;
	}
	
	/**
	 * Library and name are trimmed and upper-cased; a value that is itself a variable key is then
	 * replaced whole by its map value. Example: name "&n" becomes "&N", and with &N mapped to
	 * "PGM1" it yields PGM1. Type and attribute are trimmed but never substituted. Every failure
	 * is logged and returns null.
	 */
	protected Objects computeSubstitutedOutputObject(Objects specifiedOutputObject, HashMap<String,String> variableSubstitutionMap){
		
		if (specifiedOutputObject == null) {
			return null;
		}
	
		Objects outputObjectWithSubstitution = new Objects();
		String libraryNames = specifiedOutputObject.getLibrary();
		if (libraryNames == null) {
			libraryNames = "";
		} else {
			libraryNames = libraryNames.trim().toUpperCase();
		}
		
		// The lookup uses the upper-cased text, so map keys must be stored in upper case to be
		// found here.
		if (IBMIBuildTaskUtils.isVariable(libraryNames)) {
			Object libraryNameObject = variableSubstitutionMap.get(libraryNames);
			if (libraryNameObject == null) {
				String msg = "ERROR: Variable for the output object library: " + libraryNames + " is not resolved.";
				log(msg, Project.MSG_ERR);
				return null; 
			}
			libraryNames = (String)libraryNameObject;
		}
		
		// Checked after substitution, so a variable whose value is still an Ant property reference
		// is rejected as well.
		if (IBMIBuildTaskUtils.isAntProperty(libraryNames)) {
			String msg = "ERROR: Ant property not set: " + libraryNames;
			log(msg, Project.MSG_ERR);
			return null;
		}

		String objectNames = specifiedOutputObject.getName();
		if (objectNames == null) {
			objectNames = "";
		} else {
			objectNames = objectNames.trim().toUpperCase();
		}
		
		if (IBMIBuildTaskUtils.isVariable(objectNames)) {
			Object objectNameObject = variableSubstitutionMap.get(objectNames);
			if (objectNameObject == null) {
				String msg = "ERROR: Variable for the output object name: " + objectNames + " is not resolved.";
				log(msg, Project.MSG_ERR);
				return null;
			}
			objectNames = (String)objectNameObject;
		}
		
		if (IBMIBuildTaskUtils.isAntProperty(objectNames)) {
			String msg = "ERROR: Ant property not set: " + objectNames;
			log(msg, Project.MSG_ERR);
			return null;
		}
		
		// An empty library is accepted, but an empty name is not, since the object lookup needs a
		// name.
		if (objectNames.trim().length() == 0) {
			String msg = "ERROR: The output object name is empty.";
			log(msg, Project.MSG_ERR);
			return null;
		}
		
		outputObjectWithSubstitution.setLibrary(libraryNames);
		outputObjectWithSubstitution.setName(objectNames);
		outputObjectWithSubstitution.setType(specifiedOutputObject.getType().trim());
		outputObjectWithSubstitution.setAttribute(specifiedOutputObject.getAttribute().trim());
		outputObjectWithSubstitution.setDeployable(specifiedOutputObject.isDeployable());
		
		return outputObjectWithSubstitution;
	}

	/**
	 * Keeps name, type, attribute and deployable flag but moves the object into the intended build
	 * library, because the commands always build into the current library wherever the existing
	 * copy was found.
	 */
	protected Objects computeExpectedOutputObject(Objects substitutedOutputObject, String intendedOutputObjectLibrary){
		if (substitutedOutputObject == null) {
			return null;
		}
		
		Objects expected = new Objects();
		expected.setLibrary(intendedOutputObjectLibrary);
		expected.setName(substitutedOutputObject.getName());
		expected.setType(substitutedOutputObject.getType());
		expected.setAttribute(substitutedOutputObject.getAttribute());
		expected.setDeployable(substitutedOutputObject.isDeployable());
		
		return expected;
	}
	
	protected void fireOutputEvent(Objects reportedObject, Collection<Object> inputs,	String buildDecision){
		// With no output object, no event is fired.
		if (reportedObject == null) {
			return;
		}
		IAntTaskUtils.fireOutputResolveBuildEvent(this.getProject(), getBuildSpecTargetName(), reportedObject.getLibrary(), reportedObject.getName(), reportedObject.getType(), reportedObject.getAttribute(), inputs, buildDecision);
	}
	
	/**
	 * The object is queried by library, name, type and attribute. Exactly one match yields
	 * BUILD_SUCCESS if its change time passes the base stamp, else BUILD_FAILED. Several matches
	 * yield BUILD_OUTPUT_NOT_FOUND, reported against the current library, and no match yields
	 * BUILD_FAILED.
	 */
	protected void postProcessRun(Objects reportedObject) {
		if (reportedObject == null) {
			return;
		}
		
		List<IISeriesHostObjectBasic> objects = queryObjects(reportedObject);
		
		if (objects != null && objects.size() > 0) {
			// Tag local file table for the object persisted
			IBMITagTask.tagOneIfNew(objects.get(0), this, getAS400());
			
			if (objects.size() == 1) {
				// output object generated
				IISeriesHostObjectBasic object = objects.get(0);
				if (object != null) {
					if (IAntTaskUtils.isNewlyBuild(object, baseDateStamp)) {
						IAntTaskUtils.fireOutputBuildStatusEvent(this.getProject(), getBuildSpecTargetName(), object.getLibrary(), object.getName(), object.getType(), object.getSubType(), "BUILD_SUCCESS");
					} else {
						IAntTaskUtils.fireOutputBuildStatusEvent(this.getProject(), getBuildSpecTargetName(), object.getLibrary(), object.getName(), object.getType(), object.getSubType(), "BUILD_FAILED");
					}
				}
			} else {
				// The current library is read again here instead of reusing the reported object's
				// library.
				String intendedOutputObjectLibrary = IAntTaskUtils.getCurrentLibName(getAS400());
				IAntTaskUtils.fireOutputBuildStatusEvent(this.getProject(), getBuildSpecTargetName(), intendedOutputObjectLibrary, reportedObject.getName(), reportedObject.getType(), reportedObject.getAttribute(), "BUILD_OUTPUT_NOT_FOUND");
			}
		} else {
			IAntTaskUtils.fireOutputBuildStatusEvent(this.getProject(), getBuildSpecTargetName(), reportedObject.getLibrary(), reportedObject.getName(), reportedObject.getType(), reportedObject.getAttribute(), "BUILD_FAILED");
		}
	}
	
	private List<IISeriesHostObjectBasic> queryObjects(Objects expectedObject) {
		// Example: library MYLIB, name PGM1, type *PGM and attribute RPGLE give the filter
		// "MYLIB/PGM1 OBJTYPE(*PGM:RPGLE)".
		String filterString = new StringBuffer(expectedObject.getLibrary()).append("/").append(expectedObject.getName()).append(" OBJTYPE(").append(expectedObject.getType()).append(":").append(expectedObject.getAttribute()).append(")").toString();
		return IAntTaskUtils.getObjectListForFilterString(filterString, getAS400());
	}
	
	/**
	 * Decides whether to build, then which bucket to run: absent commands when no object exists or
	 * when it lies outside the current library, otherwise out-of-date commands. Checks run in a
	 * fixed order, and each check is skipped once an earlier one has found the object out of date.
	 */
	protected void runProcessesWithChecking(String expectedOutputObjectBuildLibrary) {
		
		Object resultSearchInRelationTable = null;
		
		boolean isUpToDate = true;
		
		if (isEmptyProcessBucket(processes)) {
			log("Warning: command set does not contain any command.", Project.MSG_WARN);
			return;
		}
		
		// Checking needs something to look up; without an output object the task only logs and
		// builds nothing.
		if (specifiedOutputObject == null) {
			String msg = "ERROR: Command set needs to check output object state but the output object is not specified in the builder.";
			log(msg, Project.MSG_ERR);
			return;
		}
		
		// Resolved once, before the mode split, and used both as event inputs and for the
		// up-to-date comparison.
		Set<Object> aggregatedInputResources = getAggregatedResources();
		
		if (getCurrentIterativeResource() == null) {
			Collection<Object> inputs = new ArrayList<Object>();
			if (aggregatedInputResources != null && !aggregatedInputResources.isEmpty()) {
				inputs.addAll(aggregatedInputResources);
			}
			
			Objects substitutedOutputObject = computeSubstitutedOutputObject(specifiedOutputObject, variableSubstitutionMap);
			
			if (substitutedOutputObject != null) {
				log("\nThe specified output object after variable substitution: " + createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), substitutedOutputObject.getType(), substitutedOutputObject.getAttribute()), Project.MSG_INFO);	
			}
			
			// Null means no match or a failed lookup, and both lead to a build; duplicate matches
			// throw a BuildException instead.
			Objects resolvedOutputObject = resolveOutputObject(substitutedOutputObject);
			
			if (resolvedOutputObject == null) {
				// need to build because output object does not exist
				log("No existing output object found in the system.");
				
				// No resolved object exists, so the expected object is derived from the
				// substituted specification.
				Objects expectedOutputObject = computeExpectedOutputObject(substitutedOutputObject, expectedOutputObjectBuildLibrary);
				
				fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");
				
				try {
					runProcessCommands(absentProcessBucket, variableSubstitutionMap);
					checkAndGenerateRelations(expectedOutputObject);
				} catch (BuildException e) {
					postProcessRun(expectedOutputObject);
					throw e;
				}
				
				postProcessRun(expectedOutputObject);
				
			} else {
				
				log("Found the existing output object in the system: " + createQSYSObjectName(resolvedOutputObject.getLibrary(), resolvedOutputObject.getName(), resolvedOutputObject.getType(), resolvedOutputObject.getAttribute()), Project.MSG_INFO);
				
				// Check whether the output object is marked as out-of-date in the relation table
				HashMap<String, IISeriesHostObjectBrief> relationsTable = getRelationsTable();
				// Entries are added by checkAndGenerateRelations after a physical file is built.
				// The key joins library, name and type with no separator, the same format used
				// there. Removing the entry forces at most one rebuild per recorded relation.
				if (relationsTable != null) {
					// construct key for the table to check if there is an entry
					String key = resolvedOutputObject.getLibrary() + resolvedOutputObject.getName() + resolvedOutputObject.getType();
					// check if the table contains the entry
					resultSearchInRelationTable= relationsTable.get(key);
					if (resultSearchInRelationTable!=null) {
						// if the output object exists in the table, mark it as Out-Of-Date and remove the entry (to avoid multiple output marks)
						isUpToDate = false;
						relationsTable.remove(key);
					}
				}
				
				if (isUpToDate) {
				
					// check against aggregate inputs
					isUpToDate = computeUpToDateAgainstAggregateInput(resolvedOutputObject, aggregatedInputResources);
				}
				
				if (isUpToDate) {
					
					// check against dependencies
					isUpToDate = computeUpToDateAgainstDependencies(resolvedOutputObject, dependencyInputs, variableSubstitutionMap, false);
				}
				
				if (!isUpToDate) {
					
					log("The existing output object is out-of-date. Need to build.", Project.MSG_INFO);
					
					// Based on the found object, so the name and type that exist on the system are
					// the ones reported.
					Objects expectedOutputObject = computeExpectedOutputObject(resolvedOutputObject, expectedOutputObjectBuildLibrary);
					fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");
					
					try {
						// An object already in the current library is rebuilt in place with the
						// out-of-date commands; otherwise the absent commands create a fresh copy
						// there.
						if (isInCurLib(resolvedOutputObject, expectedOutputObjectBuildLibrary)) {
							runProcessCommands(outofDateProcessBucket, variableSubstitutionMap);
						} else {
							runProcessCommands(absentProcessBucket, variableSubstitutionMap);
						}
						
						checkAndGenerateRelations(expectedOutputObject);
					} catch (BuildException e) {
						postProcessRun(expectedOutputObject);
						throw e;
					}
					
					postProcessRun(expectedOutputObject);
					
				} else {
					log("The existing output object is up-to-date. No need to build.", Project.MSG_INFO);
				}		
			}
			
		} else {
			
			try {
				
				// Iterative mode handles one member or object per call, and that resource alone is
				// the event input.
				Object currentResource = getCurrentIterativeResource();
				resolveInternalVariables(currentResource, variableSubstitutionMap);
				
				Objects substitutedOutputObject = computeSubstitutedOutputObject(specifiedOutputObject, variableSubstitutionMap);
								
				if (substitutedOutputObject != null) {
					log("\nThe specified output object after variable substitution: " + createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), substitutedOutputObject.getType(), substitutedOutputObject.getAttribute()), Project.MSG_INFO);	
				}
				
				Objects resolvedOutputObject = resolveOutputObject(substitutedOutputObject);
				
				if (resolvedOutputObject == null) {
					// need to build because output object does not exist
					log("No existing output object found in the system. Need to build", Project.MSG_INFO);
	
					Collection<Object> inputs = new ArrayList<Object>();
					inputs.add(currentResource);
					
					Objects expectedOutputObject = computeExpectedOutputObject(substitutedOutputObject, expectedOutputObjectBuildLibrary);
						
					fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");
					
					try {
						runProcessCommands(absentProcessBucket, variableSubstitutionMap);
						checkAndGenerateRelations(expectedOutputObject);
					} catch (BuildException e) {
						postProcessRun(expectedOutputObject);
						throw e;
					}
					
					postProcessRun(expectedOutputObject);
					
				} else {
					log("Found the existing output object in the system: " + createQSYSObjectName(resolvedOutputObject.getLibrary(), resolvedOutputObject.getName(), resolvedOutputObject.getType(), resolvedOutputObject.getAttribute()), Project.MSG_INFO);
					
					// Check whether the output object is marked as out-of-date in the relation table
					HashMap<String, IISeriesHostObjectBrief> relationsTable = getRelationsTable();
					if (relationsTable != null) {
						// construct key for the table to check if there is an entry
						String key = resolvedOutputObject.getLibrary()+resolvedOutputObject.getName()+resolvedOutputObject.getType();
						// check if the table contains the entry
						resultSearchInRelationTable = relationsTable.get(key);
						if (resultSearchInRelationTable!=null) {
							// if the output object exists in the table, mark it as Out-Of-Date and remove the entry (to avoid multiple output marks)
							isUpToDate = false;
							relationsTable.remove(key);
						}
					}
					
					if (isUpToDate) {
					
						// if it exists then need to check up-to-date
						isUpToDate = computeUpToDateAgainstAggregateInput(resolvedOutputObject, aggregatedInputResources);
					}
					
					if (isUpToDate) {
						
						// The current resource is compared only after the aggregated inputs, and
						// the declared dependencies only after that.
						isUpToDate = computeUpToDateAgainstResource(resolvedOutputObject, currentResource);
						
						if (isUpToDate) {
							
							isUpToDate = computeUpToDateAgainstDependencies(resolvedOutputObject, dependencyInputs, variableSubstitutionMap, false);
						}
						
						// Retrieve automatic dependencies from the repository unless ibuild.useautodeps is set to false
						boolean useAutoDependencies = (this.getProject().getProperty("ibuild.useautodeps") == null || !this.getProject().getProperty("ibuild.useautodeps").equalsIgnoreCase("false"));

						// Repository dependencies are only looked up for member resources, and
						// only while every earlier check found the object up to date.
						if (isUpToDate && useAutoDependencies && getCurrentIterativeResource() instanceof IISeriesHostMemberBrief) {
							try {
								// A missing property becomes an empty string, so the repository
								// call still receives a value for each argument.
								String repositoryWorkspaceUUID = this.getProject().getProperty("team.scm.workspaceUUID") != null ? this.getProject().getProperty("team.scm.workspaceUUID") : "";
								String componentUUID = this.getProject().getProperty("ibuild.componentUUID") != null ? this.getProject().getProperty("ibuild.componentUUID") : "";
								String projectUUID = this.getProject().getProperty("ibuild.projectUUID") != null ? this.getProject().getProperty("ibuild.projectUUID") : "";
								String repositoryURI = this.getProject().getProperty("repositoryAddress") != null ? this.getProject().getProperty("repositoryAddress") : "";
								final String userId = this.getProject().getProperty("userId") != null ? this.getProject().getProperty("userId") : "";
								final String passwordFile = this.getProject().getProperty("passwordFile") != null ? this.getProject().getProperty("passwordFile") : "";
								final IProgressMonitor monitor = new NullProgressMonitor();

								log("auto dependency API: getStaticDependencies(" + repositoryURI + "," + repositoryWorkspaceUUID + "," + componentUUID + "," + projectUUID + "," + getCurrentIterativeResource() + "):", Project.MSG_VERBOSE);
			
								// Connect to the team repository
								ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI);
	
								// Login if necessary
								if (!repository.loggedIn()) {
									// The handler gives no login info when the repository reports
									// error state 2; otherwise it supplies userId and reads the
									// password from passwordFile each time it is asked.
									repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
										public ILoginInfo challenge(ITeamRepository repo) {
											if (repo.getErrorState() == 2) {
												return null;
											}
											return new ILoginInfo() {
												public String getUserId() {
													return userId;
												}
												public String getPassword() {											
													return IBMIBuildTaskUtils.getProvidedPassword(passwordFile);
												}
											};
										}
									});
									repository.login(monitor);
								}
								final IBMiMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repository);

								// Returns library, object and member filter strings that name what
								// the current member depends on.
								List<ISeriesAbstractFilterString> autoDepFilters = client.getFileDependencyMetadata(repositoryURI, repositoryWorkspaceUUID, componentUUID, projectUUID, ((IISeriesHostMemberBrief)getCurrentIterativeResource()), monitor);

								// Wrapping the filters as one input lets them go through the same
								// resolver path as the declared dependency inputs.
								IBMIInput autoDep = convertToIBMIInput(autoDepFilters);

								Collection<Object> sourceResourceSet = resolveDependencyInputResources(autoDep, variableSubstitutionMap, inputResolver);
								for (Object autoDependency : sourceResourceSet) {
									log("    " + autoDependency, Project.MSG_VERBOSE);
								}

								// When the filters resolve to nothing, isUpToDate keeps its
								// earlier value of true.
								if (sourceResourceSet.size() > 0) {
									Vector<IBMIInput> autoDependencyInputs = new Vector<IBMIInput>();
									autoDependencyInputs.add(autoDep);
									isUpToDate = computeUpToDateAgainstDependencies(resolvedOutputObject, autoDependencyInputs, variableSubstitutionMap, true);
								} else {
									log("    []", Project.MSG_VERBOSE);
								}

							} catch (Exception e) {
								// A repository failure is logged and leaves isUpToDate unchanged,
								// so it does not by itself cause a rebuild.
								log("ERROR while retrieving auto dependencies: " + e.toString(), Project.MSG_ERR);
								e.printStackTrace();
							}
						} 
					}
					
					if (!isUpToDate) {
						
						log("The existing output object is out-of-date. Need to build.", Project.MSG_INFO);
						Collection<Object> inputs = new ArrayList<Object>();
						inputs.add(currentResource);
						
						Objects expectedOutputObject = computeExpectedOutputObject(resolvedOutputObject, expectedOutputObjectBuildLibrary);
						
						fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");
						try {
							if (isInCurLib(resolvedOutputObject, expectedOutputObjectBuildLibrary)) {
								runProcessCommands(outofDateProcessBucket, variableSubstitutionMap);
							} else {
								runProcessCommands(absentProcessBucket, variableSubstitutionMap);
							}
							checkAndGenerateRelations(expectedOutputObject);
						} catch (BuildException e) {
							postProcessRun(expectedOutputObject);
							throw e;
						}
						
						postProcessRun(expectedOutputObject);
						
					} else {
						log("The existing output object is up-to-date. No need to build.", Project.MSG_INFO);
					}		
				}
				
				cleanupInternalVariables(variableSubstitutionMap);
			} catch (BuildException e) {
				throw e;
			} catch (Exception e) {
				log("ERROR: " + e.toString(), Project.MSG_ERR);
				return;
			}
		}
		
		return;
	}
	
	/**
	 * Null and empty sets both count as up to date; otherwise the loop stops at the first resource
	 * that is newer than the output object. HashSet order is arbitrary, but the result does not
	 * depend on it.
	 */
	protected boolean computeUpToDateAgainstAggregateInput(Objects resolvedOutputObject, Set<Object> aggregatedInputEntries) {
		Object currentResource;
		
		if (aggregatedInputEntries == null) {
			return true;
		}
		
		boolean isUpToDate = true;
		
		for ( Iterator<Object> resourceIter = aggregatedInputEntries.iterator(); resourceIter.hasNext(); ) {
			currentResource = resourceIter.next();
			
			isUpToDate = computeUpToDateAgainstResource(resolvedOutputObject, currentResource);
			
			if (isUpToDate == false) {
				break;
			}
		}
		
		String msg = "";
		
		if (isUpToDate) {
			msg = "The existing output object is up-to-date against aggregated input.";
		} else {
			msg = "The existing output object is out-of-date against aggregated input.";
		}
		log(msg, Project.MSG_VERBOSE);
		return isUpToDate;
	}
	
	/**
	 * Members are tested before objects, so a resource that implements both interfaces is treated
	 * as a member. A resource of any other type counts as up to date and is logged with an empty
	 * name.
	 */
	protected boolean computeUpToDateAgainstResource(Objects resolvedOutputObject, Object currentResource) {
		
		boolean isUpToDate = true;
		
		String resourceName = "";		
		IISeriesHostMemberNameOnly currentMember;
		IISeriesHostObjectBrief currentObject;
		
		if (currentResource instanceof IISeriesHostMemberNameOnly) {
			currentMember = (IISeriesHostMemberNameOnly)currentResource;
			isUpToDate = checkUpToDateForMemberSource(resolvedOutputObject, currentMember.getLibrary(), currentMember.getFile(), currentMember.getName());
			resourceName = createQSYSMemberName(currentMember.getLibrary(), currentMember.getFile(), currentMember.getName());
				
		} else if (currentResource instanceof IISeriesHostObjectBrief) {
			currentObject = (IISeriesHostObjectBrief)currentResource;
			isUpToDate = checkUpToDateForObjectResource(resolvedOutputObject, currentObject.getLibrary(), currentObject.getName(), currentObject.getType());
			resourceName = createQSYSObjectName(currentObject.getLibrary(), currentObject.getName(), currentObject.getType(), currentObject.getSubType());
		}
		
		String msg = ""; 
		if (isUpToDate) {
			msg = "The existing output object is up-to-date against resource: " + resourceName;
		} else {
			msg = "The existing output object is out-of-date against resource: " + resourceName;
		}
		log(msg, Project.MSG_VERBOSE);
		
		return isUpToDate;
	}
	
	/**
	 * Example: MYLIB, PGM1, *PGM and a blank subtype give "MYLIB/PGM1 OBJTYPE(*PGM)"; with subtype
	 * RPGLE the result is "MYLIB/PGM1 OBJTYPE(*PGM:RPGLE)".
	 */
	private String createQSYSObjectName(String libName, String objName, String type, String subType) {
		StringBuffer nameBuffer = new StringBuffer(libName).append("/").append(objName).append(" OBJTYPE(").append(type);
		if (subType != null && subType.trim().length() > 0) {
			nameBuffer = nameBuffer.append(":").append(subType);
		}
		nameBuffer = nameBuffer.append(")");
		return nameBuffer.toString();
	}
	
	/**
	 * Example: MYLIB, QRPGLESRC and MBR1 give "MYLIB/QRPGLESRC(MBR1)".
	 */
	private String createQSYSMemberName(String libName, String fileName, String objName) {
		StringBuffer nameBuffer = new StringBuffer(libName).append("/").append(fileName).append("(").append(objName).append(")");
		return nameBuffer.toString();
	}
	
	/**
	 * Used for log text on substituted objects; the library value may be a list or a special
	 * value, so it is printed last, after the name, type and attribute.
	 */
	private String createSubsitutedObjectName(String libNames, String objName, String type, String subType) {
		StringBuffer nameBuffer = new StringBuffer("Name:").append(objName).append(" Type:").append(type);
		if (subType != null && subType.trim().length() > 0) {
			nameBuffer = nameBuffer.append(" Attribute:").append(subType);
		}
		nameBuffer.append(" in libraries: ").append(libNames);
		return nameBuffer.toString();
	}
	
	/**
	 * A null list counts as up to date. Once a resource is found newer, isUpToDate stays false:
	 * later inputs are still resolved, but the while condition skips checking their resources. The
	 * auto flag only changes the log text.
	 */
	protected boolean computeUpToDateAgainstDependencies(Objects resolvedOutputObject, List<IBMIInput> dependencyInputs, HashMap<String,String> variableSubstitutionMap, boolean auto) {
		
		if (dependencyInputs == null) {
			return true;
		}
		
		boolean isUpToDate = true;
		
		for (int i = 0; i < dependencyInputs.size(); i++) {
			
			IBMIInput thisInput = dependencyInputs.get(i);			
			Collection<Object> sourceResourceSet = resolveDependencyInputResources(thisInput, variableSubstitutionMap, inputResolver);
			
			Iterator<Object> iter = sourceResourceSet.iterator();
			// The null test on iter guards the loop condition only; the resolver helper returns an
			// empty list rather than null on failure.
			while (isUpToDate && iter != null && iter.hasNext()) {
				Object thisDependentResource = iter.next();
				
				isUpToDate = computeUpToDateAgainstResource(resolvedOutputObject, thisDependentResource);
				
				if (isUpToDate == false) {
					
					break;
				}
			}
		}
		
		String msg = "";
		
		if (isUpToDate) {
			msg = "The existing output object is up-to-date against " + (auto ? "(auto) " : "") + "dependencies.";
		} else {
			msg = "The existing output object is out-of-date against " + (auto ? "(auto) " : "") + "dependencies.";
		}
		
		log(msg, Project.MSG_VERBOSE);
		
		return isUpToDate;
	}
	
	/**
	 * Resolves the resources of a dependency input; returns an empty list if resolving fails.
	 */
	protected Collection<Object> resolveDependencyInputResources(IBMIInput dependencyInput, HashMap<String,String> variableSubstitutionMap, IBMIInputResolver inputResolver) {
		
		try {
			// The substitution map is passed so that dependency names can refer to the current
			// resource's internal variables.
			return inputResolver.resolve(dependencyInput, variableSubstitutionMap);
		} catch (Exception e) {
			log("Error occured when resolving " + dependencyInput.getId() + ": " + e.toString(), Project.MSG_ERR);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Checks whether the output object is up-to-date against a source member.
	 */
	protected boolean checkUpToDateForMemberSource(Objects resolvedOutputObject, String sourceMemberLibrary, String sourceMemberFile, String sourceMemberName) {
		// Configures an IUpToDate task in code: project, result property name, the output object
		// as target and the source member, then executes it and reads the verdict.
		IUpToDate upToDateTask = new IUpToDate();
		Project myProject = getProject();
				
		upToDateTask.setProject(myProject);
		
		upToDateTask.setProperty("uptodated");
		
		setupTargetForUpToDateTask(upToDateTask, resolvedOutputObject);

		setupMemberSetForUpToDateTask(upToDateTask, sourceMemberLibrary, sourceMemberFile, sourceMemberName);
		
		upToDateTask.execute();
		
		return upToDateTask.isUpdateToDate();
	}
	
	/**
	 * Checks whether the output object is up-to-date against an object resource.
	 */
	protected boolean checkUpToDateForObjectResource(Objects resolvedOutputObject, String sourceObjectLibrary, String sourceObjectName, String sourceObjectType) {
		// Same sequence as the member check, but with an object set as the source.
		IUpToDate upToDateTask = new IUpToDate();
		Project myProject = getProject();
				
		upToDateTask.setProject(myProject);
		
		upToDateTask.setProperty("uptodated");
		
		setupTargetForUpToDateTask(upToDateTask, resolvedOutputObject);

		setupObjectSetForUpToDateTask(upToDateTask, sourceObjectLibrary, sourceObjectName, sourceObjectType);
		
		upToDateTask.execute();
		
		return upToDateTask.isUpdateToDate();
	}
	
	/**
	 * The target is a single object set on the output object's library, with one include for its
	 * name and type; the attribute is not passed.
	 */
	private void setupTargetForUpToDateTask(IUpToDate upToDateTask, Objects resolvedOutputObject) {
		
		ITarget target = upToDateTask.createITarget();
		IObjectSet targetObjectSet = target.createIObjectSet();
		targetObjectSet.setProject(upToDateTask.getProject());
		targetObjectSet.setSystemref(_systemref);
	
		String libraryName = resolvedOutputObject.getLibrary();
		
		String objectName = resolvedOutputObject.getName();
		
		targetObjectSet.setLibrary(libraryName);
		
		IObjectPatternSet objectPatternSet = targetObjectSet.createIObjectPatternSet();
		objectPatternSet.setProject(upToDateTask.getProject());
		IObjectNameEntry filter1 = (IObjectNameEntry) objectPatternSet.createInclude();
		filter1.setName(objectName);
		
		filter1.setType(resolvedOutputObject.getType());
		
	}
	
	
	/**
	 * The source set names one object by library, name and type, with no attribute.
	 */
	private void setupObjectSetForUpToDateTask(IUpToDate upToDateTask, String sourceObjectLibrary, String sourceObjectName, String sourceObjectType) {
		
		ISource source = upToDateTask.createISource();
		IObjectSet sourceObject = source.createIObjectSet();
		sourceObject.setProject(upToDateTask.getProject());
		sourceObject.setSystemref(_systemref);
		sourceObject.setLibrary(sourceObjectLibrary);
		
		IObjectPatternSet sourceObjectPatternSet = sourceObject.createIObjectPatternSet();
		sourceObjectPatternSet.setProject(upToDateTask.getProject());
		IObjectNameEntry filter2 = (IObjectNameEntry) sourceObjectPatternSet.createInclude();
		filter2.setName(sourceObjectName);
		filter2.setType(sourceObjectType);
		
	}
	
	/**
	 * The source set names one member by library, source file and member name.
	 */
	private void setupMemberSetForUpToDateTask(IUpToDate upToDateTask, String sourceMemberLibrary, String sourceMemberFile, String sourceMemberName) {
		
		ISource source = upToDateTask.createISource();
		IMemberSet sourceMemberSet = source.createIMemberSet();
		sourceMemberSet.setProject(upToDateTask.getProject());
		sourceMemberSet.setSystemref(_systemref);
		sourceMemberSet.setLibrary(sourceMemberLibrary);
	
		sourceMemberSet.setFileName(sourceMemberFile);
		IMemberPatternSet mbrPatternSet = sourceMemberSet.createIMemberPatternSet();
		mbrPatternSet.setProject(upToDateTask.getProject());
		IMemberNameEntry memberFilter = (IMemberNameEntry) mbrPatternSet.createInclude();
		memberFilter.setName(sourceMemberName);
		
	}
	
	/**
	 * The literal *CURLIB counts as the current library, as does a case-insensitive match with the
	 * library name read in execute.
	 */
	private boolean isInCurLib(Objects resolvedOutputObject, String curlib) {
		String lib = resolvedOutputObject.getLibrary();
		if (lib.equalsIgnoreCase("*CURLIB")) return true;
		if (lib.equalsIgnoreCase(curlib)) return true;
		return false;
	}
	
	/**
	 * The lookup goes through createIResourceCollection, so the library may be a list or special
	 * value, with the attribute used in the filter. The first match wins once the duplicate check
	 * passes. The returned object carries library, name and type but no attribute. Errors other
	 * than BuildException are logged and return null, which callers treat as absent.
	 */
	protected Objects resolveOutputObject(Objects substitutedOutputObject){
		if (substitutedOutputObject == null) {
			return null;
		}
		
		Objects reslovedOutputObject = null;
		
		IObjectSet thisObjectSet = (IObjectSet) createIResourceCollection(new IObjectSet());					 
		thisObjectSet.setProject(this.getProject());
		
		thisObjectSet.setSystemref(_systemref);
			
		thisObjectSet.setLibrary(substitutedOutputObject.getLibrary());
		IObjectPatternSet thisObjectPatternSet = thisObjectSet.createIObjectPatternSet();
		thisObjectPatternSet.setProject(this.getProject());

		IObjectNameEntry filter1= (IObjectNameEntry) thisObjectPatternSet.createInclude();
		
		filter1.setName(substitutedOutputObject.getName());
		
		filter1.setType(substitutedOutputObject.getType());
		
		filter1.setObjectAttribute(substitutedOutputObject.getAttribute());
		
		try {
			StringBuffer libWithDupObj = new StringBuffer();
			// Rejects the lookup when the first matching library holds the same name twice; a
			// BuildException stops the whole task.
			if (!isValidMultipleOccurance(thisObjectSet)) {
				String msg = new StringBuffer("ERROR: Multiple matches found in library ").append(libWithDupObj).append(" for specified output: ").append(createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), substitutedOutputObject.getType(), substitutedOutputObject.getAttribute())).toString();
				log(msg, Project.MSG_ERR);
				throw new BuildException(msg);
			}
			
			Iterator thisObjectsIterator = thisObjectSet.iterator();			
			if (thisObjectsIterator.hasNext()) {
				Object thisObject=thisObjectsIterator.next();
				IISeriesHostObjectBrief curObject = (IISeriesHostObjectBrief) thisObject;
				
				reslovedOutputObject = new Objects();
				reslovedOutputObject.setLibrary(curObject.getLibrary());
				reslovedOutputObject.setName(curObject.getName());
				reslovedOutputObject.setType(curObject.getType());
				
			}
		} catch (BuildException e) {
			throw e;
		} catch (Exception e) {
			log("Error: error occurred when looking up output object: " + e.toString(), Project.MSG_ERR);
		}

		return reslovedOutputObject;
	}
	
	/**
	 * Records the first match's library and name, then returns false if any later match has that
	 * library (trimmed, case-insensitive) and a name already recorded. Example: MYLIB/A, OTHER/A,
	 * MYLIB/A gives false; MYLIB/A, OTHER/A gives true. An exception is logged and treated as
	 * valid.
	 */
	private boolean isValidMultipleOccurance(IObjectSet thisObjectSet) {
		try {
		// check for multiple occurance of matching objects
		HashMap<String, Set<String>> resolvedObjects = new HashMap<String, Set<String>>();  //maps libName to ObjectNames
		
		Iterator thisObjectsIterator = thisObjectSet.iterator();
		Object thisObject = null;
		IISeriesHostObjectBrief curObject = null;
		String firstMatchLibName = null;
		String libName = null;
		String objName = null;
		Set<String> nameSet = null;
		
		// An empty set leaves firstMatchLibName null, and the loop below then has nothing to
		// compare.
		if (thisObjectsIterator.hasNext()) {
			thisObject = thisObjectsIterator.next();
			curObject = (IISeriesHostObjectBrief) thisObject;
			firstMatchLibName = curObject.getLibrary().trim();			// store libName for first matching object
			objName = curObject.getName();
			nameSet = new HashSet<String>();
			nameSet.add(objName);
			resolvedObjects.put(firstMatchLibName, nameSet);
		}
			
		boolean isValid=true;
		while (thisObjectsIterator.hasNext()) {
			thisObject = thisObjectsIterator.next();
			curObject = (IISeriesHostObjectBrief) thisObject;
			libName = curObject.getLibrary();			// get libName for all other matching objects
			if (libName.trim().equalsIgnoreCase(firstMatchLibName)) {		// if other objects belong to same library found for 1st matching objects,							
				objName = curObject.getName();								// 			check if object names are same. If object names are same -> invalid multiple occurances	
				nameSet = resolvedObjects.get(firstMatchLibName);
				if (nameSet !=null  && nameSet.contains(objName)) {
					isValid = false;
					break;
				}
			}
		}
		return isValid;
		} catch (Exception e) {
			log("Error: " + e.toString(), Project.MSG_ERR);
		}
		return true;
	}
	
	/**
	 * For a member it sets &N name, &F source file, &L library and &X description; for an object
	 * it sets &N, &L and &X. Values overwrite any map entries with the same keys, including ones
	 * the caller supplied.
	 */
	protected void resolveInternalVariables(
			Object currentResource,
			HashMap<String, String> variableSubstitutionMap) {
		
		// add internal variables since they are used in compile command
		if (currentResource instanceof IISeriesHostMemberNameOnly){
			IISeriesHostMemberNameOnly currentObject = (IISeriesHostMemberNameOnly)currentResource;
			variableSubstitutionMap.put("&N", currentObject.getName());
			variableSubstitutionMap.put("&F", currentObject.getFile());
			variableSubstitutionMap.put("&L", currentObject.getLibrary());
			
			IISeriesHostObjectBrief objectBrief = (IISeriesHostObjectBrief)currentResource;
			variableSubstitutionMap.put("&X", objectBrief!=null ? objectBrief.getDescription() : "");
		} else if (currentResource instanceof IISeriesHostObjectBrief){
			IISeriesHostObjectBrief currentObject = (IISeriesHostObjectBrief)currentResource;
			variableSubstitutionMap.put("&N", currentObject.getName());
			variableSubstitutionMap.put("&L", currentObject.getLibrary());
			variableSubstitutionMap.put("&X", currentObject.getDescription());
		}
		
		return;
	}
	
	/**
	 * Removes all four internal keys, so the next resource starts without stale values; keys that
	 * are absent are skipped.
	 */
	protected void cleanupInternalVariables(HashMap<String, String> variableSubstitutionMap) {
		
		// cleanup internal variables when they are done
		if(variableSubstitutionMap.get("&N") != null ) variableSubstitutionMap.remove("&N");
    	if(variableSubstitutionMap.get("&F") != null ) variableSubstitutionMap.remove("&F");
    	if(variableSubstitutionMap.get("&L") != null ) variableSubstitutionMap.remove("&L");
    	if(variableSubstitutionMap.get("&X") != null ) variableSubstitutionMap.remove("&X");
		return;
	}
	
	/**
	 * Runs every command of every given process in list order, substituting variables just before
	 * each one. An exception from runCommand stops the remaining commands and reaches the caller.
	 */
	protected void runProcessCommands(Collection<IBMIProcess> processes, HashMap<String,String> variableSubstitutionMap) {
		
		for ( Iterator<IBMIProcess> processIter = processes.iterator(); processIter.hasNext(); ) {
			
			IBMIProcess process = processIter.next();
		
			List<ICommand> commands = process.getCommands();
			
			for (int i = 0; i < commands.size(); i++) {
				
				ICommand thisCommand = commands.get(i);
				
				String command = thisCommand.getCommandString();
				
				command = substituteVars(command, variableSubstitutionMap, this.getProject());
				
				runCommand(command);
			}
		}
		
		return;
	}	
	
	public void setResolvedVariablesMap (HashMap<String, String> variableSubstitutionMap) {
		
		// The caller's map is stored by reference, so internal variables are added to and removed
		// from that same map.
		this.variableSubstitutionMap = variableSubstitutionMap;
		
	}
	public void setCurrentIterativeResource (Object currentIterativeResource) {
		
		this.currentIterativeResource = currentIterativeResource;
		
	}
	public void setAggregatedInputs (List<IBMIInput> aggregatedInputs) {
		
		this.aggregatedInputs = aggregatedInputs;
		
	}
	
	public void setDependencyInputs (List<IBMIInput> dependencyInputs) {
		
		this.dependencyInputs = dependencyInputs;
		
	}
	
	public void setInputResolver (IBMIInputResolver inputResolver) {
		
		this.inputResolver = inputResolver;
		
	}

	public Object getCurrentIterativeResource() {
		return currentIterativeResource;
	}

	public List<IBMIInput> getAggregatedInputs() {
		return aggregatedInputs;
	}

	public List<IBMIInput> getDependencyInputs() {
		return dependencyInputs;
	}

	public IBMIInputResolver getInputResolver() {
		return inputResolver;
	}


	/* 
	 * Given a string and a map of variables, substitute each variable with its value, resolving Ant property references
	 */
	public String substituteVars(String str, HashMap<String,String> map, Project project) {
		String result = str;
		
		Set<String> keys = map.keySet();
		Iterator<String> iterator = keys.iterator();
		while(iterator != null && iterator.hasNext() )
		{
			String currentKey = iterator.next();
			String currentValue = map.get(currentKey);
  
 	        Pattern p = Pattern.compile(currentKey, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
 	        
 	        Matcher m = p.matcher(result);
 	        
 	        StringBuffer sb = new StringBuffer();
 	        
 	        boolean isAntProperty = false;
        
 	        while (m.find())
 	        {
	 	        int last = m.end();
	 	        
	 	        // A match at the very end of the string has no following character, so it is
	 	        // always replaced.
	 	        if (last < result.length())
	 	        {
	 	        	char followOnChar = result.charAt(last);
	 	        	
	 	        	if (IBMIBuildTaskUtils.isValidNameChar(followOnChar))
	 	        	{
	 	        		// continue loop if currentKeyName follows by one of VALID_CHAR
	 	        		// check for next match
	 	        		continue;
	 	        	}
	 	        }
	 	        
	 	        if (!IBMIBuildTaskUtils.isAntProperty(currentValue)) {
	 	        	// quoteReplacement keeps any $ or \ in the value literal instead of treating
	 	        	// it as a group reference.
	 	        	m.appendReplacement(sb, Matcher.quoteReplacement(currentValue));
	 	        } else {
	 	        	String antPropertyValue = project.getProperty(IBMIBuildTaskUtils.extractAntPropertyName(currentValue));
	 	        	if (antPropertyValue != null) {
	 	        	    m.appendReplacement(sb, Matcher.quoteReplacement(antPropertyValue));
	 	        	    // A resolved Ant property is replaced like a plain value, and the search
	 	        	    // goes on for further matches.
	 	        	    continue;
	 	        	} else {
	 	        		log("ERROR: Ant property not set: " + currentValue, Project.MSG_ERR);
		 	        	// An unset property makes every match of the key in the whole result
		 	        	// become empty, including matches skipped earlier, and stops this key;
		 	        	// appendTail is skipped because result is already replaced.
		 	        	result = m.replaceAll(Matcher.quoteReplacement(""));	//Replace with empty if antProperty not set
		 	        	isAntProperty = true;		 	        	
	 	        	}
					break;
	 	        }
	 	    }
 	        
 	        if (!isAntProperty) {
 	        	m.appendTail(sb);
 	        	result = sb.toString();
 	        }
		}
		
		return result;
	}
	
	/**
	 * True when there are no processes or every process has zero commands; it returns false as
	 * soon as one process has a command.
	 */
	private boolean isEmptyProcessBucket(Collection<IBMIProcess> processes) {		
		Iterator<IBMIProcess> iter = processes.iterator();
		
		if (!iter.hasNext()) {
			return true;
		}
		
		else {
			IBMIProcess process;
			while (iter.hasNext()) {
				process = iter.next();
				if (process.getCommands().size() > 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * After a build it asks the server for the objects related to a physical file and records each
	 * one in the relations table. A later checking run that finds such an object there treats it
	 * as out of date once and rebuilds it.
	 */
	private void checkAndGenerateRelations(Objects expectedOutputObject) {
		if (expectedOutputObject == null) {
			return;
		}
		
		String library = expectedOutputObject.getLibrary();
		String name = expectedOutputObject.getName();
		String type = expectedOutputObject.getType();
		String attribute = expectedOutputObject.getAttribute();
		
		List<IISeriesHostObjectBrief> list = null;
		
		// Because of the grouping, an attribute of *ALL or * qualifies for any type, while PF
		// qualifies only with type *FILE.
		if ((type.trim().equalsIgnoreCase("*FILE") && attribute.equalsIgnoreCase("PF")) || (attribute.equalsIgnoreCase("*ALL") || attribute.equalsIgnoreCase("*"))) {
			list = IAntTaskUtils.getRelationsForPF(library, name, type, this.getAS400());	
		} 
		
		if (list == null) {
			return;
		}
		
		HashMap<String, IISeriesHostObjectBrief> relationsTable = getRelationsTable();
		
		for (IISeriesHostObjectBrief o: list) {
			// Example key: library MYLIB, name LF1 and type *FILE give "MYLIBLF1*FILE", the same
			// format that runProcessesWithChecking looks up.
			String key = "" + o.getLibrary() + o.getName() + o.getType();
			relationsTable.put(key, o);
		}
	}
	
	public void setBuildSpecTargetName (String buildSpecTargetName) {
		
		this.buildSpecTargetName = buildSpecTargetName;
		
	}
	
	public String getBuildSpecTargetName () {
		
		return buildSpecTargetName;
		
	}
	
	public void setOutputObject(Objects outputObject) {
		this.specifiedOutputObject = outputObject;
	}

	public HashMap<String,String> getSubstitutionMap () {
		return this.variableSubstitutionMap;
	}
	
	public void setCleanupFlag(boolean needCleanup) {
		this.needCleanup = needCleanup;
	}

	/**
	 * Converts the returned list of library, object and member filter strings
	 * into a single input with one include.
	 */
	protected IBMIInput convertToIBMIInput(List<ISeriesAbstractFilterString> l) {
		// Each member filter copies library, file, member and member type. Each object filter
		// splits its type at the first colon, so "*FILE:PF" gives type *FILE and attribute PF, and
		// "*PGM" gives attribute "*". A library filter sets only the library. Filters of any other
		// kind are skipped.
		IBMIInput iBMIInput = new IBMIInput();
		IBMIInclude inc = iBMIInput.createInclude();
		for (ISeriesAbstractFilterString o:l) {
			if(o instanceof ISeriesMemberFilterString) {
				Members m = inc.createMembers();
				m.setLibrary(((ISeriesMemberFilterString)o).getLibrary());
				m.setFile(((ISeriesMemberFilterString)o).getFile());
				m.setName(((ISeriesMemberFilterString)o).getMember());
				m.setType(((ISeriesMemberFilterString)o).getMemberType());
				log("  Member_filter[" + o.toString() + "]", Project.MSG_VERBOSE);
			} else if (o instanceof ISeriesObjectFilterString) {
				Objects obj = inc.createObjects();
				obj.setLibrary(((ISeriesObjectFilterString)o).getLibrary());
				obj.setName(((ISeriesObjectFilterString)o).getObject());
				String objType = ((ISeriesObjectFilterString)o).getObjectType();
				int indx = objType.indexOf(":");
				obj.setType(indx < 0 ? objType : objType.substring(0,indx));
				obj.setAttribute(indx < 0 ? "*" : objType.substring(indx + 1));
				log("  Object_filter[" + o.toString() + "]", Project.MSG_VERBOSE);
			} else if (o instanceof ISeriesLibraryFilterString) {
				Objects lib = inc.createObjects();
				lib.setLibrary(((ISeriesLibraryFilterString)o).getLibrary());
				log("  Library_filter[" + o.toString() + "]", Project.MSG_VERBOSE);
			} 
		}
		return(iBMIInput);
	}

}
