/*
 * Runs the command sets (processes) of one build step on an IBM i server and reports what was
 * built through Ant build events. execute clears per-run state, reads the server sign-on time as
 * the reference stamp, and sorts the processes into an absent bucket and an out-of-date bucket. It
 * then loads global/target variables and task-level variables into one substitution map and either
 * runs every process unconditionally or first looks up the output object and checks whether it is
 * stale. The caller sets inputs, the input resolver, the output object, the variables and
 * optionally a current resource before each execute; a non-null current resource switches to
 * single-input mode. After commands run, the output object is queried, tagged and reported, and
 * for physical files the related objects are written into the relations table from
 * getRelationsTable, which later checks read.
 */
package com.ibm.iant.taskdefs.build;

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
import com.ibm.iant.types.Objects;
import com.ibm.iant.types.build.IBMIInput;
import com.ibm.iant.types.build.IBMIProcess;
import com.ibm.iant.types.build.IBMIVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Keeps state across executes on the same instance: the processes list and the sign-on stamp
 * survive, while cleanUp empties the two buckets and the substitution map at the start of each
 * run.
 */
public class IBMIGenericBuildTask2 extends AbstractIBMiCommandTask {

	public static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	/**
	 * True by default, which makes execute decide what to run from the output object's existence
	 * and freshness; false runs every process and skips the lookup.
	 */
	private boolean checkObject= true;

	/**
	 * Every nested process in the order createProcess was called; runProcessCommands keeps this
	 * order.
	 */
	private final ArrayList<IBMIProcess> processes= new ArrayList<IBMIProcess>();
	/**
	 * Rebuilt by categorizeProcesses on each execute; it may also hold the out-of-date process as
	 * a fallback, so one process can sit in both buckets.
	 */
	private final ArrayList<IBMIProcess> absentProcessBucket= new ArrayList<IBMIProcess>();
	private final ArrayList<IBMIProcess> outofDateProcessBucket= new ArrayList<IBMIProcess>();

	/**
	 * When set, the run uses single-input mode for this member or object and defines &N, &L (and
	 * &F for members) while it runs.
	 */
	private Object currentIterativeResource=null;	//if not null, then process this resource
	
	/**
	 * Resolved through inputResolver into one set on every checking run, and in aggregated mode
	 * only when aggregated inputs exist; a non-null list needs inputResolver to be set as well.
	 */
	private List<IBMIInput> aggregatedInputs=null;
	/**
	 * Resolved per check with the current substitution map, so dependency patterns can refer to
	 * variables such as &N.
	 */
	private List<IBMIInput> dependencyInputs=null;
    private IBMIInputResolver inputResolver=null;
    
    /**
     * Sent with every build event so listeners can tell which build target produced it.
     */
    private String buildSpecTargetName= ""; //$NON-NLS-1$
	/**
	 * The output object as configured, possibly with variables in its library and name; null means
	 * no output object, so no events are fired and checking mode stops with an error.
	 */
	private Objects specifiedOutputObject=null;

	/**
	 * Consumed by resolveTaskLevelVariables; an iterator can be walked only once, so a second
	 * execute adds no task-level variables unless setTaskLocalVariables is called again.
	 */
	private Iterator<IBMIVariable> taskVariablesIterator=null;
    /**
     * Replaced by setGlobalAndTargetVariables and copied into variableSubstitutionMap at the start
     * of each execute; single-input variables never change it.
     */
    private HashMap<String, String> gtVariableSubstitutionMap= new HashMap<String, String>();	//g-t-level variables --loop does not affect, from the task element, set before execution
	/**
	 * Keys are upper-cased variable names including the leading &; global/target entries are
	 * loaded first, then task-level ones, then &N, &F and &L for each resource, which are removed
	 * again afterwards.
	 */
	private final HashMap<String, String> variableSubstitutionMap= new HashMap<String, String>();	//all variables, includes g-t and i-level variables, during the execution of the task, clear/recalculate inside the execution

	/**
	 * Replaced in execute by the current library name reported by the server; expected output
	 * objects are placed in this library.
	 */
	private String expectedOutputObjectBuildLibrary;	//the lib on the server, it can be *LIBL, *CURLIB, *USRLIBL or a specific lib, should be used to build
	/**
	 * Server sign-on time, queried once per instance; an output object counts as newly built when
	 * isNewlyBuild compares it against this stamp.
	 */
	private Date baseDateStamp=null;
	private boolean needCleanup=true;

    /**
     * Constructor
     */
    public IBMIGenericBuildTask2()
    {
        super();
        // Placeholder until execute reads the real current library from the server.
        expectedOutputObjectBuildLibrary= "*CURLIB"; //$NON-NLS-1$
    	log("[IBMIGenericBuildTask] constructor", Project.MSG_VERBOSE); //$NON-NLS-1$
    }

    /**
     * Ant attribute setter for checkobject; see checkObject.
     */
    public void setCheckobject(boolean checkObject)
    {
    	this.checkObject= checkObject;
    }

    /**
     * Ant factory for a nested process element; the new process is added to processes before its
     * attributes and commands are filled in, so the list reflects document order.
     */
    public IBMIProcess createProcess()
	{
    	IBMIProcess process= new IBMIProcess();
    	processes.add(process);
    	return process;
	}

	/**
	 * The main entry point
	 */
	@Override
	public void execute() throws BuildException
	{
		log("[IBMIGenericBuildTask] execute()", Project.MSG_VERBOSE); //$NON-NLS-1$
		// Must come before categorizeProcesses, which only appends to the buckets; without it a
		// second execute would run each process twice.
		cleanUp();
		// Read before any command runs so that objects created during this run are newer than the
		// stamp.
		queryBaseTimeStamp();
		expectedOutputObjectBuildLibrary= IAntTaskUtils.getCurrentLibName(getAS400());
		categorizeProcesses();
		
		//resolve g-t-level variables
		variableSubstitutionMap.putAll(gtVariableSubstitutionMap);
		resolveTaskLevelVariables(variableSubstitutionMap);
		if (!checkObject)
		{
			//only * command set specified, run anyway
			log("A general command set is specified. Run command set without object checking", Project.MSG_VERBOSE); //$NON-NLS-1$
			runProcessesWithoutChecking(processes, expectedOutputObjectBuildLibrary, inputResolver);
		}
		else
		{
			//conditional command set specified
			log("A conditional command set is specified. Run command set with object checking", Project.MSG_VERBOSE); //$NON-NLS-1$
			runProcessesWithChecking(expectedOutputObjectBuildLibrary);
		}
	}
	
	//query the time stamp on the ibm i server
	private void queryBaseTimeStamp() 
	{
		// Only the first execute queries the server; if that query fails the stamp stays null and
		// the next execute tries again.
		if (baseDateStamp == null)
		{
			try
			{
				baseDateStamp= getAS400().getSignonDate().getTime();
			}
			catch (Exception e)
			{
				// The failure is only logged; the build goes on with a null stamp passed to the
				// freshness checks.
				log("Error: Failed to get base IBM i time stamp for server [" + getAS400().getSystemName() + "]", Project.MSG_ERR); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}		
	}

	//resets all the fields to be used in the task run
	protected void cleanUp()
	{
		if (absentProcessBucket != null)
		{
			absentProcessBucket.clear();
		}
		if (outofDateProcessBucket != null)
		{
			outofDateProcessBucket.clear();
		}
		if (variableSubstitutionMap != null)
		{
			variableSubstitutionMap.clear();
		}
	}

	/**
	 * Sorts processes by state: *OUTOFDATE ones go to the out-of-date bucket, non-inheriting
	 * *ABSENT ones go to the absent bucket, and any other state is ignored. The comparison is
	 * case-sensitive. Example: [A *OUTOFDATE, B *ABSENT] gives out-of-date [A], absent [B]; [A
	 * *OUTOFDATE] alone gives out-of-date [A], absent [A]; [A *OUTOFDATE, B *ABSENT inherits]
	 * gives absent [A] and B is never run.
	 */
	protected void categorizeProcesses() 
	{
		IBMIProcess outofdateProcess=null;
		boolean hasAbsentProcess=false;
		boolean hasInheritsAbsentProcess=false;
		Iterator<IBMIProcess> processesIter= processes.iterator();
		while (processesIter!=null && processesIter.hasNext())
		{
			IBMIProcess process= processesIter.next();
			if (process.getState().equals("*OUTOFDATE")) //$NON-NLS-1$
			{
				outofDateProcessBucket.add(process);
				// Overwritten on each match, so when several out-of-date processes exist only the
				// last one becomes the fallback for the absent bucket.
				outofdateProcess= process;
			}
			else if (process.getState().equals("*ABSENT")) //$NON-NLS-1$
			{
				hasAbsentProcess=true;
				if (process.isInherits() == false)
				{
					absentProcessBucket.add(process);
				}
				else
				{
					hasInheritsAbsentProcess=true;
				}
			}
		}

		// True when there is no *ABSENT process at all or when at least one of them inherits; in
		// either case the out-of-date commands serve for a missing object.
		if (hasAbsentProcess==false || hasInheritsAbsentProcess==true)
		{
			if (outofdateProcess!=null)
			{
				//rule 1: no command set specified for non-existent output object and has command set specified for out-of-date object
				//rule 2: has command set specified for both non-existent object and out-of-date object, but the non-existent object inherits out-of-date object
				//then, put the outofdate process to absent process bucket
				absentProcessBucket.add(outofdateProcess);
				
				if (hasAbsentProcess==false)
				{
					log("No command set specified if output object does not exist. By default, the command set specified for out-of-date object will be used.", Project.MSG_VERBOSE); //$NON-NLS-1$
				}
				if (hasInheritsAbsentProcess==true)
				{
					log("The command set for non-exist output object inherits the command set for out-of-date object. The command set specified for out-of-date object will be used.", Project.MSG_VERBOSE); //$NON-NLS-1$
				}
			}
			else if(checkObject==true)
			{
				log("ERROR: Invalid command set specified. Command set for non-exist output object specified but no command set specified for out-of-date object.", Project.MSG_ERR);	 //$NON-NLS-1$
			}
		}
	}
	
	//no object level control
	protected void runProcessesWithoutChecking(Collection<IBMIProcess> processes, String expectedOutputObjectBuildLibrary, IBMIInputResolver resolver)
	{
		// True when there are no processes or none of them has a command; in that case nothing is
		// reported either.
		if (isEmptyProcessBucket(processes))
		{
			String warningMsg= "Warning: command set does not contain any command."; //$NON-NLS-1$
			log(warningMsg, Project.MSG_WARN);
			return;
		}
		
		if (getCurrentIterativeResource()==null)
		{
			//aggregated input mode
			Collection<Object> inputs= new ArrayList<Object>();
			Set<Object> aggregatedInputResources= getAggregatedResources();
			if (aggregatedInputResources!=null && !aggregatedInputResources.isEmpty())
			{
				inputs.addAll(aggregatedInputResources);
			}
			// Null when no output object is configured or a variable is unresolved; then the
			// event, relation and status steps all return early, but the commands still run.
			Objects substitutedOutputObject= computeSubstitutedOutputObject(specifiedOutputObject, variableSubstitutionMap);

			if (substitutedOutputObject!=null)
			{
				log(new StringBuilder()
				.append("\nThe specified output object after variable substitution: ") //$NON-NLS-1$
				.append(createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), 
						substitutedOutputObject.getType(), substitutedOutputObject.getAttribute())).toString(), Project.MSG_INFO);
			}

			// Same name, type and attribute, with the library replaced by the build library,
			// because the commands create the object there and not in the configured library.
			Objects expectedOutputObject= computeExpectedOutputObject(substitutedOutputObject, expectedOutputObjectBuildLibrary);
			fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD"); //$NON-NLS-1$

			runProcessCommands(processes, variableSubstitutionMap);
			checkAndGenerateRelations(expectedOutputObject);
			postProcessRun(expectedOutputObject);
		}
		else
		{
			//resource-specific mode
			Object currentResource;
			try
			{
				currentResource= getCurrentIterativeResource();
				// Must happen before the output object is substituted so that a name such as &N
				// becomes this resource's name.
				resolveInternalVariables(currentResource, variableSubstitutionMap);	//variables in single-input mode: &N, &F, &L
				
				Objects substitutedOutputObject= computeSubstitutedOutputObject(specifiedOutputObject, variableSubstitutionMap);
				
				if (substitutedOutputObject!=null)
				{
					log(new StringBuilder()
					.append("\nThe specified output object after variable substitution: ") //$NON-NLS-1$
					.append(createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), 
							substitutedOutputObject.getType(), substitutedOutputObject.getAttribute())).toString(), Project.MSG_INFO);
				}
				
				Collection<Object> inputs= new ArrayList<Object>();
				inputs.add(currentResource);
				
				Objects expectedOutputObject= computeExpectedOutputObject(substitutedOutputObject, expectedOutputObjectBuildLibrary);
				fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD"); //$NON-NLS-1$

				runProcessCommands(processes, variableSubstitutionMap);
				checkAndGenerateRelations(expectedOutputObject);
				postProcessRun(expectedOutputObject);
				
				// Removes the per-resource variables so the next resource does not see stale
				// values; if a step above throws, the next execute's cleanUp still clears them.
				cleanupInternalVariables(variableSubstitutionMap);
			}
			catch (BuildException e) 
			{
				throw e;
			}
			catch (Exception e) 
			{
				String errMsg= "ERROR:" + e.toString(); //$NON-NLS-1$
				log(errMsg, Project.MSG_ERR);
				return;
			}

		}
	}
	
	/**
	 * Merges the resources of all aggregated inputs into one set, so a resource matched by two
	 * inputs appears once under its equals/hashCode. Returns an empty set, never null, and the
	 * iteration order is not fixed.
	 */
	private Set<Object> getAggregatedResources()		
	{
		Set<Object> aggregatedInputResources= new HashSet<Object>();
		if (getAggregatedInputs()!=null)
		{
			Iterator<IBMIInput> iter= getAggregatedInputs().iterator();
			while (iter!=null && iter.hasNext())
			{
				IBMIInput input= iter.next();
				aggregatedInputResources.addAll(inputResolver.getResolvedResource(input));
			}
			return aggregatedInputResources;
		}
		return aggregatedInputResources;
	}
	
	/**
	 * Resolves the configured output object against the map. A library or name that isVariable
	 * accepts is looked up upper-cased; e.g. name &n with {&N=PGM1} becomes PGM1. The result is
	 * rejected (error logged, null returned) when a variable has no entry, when the value is still
	 * an unexpanded Ant property, or when the name is blank. Type and attribute are only trimmed,
	 * not substituted, and the deployable flag is copied.
	 */
	protected Objects computeSubstitutedOutputObject(Objects specifiedOutputObject, HashMap<String, String> variableSubstitutionMap) 
	{
		if (specifiedOutputObject==null)
		{
			return null;
		}
		
		Objects outputObjectWithSubstitution= new Objects();
		String libraryNames= specifiedOutputObject.getLibrary().trim();
		if (libraryNames==null)	//just to be safe
		{
			libraryNames= ""; //$NON-NLS-1$
		}
		if (IBMIBuildTaskUtils.isVariable(libraryNames))	//resolve the variable
		{
			Object libraryNameObject=  variableSubstitutionMap.get(libraryNames.toUpperCase());
			if (libraryNameObject==null)
			{
				String msg="ERROR: Variable for the output object library: " + libraryNames + " is not resolved."; //$NON-NLS-1$ //$NON-NLS-2$
				log(msg, Project.MSG_ERR);
				return null;
			}
			else
			{
				libraryNames= (String)libraryNameObject;
			}
		}
	    // Checked after substitution, so a variable whose value is an unexpanded Ant property is
	    // rejected as well.
	    if (IBMIBuildTaskUtils.isAntProperty(libraryNames))	//ant property is not substituted
	    {
	    	String msg= "ERROR: Ant property not set: " + libraryNames; //$NON-NLS-1$
	    	log(msg, Project.MSG_ERR);
	    	return null;
	    }
		
	    String objectNames= specifiedOutputObject.getName().trim();
		if (objectNames==null)	//just to be safe
		{
			objectNames= ""; //$NON-NLS-1$
		}
		if (IBMIBuildTaskUtils.isVariable(objectNames))	//resolve the variable
		{
			Object objectNameObject=  variableSubstitutionMap.get(objectNames.toUpperCase());
			if (objectNameObject==null)
			{
				String msg="ERROR: Variable for the output object name: " + objectNames + " is not resolved."; //$NON-NLS-1$ //$NON-NLS-2$
				log(msg, Project.MSG_ERR);
				return null;
			}
			else
			{
				objectNames= (String)objectNameObject;
			}
		}
	    if (IBMIBuildTaskUtils.isAntProperty(objectNames))	//ant property is not substituted
	    {
	    	String msg= "ERROR: Ant property not set: " + objectNames; //$NON-NLS-1$
	    	log(msg, Project.MSG_ERR);
	    	return null;
	    }
	    
	    if (objectNames.trim().length()==0)
	    {
	    	String msg= "ERROR: The output object name is empty."; //$NON-NLS-1$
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
	 * Copies name, type, attribute and deployable and puts in the intended library.
	 * resolveOutputObject sets only library, name and type, so for an existing object the
	 * attribute and deployable come from a newly constructed Objects.
	 */
	protected Objects computeExpectedOutputObject(Objects substitutedOutputObject, String intendedOutputObjectLibrary) 
	{
		if (substitutedOutputObject==null)
		{
			return null;
		}	
		else
		{
			Objects expected= new Objects();
		    expected.setLibrary(intendedOutputObjectLibrary);
		    expected.setName(substitutedOutputObject.getName());
		    expected.setType(substitutedOutputObject.getType());
		    expected.setAttribute(substitutedOutputObject.getAttribute());
		    expected.setDeployable(substitutedOutputObject.isDeployable());
		    return expected;
		}
	}

	/**
	 * A null object means nothing can be reported, so no event is fired; buildDecision is passed
	 * through unchanged.
	 */
	protected void fireOutputEvent(Objects reportedObject, Collection<Object> inputs, String buildDecision) 
	{
		if (reportedObject==null)
		{
			return;
		}
		
		IAntTaskUtils.fireOutputResolveBuildEvent(
				getProject(), 
				getBuildSpecTargetName(), 
				reportedObject.getLibrary(), 
				reportedObject.getName(), 
				reportedObject.getType(), 
				reportedObject.getAttribute(),
				inputs, buildDecision);
	}

	/**
	 * Looks up the expected object on the server after the commands ran. Exactly one match:
	 * BUILD_SUCCESS if it is newer than the sign-on stamp, BUILD_FAILED otherwise. Several
	 * matches: BUILD_OUTPUT_NOT_FOUND, reported under the server's current library. No match or a
	 * null list: BUILD_FAILED for the expected object. Whenever at least one match exists, the
	 * first one is passed to tagOneIfNew before the status is decided.
	 */
	protected void postProcessRun(Objects reportedObject)
	{
		if (reportedObject==null)
		{
			return;
		}
		
		List<IISeriesHostObjectBasic> objects=  queryObjects(reportedObject);
		if (objects!=null && objects.size()>0)
		{
			IBMITagTask.tagOneIfNew(objects.get(0), this, getAS400());
			if (objects.size()==1)
			{
				IISeriesHostObjectBasic object= objects.get(0);
				if (object!=null)
				{
					if (IAntTaskUtils.isNewlyBuild(object, baseDateStamp))
					{
						// The found object's subtype is reported as the attribute, so the event
						// carries the server's value rather than the configured one.
						IAntTaskUtils.fireOutputBuildStatusEvent(getProject(), getBuildSpecTargetName(), object.getLibrary(), object.getName(), object.getType(), object.getSubType(), "BUILD_SUCCESS"); //$NON-NLS-1$
					}
					else
					{
						IAntTaskUtils.fireOutputBuildStatusEvent(getProject(), getBuildSpecTargetName(), object.getLibrary(), object.getName(), object.getType(), object.getSubType(), "BUILD_FAILED"); //$NON-NLS-1$
					}
				}
			}	
			else
			{
				String intendedOutputObjectLibrary= IAntTaskUtils.getCurrentLibName(getAS400());
				IAntTaskUtils.fireOutputBuildStatusEvent(getProject(), getBuildSpecTargetName(), intendedOutputObjectLibrary, reportedObject.getName(), reportedObject.getType(), reportedObject.getAttribute(), "BUILD_OUTPUT_NOT_FOUND"); //$NON-NLS-1$
			}
		}
		else
		{
			IAntTaskUtils.fireOutputBuildStatusEvent(getProject(), getBuildSpecTargetName(), reportedObject.getLibrary(), reportedObject.getName(), reportedObject.getType(), reportedObject.getAttribute(), "BUILD_FAILED"); //$NON-NLS-1$
		}
	}

	//filter 
	private List<IISeriesHostObjectBasic> queryObjects(Objects expectedObject)
	{
		// Builds a filter such as MYLIB/PGM1 OBJTYPE(*PGM:CLLE); the colon is always added, so an
		// empty attribute gives OBJTYPE(*PGM:).
		String filterString= new StringBuffer(expectedObject.getLibrary()).append("/").append(expectedObject.getName()).append(" OBJTYPE(").append(expectedObject.getType()).append(":").append(expectedObject.getAttribute()).append(")").toString();		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return IAntTaskUtils.getObjectListForFilterString(filterString, getAS400());
    }
	
	//checking object level control
	protected void runProcessesWithChecking(String expectedOutputObjectBuildLibrary)
	{
		if (isEmptyProcessBucket(processes))
		{
			String warningMsg= "Warning: command set does not contain any command."; //$NON-NLS-1$
			log(warningMsg, Project.MSG_WARN);
			return;
		}
		
		// The lookup needs an output object, so without one the checking run stops here.
		if (specifiedOutputObject==null)
		{
			String msg= "ERROR: Command set needs to check output object state but the output object is not specified in the builder."; //$NON-NLS-1$
			log(msg, Project.MSG_ERR);
			return;
		}
			
		// Resolved once before the mode split and used by both modes in the freshness check.
		Set<Object> aggregatedInputResources= getAggregatedResources();
		
		if (getCurrentIterativeResource()==null)
		{
			//input mode (aggregated)
			Collection<Object> inputs= new ArrayList<Object>();
			if (aggregatedInputResources!=null && !aggregatedInputResources.isEmpty())
			{
				inputs.addAll(aggregatedInputResources);	
			}

			Objects substitutedOutputObject= computeSubstitutedOutputObject(specifiedOutputObject, variableSubstitutionMap);
			
			if (substitutedOutputObject!=null)
			{
				log(new StringBuilder()
				.append("\nThe specified output object after variable substitution: ") //$NON-NLS-1$
				.append(createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), 
				substitutedOutputObject.getType(), substitutedOutputObject.getAttribute())).toString(), Project.MSG_INFO);
			}

			// Null when nothing matches or the lookup failed; a BuildException for duplicate
			// matches is not caught in this mode and ends the task.
			Objects resolvedOutputObject= resolveOutputObject(substitutedOutputObject);
			if (resolvedOutputObject==null)
			{
				log("No existing output object found in the system."); //$NON-NLS-1$

				Objects expectedOutputObject= computeExpectedOutputObject(substitutedOutputObject, expectedOutputObjectBuildLibrary);
				fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");	//need build (no object in lib) //$NON-NLS-1$
				
				runProcessCommands(absentProcessBucket, variableSubstitutionMap);		//run *ABSENT commands regardless of library, *PF
				checkAndGenerateRelations(expectedOutputObject);
				postProcessRun(expectedOutputObject);
			}
			else	//found existing output object
			{
				log(new StringBuilder()
				.append("Found the existing output object in the system: ") //$NON-NLS-1$
				.append(createQSYSObjectName(resolvedOutputObject.getLibrary(), resolvedOutputObject.getName(), resolvedOutputObject.getType(), resolvedOutputObject.getAttribute())).toString(), Project.MSG_INFO);

				Object resultSearchInRelationTable=null;
				boolean isUpToDate=true;
				// Entries are added by checkAndGenerateRelations after a physical file is built,
				// so objects related to it are forced to rebuild later in the same Ant run.
				HashMap<String, IISeriesHostObjectBrief> relationsTable= getRelationsTable();	//from <dependencies> in configured element (or predefined), this table could be empty
				if (relationsTable != null)
				{
					// Key is library, name and type joined without separators, e.g. DEVLIB +
					// CUSTLF + *FILE gives DEVLIBCUSTLF*FILE; it must match the key built in
					// checkAndGenerateRelations.
					String key= new StringBuilder(String.valueOf(resolvedOutputObject.getLibrary())).append(resolvedOutputObject.getName()).append(resolvedOutputObject.getType()).toString();
					resultSearchInRelationTable= relationsTable.get(key);
					//if has one or more dependent
					if (resultSearchInRelationTable != null)
					{
						isUpToDate= false;
						//if has only one dependent
						//need to remove the item so that later, the processor could remove this item for relationsTable
						//while still put relations based on the dependent (chained)
						relationsTable.remove(key);	//this is ok even when relationsTable does not have the key
					}
				}
				
				// Each later check runs only while the object is still fresh, so the first stale
				// result skips the remaining server queries.
				if (isUpToDate==true)	
				{
					isUpToDate= computeUpToDateAgainstAggregateInput(resolvedOutputObject, aggregatedInputResources);
				}
				
				if (isUpToDate==true)
				{
					isUpToDate= computeUpToDateAgainstDependencies(resolvedOutputObject, dependencyInputs, variableSubstitutionMap);		
				}
				
				if (isUpToDate==false)
				{
					log("The existing output object is out-of-date. Need to build.", Project.MSG_INFO); //$NON-NLS-1$
					Objects expectedOutputObject= computeExpectedOutputObject(resolvedOutputObject, expectedOutputObjectBuildLibrary);
					fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");	//need build (aggregatedInput) //$NON-NLS-1$
					// Example: build library DEVLIB, object found in DEVLIB, out-of-date commands
					// run; found in PRODLIB, absent commands run so that the object is produced in
					// DEVLIB.
					if (isInCurLib(resolvedOutputObject, expectedOutputObjectBuildLibrary))
					{
						runProcessCommands(outofDateProcessBucket, variableSubstitutionMap);
					}
					else
					{
						runProcessCommands(absentProcessBucket, variableSubstitutionMap);	//copy or restore it to the expected build lib, when changeState="*ABSENT"
					}
					checkAndGenerateRelations(expectedOutputObject);
					postProcessRun(expectedOutputObject);
				}
				else
				{
					log("The existing output object is up-to-date. No need to build.", Project.MSG_INFO); //$NON-NLS-1$
				}
			}
		}
		else
		{
			//single input mode
			Object currentResource;
			// Single-input mode follows the aggregated branch, but also compares the object with
			// the current resource and reports only that resource as input.
			try 
			{
				currentResource= getCurrentIterativeResource();
				resolveInternalVariables(currentResource, variableSubstitutionMap);	 //set variables, variables in single-input mode: &N, &F, &L
				
				Objects substitutedOutputObject= computeSubstitutedOutputObject(specifiedOutputObject, variableSubstitutionMap);
				
				if (substitutedOutputObject!=null)
				{
					log(new StringBuilder()
					.append("\nThe specified output object after variable substitution: ") //$NON-NLS-1$
					.append(createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), 
					substitutedOutputObject.getType(), substitutedOutputObject.getAttribute())).toString(), Project.MSG_INFO);
				}
				Objects resolvedOutputObject= resolveOutputObject(substitutedOutputObject);
				
				if (resolvedOutputObject==null)
				{
					log("No existing output object found in the system. Need to build", Project.MSG_INFO); //$NON-NLS-1$
					Collection<Object> inputs= new ArrayList<Object>();
					inputs.add(currentResource);
					
					Objects expectedOutputObject= computeExpectedOutputObject(substitutedOutputObject, expectedOutputObjectBuildLibrary);
					fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");	//need build (no object in lib) //$NON-NLS-1$

					runProcessCommands(absentProcessBucket, variableSubstitutionMap);	//run *ABSENT commands regardless of library, *PF
					checkAndGenerateRelations(expectedOutputObject);
					postProcessRun(expectedOutputObject);
				}
				else	//found existing output object
				{
					log(new StringBuilder()
					.append("Found the existing output object in the system: ") //$NON-NLS-1$
					.append(createQSYSObjectName(resolvedOutputObject.getLibrary(), resolvedOutputObject.getName(), resolvedOutputObject.getType(), resolvedOutputObject.getAttribute())).toString(), Project.MSG_INFO);

					boolean isUpToDate=true;
					Object resultSearchInRelationTable= null;
					HashMap<String, IISeriesHostObjectBrief> relationsTable= getRelationsTable();	//from <dependencies> in configured element (or predefined), this table could be empty
					if (relationsTable != null)
					{
						String key= new StringBuilder(String.valueOf(resolvedOutputObject.getLibrary())).append(resolvedOutputObject.getName()).append(resolvedOutputObject.getType()).toString();
						resultSearchInRelationTable= relationsTable.get(key);
						if (resultSearchInRelationTable != null)
						{
							isUpToDate= false;
							relationsTable.remove(key);
						}
					}
					
					if (isUpToDate==true)
					{
						isUpToDate= computeUpToDateAgainstAggregateInput(resolvedOutputObject, aggregatedInputResources);
					}
					
					if (isUpToDate==true)
					{
						// Checks the current resource before the dependencies; the dependencies
						// are resolved with &N, &F and &L already defined for this resource.
						isUpToDate= computeUpToDateAgainstResource(resolvedOutputObject, currentResource);		
						if (isUpToDate==true)
						{	
							isUpToDate= computeUpToDateAgainstDependencies(resolvedOutputObject, dependencyInputs, variableSubstitutionMap);		
						}
					}
					
					if (isUpToDate==false)
					{
						log("The existing output object is out-of-date. Need to build.", Project.MSG_INFO); //$NON-NLS-1$
						Collection<Object> inputs= new ArrayList<Object>();
						inputs.add(currentResource);
						
						Objects expectedOutputObject= computeExpectedOutputObject(resolvedOutputObject, expectedOutputObjectBuildLibrary);
						fireOutputEvent(expectedOutputObject, inputs, "NEED_BUILD");	//need build //$NON-NLS-1$
						if (isInCurLib(resolvedOutputObject, expectedOutputObjectBuildLibrary))
						{
							runProcessCommands(outofDateProcessBucket, variableSubstitutionMap);
						}
						else
						{
							runProcessCommands(absentProcessBucket, variableSubstitutionMap);	//copy or restore it to the expected build lib, when changeState="*ABSENT"
						}
						checkAndGenerateRelations(expectedOutputObject);
						postProcessRun(expectedOutputObject);
					}
					else
					{
						log("The existing output object is up-to-date. No need to build.", Project.MSG_INFO); //$NON-NLS-1$
					}
				}	
				
				// Per-resource variables are removed after either outcome, including the
				// up-to-date case where nothing ran.
				cleanupInternalVariables(variableSubstitutionMap);
			}
			catch (BuildException e) 
			{
				throw e;
			}
			catch (Exception e) 
			{
				String errMsg= "ERROR: " + e.toString(); //$NON-NLS-1$
				log(errMsg, Project.MSG_ERR);
				return;
			}
		}
	}

	//up-to-date check for aggregated input set
	//one out-of-date, out
	//all up-to-date, then up-to-date
	protected boolean computeUpToDateAgainstAggregateInput(Objects resolvedOutputObject, Set<Object> aggregatedInputEntries) 
	{
		if (aggregatedInputEntries == null)
		{
			return true;	//no aggregated input defined, skip this check
		}
		
		boolean isUpToDate=true;
		Iterator<Object> resourceIter= aggregatedInputEntries.iterator();
		Object currentResource;

		while (resourceIter!=null && resourceIter.hasNext())
		{
			currentResource= resourceIter.next();
			isUpToDate= computeUpToDateAgainstResource(resolvedOutputObject, currentResource);
			if (isUpToDate==false)
			{
				break;
			}
		}
		
		String msg= isUpToDate==true ? "The existing output object is up-to-date against aggregated input.":"The existing output object is out-of-date against aggregated input."; //$NON-NLS-1$ //$NON-NLS-2$
		log(msg, Project.MSG_VERBOSE);

		return isUpToDate;
	}


	//up-to-date check for single input resource
	protected boolean computeUpToDateAgainstResource(Objects resolvedOutputObject, Object currentResource) 
	{
		boolean isUpToDate=true;
		
		String resourceName=""; //$NON-NLS-1$
		if (currentResource instanceof IISeriesHostMemberNameOnly)
		{
			IISeriesHostMemberNameOnly currentMember= (IISeriesHostMemberNameOnly)currentResource;
			isUpToDate= checkUpToDateForMemberSource(resolvedOutputObject, currentMember.getLibrary(), currentMember.getFile(), currentMember.getName());
			resourceName= createQSYSMemberName(currentMember.getLibrary(), currentMember.getFile(), currentMember.getName());
		}
		else if (currentResource instanceof IISeriesHostObjectBrief)
		{
			IISeriesHostObjectBrief currentObject= (IISeriesHostObjectBrief)currentResource;
			isUpToDate= checkUpToDateForObjectResource(resolvedOutputObject, currentObject.getLibrary(), currentObject.getName(), currentObject.getType());
			resourceName= createQSYSObjectName(currentObject.getLibrary(), currentObject.getName(), currentObject.getType(), currentObject.getSubType());		
		}
		
		String msg= isUpToDate==true ?  new StringBuilder().append("The existing output object is up-to-date against resource: ").append(resourceName).toString() : new StringBuilder().append("The existing output object is out-of-date against resource: ").append(resourceName).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		log(msg, Project.MSG_VERBOSE);
		return isUpToDate;
	}

	/**
	 * Example: (MYLIB, PGM1, *PGM, CLLE) gives MYLIB/PGM1 OBJTYPE(*PGM:CLLE); a null or blank
	 * subtype gives MYLIB/PGM1 OBJTYPE(*PGM).
	 */
	private String createQSYSObjectName(String libName, String objName, String type, String subType)
	{
		StringBuffer nameBuffer=  new StringBuffer(libName).append("/").append(objName).append(" OBJTYPE(").append(type);		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (subType!=null && subType.trim().length()>0)
		{
			nameBuffer= nameBuffer.append(":").append(subType); //$NON-NLS-1$
		}
		nameBuffer= nameBuffer.append(")");	 //$NON-NLS-1$
		return nameBuffer.toString();
	}

	/**
	 * Example: (MYLIB, QRPGLESRC, PGM1) gives MYLIB/QRPGLESRC(PGM1).
	 */
	private String createQSYSMemberName(String libName, String fileName, String objName)
	{
		StringBuffer nameBuffer=  new StringBuffer(libName).append("/").append(fileName).append("(").append(objName).append(")");	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return nameBuffer.toString();
	}

	/**
	 * Example: (MYLIB, PGM1, *PGM, CLLE) gives Name:PGM1 Type:*PGM Attribute:CLLE in libraries:
	 * MYLIB; used only in log and error text.
	 */
	private String createSubsitutedObjectName(String libName, String objName, String type, String subType)
	{
		StringBuffer nameBuffer= new StringBuffer("Name:").append(objName).append(" Type:").append(type);		 //$NON-NLS-1$ //$NON-NLS-2$
		if (subType!=null && subType.trim().length()>0)
		{
			nameBuffer= nameBuffer.append(" Attribute:").append(subType); //$NON-NLS-1$
		}
		nameBuffer.append(" in libraries: ").append(libName); //$NON-NLS-1$
		return nameBuffer.toString();
	}

	
	//up-to-date checks for one fileset inside the set
	//first, if one out-of-date, then out
	//second, if all up-to-date, then up
	protected boolean computeUpToDateAgainstDependencies(Objects resolvedOutputObject, List<IBMIInput> dependencyInputs, HashMap<String, String> variableSubstitutionMap) 
	{
		if (dependencyInputs == null)
		{
			return true;
		}
		
		boolean isUpToDate=true;

		for (int i=0; i<dependencyInputs.size(); i++)
		{
			IBMIInput thisInput= dependencyInputs.get(i);
			Collection<Object> sourceResourceSet= resolveDependencyInputResources(thisInput, variableSubstitutionMap, inputResolver);
			Iterator<Object> iter= sourceResourceSet.iterator();
			while (isUpToDate==true && iter!=null && iter.hasNext())
			{
				Object thisDependentResource= iter.next();
				//similar to that in single input mode
				isUpToDate= computeUpToDateAgainstResource(resolvedOutputObject, thisDependentResource);
				if (isUpToDate==false)
				{
					break;
				}
			}
		}
		
		String msg= isUpToDate==true ? "The existing output object is up-to-date against dependencies.":"The existing output object is out-of-date against dependencies."; //$NON-NLS-1$ //$NON-NLS-2$
		log(msg, Project.MSG_VERBOSE);
		return isUpToDate;
	}

	
	/**
	 * Any resolver exception is logged as a warning with the input's id and turned into an empty
	 * list, so the build continues.
	 */
	protected Collection<Object> resolveDependencyInputResources(IBMIInput dependencyInput, HashMap<String, String> variableSubstitutionMap, IBMIInputResolver inputResolver)
	{
		try 
		{
			return inputResolver.resolve(dependencyInput, variableSubstitutionMap);
		} 
		catch (Exception e) 
		{
			log("Error occured when resolving " + dependencyInput.getId() + ": " + e.toString(), Project.MSG_WARN); //$NON-NLS-1$ //$NON-NLS-2$
			return Collections.emptyList();	//return empty
		}
	}
	
	/**
	 * Builds a separate IUpToDate task with the output object as target and one member as source,
	 * runs it, and reads the result; each call is a new task and a new server check.
	 */
	protected boolean checkUpToDateForMemberSource( Objects resolvedOutputObject, String sourceMemberLibrary, String sourceMemberFile, String sourceMemberName)
	{	
		IUpToDate upToDateTask= new IUpToDate();
		Project myProject= getProject();
		upToDateTask.setProject(myProject);
		upToDateTask.setProperty("uptodated");	//just a random token //$NON-NLS-1$
		
		setupTargetForUpToDateTask(upToDateTask, resolvedOutputObject);
		setupMemberSetForUpToDateTask(upToDateTask, sourceMemberLibrary, sourceMemberFile, sourceMemberName);
		
		upToDateTask.execute();	//this runs a single up-to-date check
		return upToDateTask.isUpdateToDate();
	}

	/**
	 * Same as the member check, with one object (library, name, type) as the source.
	 */
	protected boolean checkUpToDateForObjectResource(Objects resolvedOutputObject, String sourceObjectLibrary, String sourceObjectName, String sourceObjectType)
	{	
		IUpToDate upToDateTask= new IUpToDate();
		Project myProject= getProject();
		upToDateTask.setProject(myProject);
		upToDateTask.setProperty("uptodated");	//just a random token //$NON-NLS-1$
		
		setupTargetForUpToDateTask(upToDateTask, resolvedOutputObject);
		setupObjectSetForUpToDateTask(upToDateTask, sourceObjectLibrary, sourceObjectName, sourceObjectType);	
		
		upToDateTask.execute();	//this runs a single up-to-date check
		return upToDateTask.isUpdateToDate();
	}

	/**
	 * The target set filters by library, name and type only, not attribute, and uses this task's
	 * _systemref so the check runs against the same system.
	 */
	private void setupTargetForUpToDateTask(IUpToDate upToDateTask, Objects resolvedOutputObject)
	{
        ITarget target= upToDateTask.createITarget();
        IObjectSet targetObjectSet= target.createIObjectSet();
        targetObjectSet.setProject(upToDateTask.getProject());
        targetObjectSet.setSystemref(_systemref);
       
        String libraryName= resolvedOutputObject.getLibrary();
        String objectName= resolvedOutputObject.getName();
        targetObjectSet.setLibrary(libraryName);
        IObjectPatternSet objectPatternSet= targetObjectSet.createIObjectPatternSet();
        objectPatternSet.setProject(upToDateTask.getProject());
        IObjectNameEntry filter1= (IObjectNameEntry)objectPatternSet.createInclude();
        filter1.setName(objectName);
        filter1.setType(resolvedOutputObject.getType());
	}

	/**
	 * Adds one source object set with a single include entry for the given name and type.
	 */
	private void setupObjectSetForUpToDateTask(IUpToDate upToDateTask, String sourceObjectLibrary, String sourceObjectName, String sourceObjectType)
	{
        ISource source= upToDateTask.createISource();
        IObjectSet sourceObject= source.createIObjectSet();
        sourceObject.setProject(upToDateTask.getProject());
        sourceObject.setSystemref(_systemref);
        sourceObject.setLibrary(sourceObjectLibrary);
        IObjectPatternSet sourceObjectPatternSet= sourceObject.createIObjectPatternSet();
        sourceObjectPatternSet.setProject(upToDateTask.getProject());
        IObjectNameEntry filter2= (IObjectNameEntry)sourceObjectPatternSet.createInclude();
        filter2.setName(sourceObjectName);
        filter2.setType(sourceObjectType);
	}
	
	/**
	 * Adds one source member set for the given library and file with a single include entry for
	 * the member name.
	 */
	private void setupMemberSetForUpToDateTask(IUpToDate upToDateTask, String sourceMemberLibrary, String sourceMemberFile, String sourceMemberName)
	{
		ISource source= upToDateTask.createISource();
        IMemberSet sourceMemberSet= source.createIMemberSet();
        sourceMemberSet.setProject(upToDateTask.getProject());
        sourceMemberSet.setSystemref(_systemref);
        sourceMemberSet.setLibrary(sourceMemberLibrary);
        sourceMemberSet.setFileName(sourceMemberFile);
		
        IMemberPatternSet mbrPatternSet= sourceMemberSet.createIMemberPatternSet();
        mbrPatternSet.setProject(upToDateTask.getProject());
        IMemberNameEntry memberFilter= (IMemberNameEntry)mbrPatternSet.createInclude();
        memberFilter.setName(sourceMemberName);
	}
	
	
	/**
	 * True when the library is the literal *CURLIB or equals the current library ignoring case;
	 * e.g. DEVLIB against devlib is true, PRODLIB is false.
	 */
	private boolean isInCurLib(Objects resolvedOutputObject, String curlib)
	{
		String lib= resolvedOutputObject.getLibrary();
		if (lib.equalsIgnoreCase("*CURLIB")) //$NON-NLS-1$
		{
			return true;	
		}
		if (lib.equalsIgnoreCase(curlib))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Looks the object up with an object set filtered by the substituted library (which may be a
	 * special value such as *LIBL), name, type and attribute. Duplicate matches in one library
	 * throw a BuildException; otherwise the first match is taken and only its library, name and
	 * type are copied. Returns null when nothing matches or the lookup throws any other exception,
	 * which is logged.
	 */
	protected Objects resolveOutputObject(Objects  substitutedOutputObject) 
	{
		if (substitutedOutputObject==null)
		{
			return null;
		}	
		
		Objects reslovedOutputObject= null;
		
        IObjectSet thisObjectSet= (IObjectSet) createIResourceCollection(new IObjectSet());
        thisObjectSet.setProject(getProject());
        thisObjectSet.setSystemref(_systemref);
       
        thisObjectSet.setLibrary(substitutedOutputObject.getLibrary());

        IObjectPatternSet thisObjectPatternSet= thisObjectSet.createIObjectPatternSet();
        thisObjectPatternSet.setProject(getProject());
        IObjectNameEntry filter1= (IObjectNameEntry)thisObjectPatternSet.createInclude();
        filter1.setName(substitutedOutputObject.getName());
        filter1.setType(substitutedOutputObject.getType());
        filter1.setObjectAttribute(substitutedOutputObject.getAttribute());
        
        try 
        {
        	StringBuffer libWithDupObj= new StringBuffer();
			if (!isValidMultipleOccurance(thisObjectSet))
			{
				String msg= new StringBuffer("ERROR: Multiple matches found in library ").append(libWithDupObj).append(" for specified output: ").append(createSubsitutedObjectName(substitutedOutputObject.getLibrary(), substitutedOutputObject.getName(), substitutedOutputObject.getType(), substitutedOutputObject.getAttribute())).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				log(msg, Project.MSG_ERR);
				throw new BuildException(msg);
			}
			else
			{
				// The set is iterated again here after the duplicate check; only the first element
				// is used.
				Iterator thisObjectsIterator= thisObjectSet.iterator();
				if (thisObjectsIterator.hasNext())
				{
					//only get the top candidate since we don't want multiple matches
					Object thisObject = thisObjectsIterator.next();
					IISeriesHostObjectBrief curObject= (IISeriesHostObjectBrief) thisObject;
					reslovedOutputObject= new Objects();
					reslovedOutputObject.setLibrary(curObject.getLibrary());
					reslovedOutputObject.setName(curObject.getName());
					reslovedOutputObject.setType(curObject.getType());
				}
			}
		} 
        catch (BuildException e) 
        {
			throw e;
		}
        catch (Exception e) 
        {
			log(new StringBuilder().append("Error: error occurred when looking up output object: ").append(e.toString()).toString(), Project.MSG_ERR); //$NON-NLS-1$
		}
		
		return reslovedOutputObject;
	}


	/**
	 * Takes the library of the first match and returns false when a later match in that library
	 * (trimmed, case-insensitive) has exactly the first match's name. Matches in other libraries
	 * are ignored: [DEV/PGM1, PROD/PGM1] is valid, [DEV/PGM1, DEV/PGM1] is not. An empty set and
	 * any exception (which is logged) both count as valid.
	 */
	private boolean isValidMultipleOccurance(IObjectSet thisObjectSet) 
	{
		try 
		{
			HashMap<String, Set<String>> resolvedObjects= new HashMap<String, Set<String>>();		//<LibName, Set<ObjName>>
	        Iterator thisObjectsIterator= thisObjectSet.iterator();

			Object thisObject=null;
			IISeriesHostObjectBrief curObject=null;
			String firstMatchLibName=null;
			String objName=null;
			Set<String> nameSet=null;
			if (thisObjectsIterator.hasNext())
			{
				thisObject = thisObjectsIterator.next();
				curObject= (IISeriesHostObjectBrief) thisObject;
				firstMatchLibName= curObject.getLibrary().trim();
				objName= curObject.getName();
				nameSet= new HashSet<String>();
				nameSet.add(objName);
				resolvedObjects.put(firstMatchLibName, nameSet);	
			}
			
			boolean isValid=true;
			while (thisObjectsIterator.hasNext())
			{
				thisObject = thisObjectsIterator.next();
				curObject= (IISeriesHostObjectBrief) thisObject;
				String libName= curObject.getLibrary();
				if (!libName.trim().equalsIgnoreCase(firstMatchLibName))
				{
					continue;
				}
				else
				{
					objName= curObject.getName();
					nameSet= resolvedObjects.get(firstMatchLibName); 
					if (nameSet==null)
					{
						continue;	//this one should not happen
					}
					else	//nameSet already exists
					{
						if (nameSet.contains(objName))
						{
							isValid=false;	//multiplate occurance, not valid. it could be string.equal since both strings come from RemoteObject.getName()
							return isValid;
						}
					}
				}
			}
			
			return isValid;
		} 
		catch (Exception e) 
		{
			log(new StringBuilder().append("Error: ").append(e.toString()).toString(), Project.MSG_ERR); //$NON-NLS-1$
		}
		return true;
	}



	/**
	 * *STRING: a value starting with & is replaced by the map entry for its upper-cased form if
	 * one exists, one level only; e.g. {&LIB=DEVLIB} and &OUTLIB=&lib stores &OUTLIB=DEVLIB.
	 * *INPUT: the value is rewritten as &value.format, e.g. SRC and *NAME give &SRC.*NAME. Only
	 * the formats *NAME and *QUALIFIED_NAME, written in upper case, are looked up and stored here,
	 * and only when the map already holds them. Variables without a name are skipped.
	 */
	protected void resolveTaskLevelVariables(	HashMap<String, String> variableSubstitutionMap)
	{
		IBMIVariable thisVariable=  null;
		while (taskVariablesIterator != null && taskVariablesIterator.hasNext()) 
		{
			thisVariable= taskVariablesIterator.next();
			String variableName= thisVariable.getName();
			if (variableName==null)
			{
				continue;
			}
			variableName= variableName.toUpperCase();
			String variableValue= thisVariable.getValue();
			String variableType= thisVariable.getType().trim();
			if (variableType.equalsIgnoreCase("*STRING")) //$NON-NLS-1$
			{
				if (variableValue!=null && variableValue.startsWith("&")) //$NON-NLS-1$
				{
					String valueFoundInMap= variableSubstitutionMap.get(variableValue.toUpperCase());
					if (valueFoundInMap!=null)
					{
						variableValue= valueFoundInMap;
					}
				}
				variableSubstitutionMap.put(variableName, variableValue);
			}
			else if (variableType.equalsIgnoreCase("*INPUT"))  //$NON-NLS-1$
			{
				String variableFormat = thisVariable.getFormat();
				variableValue= new StringBuilder("&").append(variableValue).append(".").append(variableFormat).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				if (variableValue.endsWith(".*QUALIFIED_NAME") || variableValue.endsWith(".*NAME")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					String resolvedInputVariableValue= variableSubstitutionMap.get(variableValue.toUpperCase());
					if (resolvedInputVariableValue!=null)
					{
						variableSubstitutionMap.put(variableName, resolvedInputVariableValue);
					}
				}
				else
				{
					//skip here, these variables as internal individual input variables for each resource
					//resolve them in each run
				}
			}
		}
	}

	
	/**
	 * Copies each parameter into the substitution map under its upper-cased name. A value starting
	 * with &, or ending in .*NAME or .*QUALIFIED_NAME, is replaced by its entry in
	 * inputTypeVariablesMap when there is one. The upper-cased name is also used to read
	 * parametersMap, so a key that is not already upper case reads null and is skipped.
	 */
	private void mergeVariables(final HashMap<String, String> parametersMap, final HashMap<String, String> inputTypeVariablesMap, HashMap<String, String> variableSubstitutionMap) 
	{
		Set<String> keySet= parametersMap.keySet();
		Iterator<String> keyIterator= keySet.iterator();
		if (keyIterator==null)
		{
			return;
		}
		while (keyIterator!=null && keyIterator.hasNext())
		{
			String paramName= keyIterator.next().toUpperCase();
			String paramValue= parametersMap.get(paramName);
			if (paramValue != null)
			{
				if (inputTypeVariablesMap!=null)
				{
					if (paramValue.startsWith("&") || paramValue.endsWith(".*QUALIFIED_NAME") || paramValue.endsWith(".*NAME")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						String mappedParamValue= inputTypeVariablesMap.get(paramValue);
						if (mappedParamValue != null)
						{
							paramValue= mappedParamValue;
						}
					}
				}
			}
			if (paramName!=null && paramValue!=null)
			{
				variableSubstitutionMap.put(paramName, paramValue);
			}
		}			
	}
	
	//not g-t-level, not i-level variables
	//internal individual input variables for each resource
	protected void resolveInternalVariables(Object currentResource, HashMap<String, String> variableSubstitutionMap)
	{
		if (currentResource instanceof IISeriesHostMemberNameOnly)
		{
			IISeriesHostMemberNameOnly currentObject= (IISeriesHostMemberNameOnly) currentResource;
			variableSubstitutionMap.put("&N", currentObject.getName()); //$NON-NLS-1$
			variableSubstitutionMap.put("&F", currentObject.getFile()); //$NON-NLS-1$
			variableSubstitutionMap.put("&L", currentObject.getLibrary()); //$NON-NLS-1$
		}
		else if (currentResource instanceof IISeriesHostObjectBrief)
		{
			IISeriesHostObjectBrief currentObject= (IISeriesHostObjectBrief) currentResource;
			variableSubstitutionMap.put("&N", currentObject.getName()); //$NON-NLS-1$
			variableSubstitutionMap.put("&L", currentObject.getLibrary()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Removes &N, &F and &L, including any global or task variable with the same name, which
	 * resolveInternalVariables would already have overwritten.
	 */
	protected void cleanupInternalVariables(HashMap<String, String> variableSubstitutionMap)
	{
		if (variableSubstitutionMap.get("&N")!= null) //$NON-NLS-1$
		{
			variableSubstitutionMap.remove("&N");	//$NON-NLS-1$
		}
		if (variableSubstitutionMap.get("&F")!= null) //$NON-NLS-1$
		{
			variableSubstitutionMap.remove("&F");	//$NON-NLS-1$
		}
		if (variableSubstitutionMap.get("&L")!= null) //$NON-NLS-1$
		{
			variableSubstitutionMap.remove("&L");	//$NON-NLS-1$
		}
	}
	
	
	/**
	 * Like resolveTaskLevelVariables, but an *INPUT variable is stored as its upper-cased
	 * reference, e.g. &SRC.*NAME, rather than resolved. It reads the same iterator, so whichever
	 * of the two methods runs first gets all the variables.
	 */
	private void populateParametersMap(HashMap<String, String> parametersMap) 
	{
		IBMIVariable thisVariable=  null;
		while (taskVariablesIterator != null && taskVariablesIterator.hasNext()) 
		{
			thisVariable= taskVariablesIterator.next();
			String variableName= thisVariable.getName();
			if (variableName==null)
			{
				continue;
			}
			variableName= variableName.toUpperCase();
			String variableValue= thisVariable.getValue();
			String variableType= thisVariable.getType().trim();

			if (variableType.equalsIgnoreCase("*STRING")) //$NON-NLS-1$
			{
				if (variableValue!=null && variableValue.startsWith("&")) //$NON-NLS-1$
				{
					String valueFoundInMap= parametersMap.get(variableValue.toUpperCase());
					if (valueFoundInMap!=null)
					{
						variableValue= valueFoundInMap;
					}
				}
				parametersMap.put(variableName, variableValue);
			}
			else if (variableType.equalsIgnoreCase("*INPUT"))  //$NON-NLS-1$
			{
				String variableFormat = thisVariable.getFormat();
				variableValue= new StringBuilder("&").append(variableValue).append(".").append(variableFormat).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				parametersMap.put(variableName, variableValue.toUpperCase());
			}
		}		
	}

	
	/**
	 * Runs processes in list order and each process's commands in order, substituting variables
	 * into each command just before runCommand executes it.
	 */
	protected void runProcessCommands(Collection<IBMIProcess> processes, HashMap<String, String> variableSubstitutionMap) 
	{
		Iterator<IBMIProcess> processIter= processes.iterator();
		while (processIter!=null && processIter.hasNext())
		{
			IBMIProcess process= processIter.next();
			List<ICommand> commands= process.getCommands();
			for (int i=0;i<commands.size();i++)
			{
				ICommand thisCommand=commands.get(i);
				String command= thisCommand.getCommandString();
				command= substituteVars(command, variableSubstitutionMap);
				runCommand(command);
			}
		}
	}


	/**
	 * Keeps the caller's map itself, not a copy; the preload here is cleared by cleanUp, so
	 * execute uses the map's contents at the time execute runs.
	 */
	public void setGlobalAndTargetVariables(HashMap<String, String> gtVariableSubstitutionMap) 
	{
		this.gtVariableSubstitutionMap= gtVariableSubstitutionMap;
		variableSubstitutionMap.clear();
		variableSubstitutionMap.putAll(gtVariableSubstitutionMap);	
	}

	public void setTaskLocalVariables(Iterator<IBMIVariable> iterator) 
	{
		this.taskVariablesIterator= iterator;
	}


	/**
	 * Setting null switches the next execute back to aggregated mode.
	 */
	public void setCurrentIterativeResource(Object currentIterativeResource) 
	{
		this.currentIterativeResource= currentIterativeResource;
	}


	public void setAggregatedInputs(List<IBMIInput> aggregatedInputs) 
	{
		this.aggregatedInputs= aggregatedInputs;
	}


	public void setDependencyInputs(List<IBMIInput> dependencyInputs) 
	{
		this.dependencyInputs= dependencyInputs;
	}

	public void setInputResolver(IBMIInputResolver inputResolver) 
	{
		this.inputResolver = inputResolver;
	}

	public Object getCurrentIterativeResource() 
	{
		return currentIterativeResource;
	}

	public List<IBMIInput> getAggregatedInputs() 
	{
		return aggregatedInputs;
	}


	public List<IBMIInput> getDependencyInputs() 
	{
		return dependencyInputs;
	}


	public IBMIInputResolver getInputResolver() 
	{
		return inputResolver;
	}


	/**
	 * For each key, matches the key case-insensitively when it is not followed by a letter, digit
	 * or underscore, so with {&N=PGM1, &NAME=X} the text CRTPGM &N &NAME becomes CRTPGM PGM1 X.
	 * Values are inserted literally via quoteReplacement, and an unexpanded Ant property is logged
	 * and inserted as empty text. Keys are processed in map iteration order, so a value that
	 * contains another variable is expanded only if that key comes later.
	 */
	private String substituteVars(String text, HashMap<String, String> map)
	{
		String result=text;

		Set<String> keys=map.keySet();
		Iterator<String> iterator=keys.iterator();

		while (iterator!=null && iterator.hasNext())
		{
			String currentKey=iterator.next();
			String currentValue=map.get(currentKey);

			Pattern pattern = Pattern.compile (currentKey + "(?![A-Za-z0-9_])", Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);	//not the prefix of a longer name
			Matcher matcher = pattern.matcher (result);
			if (matcher.find())
			{
				if  (IBMIBuildTaskUtils.isAntProperty(currentValue))
				{
					log(new StringBuilder()
					.append("ERROR: Ant property not set: ") //$NON-NLS-1$
					.append(currentValue).toString(), Project.MSG_ERR);
					result=matcher.replaceAll(Matcher.quoteReplacement("")); //keep the replacement empty //$NON-NLS-1$
				}
				else
				{
					result=matcher.replaceAll(Matcher.quoteReplacement(currentValue)); //protects the value
				}
			}
		}

		return result;
	}


	/**
	 * True when the collection is empty or none of its processes has a command.
	 */
	private boolean isEmptyProcessBucket(Collection<IBMIProcess> processes)
	{
		Iterator<IBMIProcess> iter= processes.iterator();
		if (!iter.hasNext())
		{
			return true;
		}
		while (iter.hasNext()) 
		{
			IBMIProcess process= iter.next();
			if (process.getCommands().size()>0)
			{
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Only a *FILE with attribute PF, or any object whose attribute is *ALL or *, gets its
	 * relations read from the server. Each returned object is stored in the relations table under
	 * library+name+type, the key format the checking run looks up, so those objects are treated as
	 * out-of-date later. A null list leaves the table unchanged.
	 */
	private void checkAndGenerateRelations(Objects expectedOutputObject)
	{
		if (expectedOutputObject==null)
		{
			return;
		}
		String library= expectedOutputObject.getLibrary();
		String name= expectedOutputObject.getName();
		String type= expectedOutputObject.getType();
		String attribute= expectedOutputObject.getAttribute();
		List<IISeriesHostObjectBrief> list=null;
		if ((type.trim().equalsIgnoreCase("*FILE") && attribute.equalsIgnoreCase("PF")) || attribute.equalsIgnoreCase("*ALL") || attribute.equalsIgnoreCase("*")) //$NON-NLS-1$ //$NON-NLS-2 //$NON-NLS-3$
		{
			list= IAntTaskUtils.getRelationsForPF(library, name, type, getAS400());
		}
		if (list==null)
		{
			return;
		}
		HashMap<String, IISeriesHostObjectBrief> relationsTable= getRelationsTable();
		Iterator<IISeriesHostObjectBrief> iter= list.iterator();
		while (iter!=null && iter.hasNext())
		{
			IISeriesHostObjectBrief o= iter.next();
			String key= new StringBuilder(String.valueOf(o.getLibrary())).append(o.getName()).append(o.getType()).toString();
			relationsTable.put(key, o);			
		}
	}
	
	public void setBuildSpecTargetName(String buildSpecTargetName) 
	{
		this.buildSpecTargetName = buildSpecTargetName;
	}

	public String getBuildSpecTargetName() 
	{
		return buildSpecTargetName;
	}

	public void setOutputObject(Objects outputObject) 
	{
		this.specifiedOutputObject = outputObject;
	}

	/**
	 * Returns the live map used for substitution, not a copy, so changes by the caller affect the
	 * current run.
	 */
	public HashMap<String, String> getSubstitutionMap()
	{
		return variableSubstitutionMap;
	}
	
	public void setCleanupFlag(boolean needCleanup)
	{
		this.needCleanup= needCleanup;
	}
}
