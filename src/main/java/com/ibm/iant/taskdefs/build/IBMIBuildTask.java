/*
 * Runs an Ant build step against an IBM i system: it sorts its nested inputs into one optional
 * iterate input plus aggregate and dependency lists, resolves them through an IBMIInputResolver,
 * and builds a map of substitution variables. It then looks up each task reference in the Ant
 * project and runs every IBMIGenericBuildTask found. The run happens once per resource resolved
 * for the iterate input, or once in total when there is none. Each run passes the shared inputs,
 * resolver, output object and a per-task variable map. After each run of command sets, it tags the
 * source physical files and the EVFEVENT file through IBMITagTask. execute fixes the call order:
 * target name, categorizeInputs, populateGlobalAntTargetVariables, input resolution, aggregate
 * variables, mergeVariables, then executeCommandSets.
 */
package com.ibm.iant.taskdefs.build;

import com.ibm.etools.iseries.comm.ISeriesListObjects;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberBrief;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.iant.taskdefs.AbstractIBMiCommandTask;
import com.ibm.iant.types.Objects;
import com.ibm.iant.types.Variables;
import com.ibm.iant.types.build.IBMIInput;
import com.ibm.iant.types.build.IBMIVariable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Uses _systemref, getAS400(), target and getLocation() from AbstractIBMiCommandTask; the create*
 * methods are called by Ant for nested elements before execute runs.
 */
public class IBMIBuildTask extends AbstractIBMiCommandTask {
	/**
	 * Stays null unless a nested output element was created; generic tasks only receive it when
	 * both its library and name are non-blank.
	 */
	private Objects outputObject = null;
	
	private Inputs inputs;
	private TaskRefs taskrefs;
	private Variables globalvariables;
	private Variables targetvariables;
	
	/**
	 * Keys of the built-in entries that populateGlobalAntTargetVariables puts into the
	 * substitution map before any user variable, so a user variable with the same name replaces
	 * them.
	 */
	public static final String SEARCH_PATH_VARIABLE_NAME = "&SP";
	public static final String SRC_LIB_VARIABLE_NAME = "&SRCLIB";
	public static final String OBJ_LIB_VARIABLE_NAME = "&OBJLIB";
	
	/**
	 * Ant project property names read at run time for the search path, the source library and the
	 * object library.
	 */
	public static final String FIXLIBL_ANT_NAME = "ibuild.fixlibl";
	public static final String BASELIBL_ANT_NAME = "ibuild.baselibl";
	public static final String SRCLIB_ANT_NAME = "ibuild.sourceLibrary";
	public static final String OBJLIB_ANT_NAME = "ibuild.targetLibrary";
	
	/**
	 * Holder for the nested input elements; each createInput call appends a new IBMIInput, so
	 * declaration order is kept.
	 */
	public class Inputs {
		public Vector<IBMIInput> iBMIInputs = new Vector<IBMIInput>();;
		
		public IBMIInput createInput() {
			IBMIInput iBMIInput = new IBMIInput();
			iBMIInputs.add(iBMIInput);
			return iBMIInput;
		}
		
		public Iterator<IBMIInput> iterator() {
			return iBMIInputs.iterator();
		}
	}
	
	/**
	 * Holder for the nested taskref elements, kept in declaration order, which is also the order
	 * the command sets run in.
	 */
	public class TaskRefs {
		private final Vector<TaskRef> taskrefs = new Vector<TaskRef>();
		
		public TaskRef createTaskRef() {
			TaskRef taskref = new TaskRef();
			taskrefs.add(taskref);
			return taskref;
		}
		
		public Iterator<TaskRef> iterator() {
			return taskrefs.iterator();
		}
	}
	
	
	/**
	 * Names a project reference by id plus optional task-level variables that are layered over the
	 * top-level variables for that one command set.
	 */
	public class TaskRef {
		private String taskId;
		private Variables variables;
		
		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}
		
		public String getTaskId() {
			return taskId;
		}
		
		/**
		 * Each call replaces the previous Variables, so only the last nested variables element of
		 * a taskref is kept.
		 */
		public Variables createVariables() {
			variables = new Variables();
			return variables;
		}
		
		public Variables getVariables() {
			return variables;
		}
	}
	
	/**
	 * Filled by categorizeInputs; each stays null when no input of that type was declared.
	 */
	private IBMIInput iterateInput;
	private List<IBMIInput> aggregateInputs;
	private List<IBMIInput> dependencyInputs;

	private Iterator<IBMIInput> iBMIInputs;

	private String buildSpecTargetName = "";
	
	/**
	 * Each call replaces the earlier holder, so if several inputs elements are nested only the
	 * inputs of the last one are used.
	 */
	public Inputs createInputs() {
		inputs = new Inputs();
		return inputs;
	}
    
	public Objects createOutput() {
		this.outputObject = new Objects();
		return this.outputObject;
	}
    
	/**
	 * Like createInputs, a second taskrefs element discards the first; a null value here makes
	 * execute return without running anything.
	 */
	public TaskRefs createTaskRefs() {
		taskrefs = new TaskRefs();
		return taskrefs;
	}

	public Variables createGlobalvariables() {
		this.globalvariables = new Variables();
		return globalvariables;
	}

	public Variables createVariables() {
		this.targetvariables = new Variables();
		return targetvariables;
	}

    
    /** The entry point for an ANT task and will contain the business logic for the <iBuild task.*/
    public void execute() throws BuildException
    {
    	try {
    		// target can be null when the task is not inside an Ant target; the resulting
    		// exception is caught and the name falls back to "UNKNOWN", which appears in later log
    		// messages.
    		this.setBuildSpecTargetName(target.getName());
    	} catch (Exception e) {
    		setBuildSpecTargetName("UNKNOWN");
    		log("Not able to retrieve build spec target name", Project.MSG_INFO);
    	}

    	// For ant, we require at least one command set to be configured. 
    	if (taskrefs == null) {
        	String msg = "No command set is specified for the builder " + this.getBuildSpecTargetName();
        	log(msg, Project.MSG_INFO);
        	
        	// The builder task does nothing but exit from here when no command set is configured.
    		return;
    	}
    	
    	// Receives the &ID.*QUALIFIED_NAME and &ID.*NAME entries built from aggregate inputs; it
    	// stays empty when there are no aggregate inputs.
    	HashMap<String, String> inputTypeVariableSubstitutionMap = new HashMap<String, String>();
    	
		// pre-processing: categorize inputs
		this.categorizeInputs();

		// Top-level variable map: the built-in &SP, &SRCLIB and &OBJLIB entries, then global and
		// target variables, later rewritten by mergeVariables.
		HashMap<String, String> variableSubstitutionMap = new HashMap<String, String>();
		
		// Populate global and ant target variables.
		if (this.globalvariables == null) {
			// Empty defaults let populateGlobalAntTargetVariables run unchanged when no variables
			// were declared.
			this.globalvariables = new Variables();
		}
		if (this.targetvariables == null) {
			this.targetvariables = new Variables();
		}
		this.populateGlobalAntTargetVariables(variableSubstitutionMap, this.globalvariables, this.targetvariables);

		// The resolver stores what it resolves per input; getResolvedResource is read later, so
		// every input must be resolved here before variables or command sets use it.
		IBMIInputResolver resolver = new IBMIInputResolver(this.getProject(), this._systemref);
    	// resolving and validating the inputs before running the builder task
    	if (this.hasIterateInput()) {
			try {
				resolver.resolve(this.iterateInput, variableSubstitutionMap);
			} catch( Exception e ) {
				// A BuildException is rethrown as is; any other exception is wrapped with this
				// task's location. In both cases the message plus location is logged at error
				// level first.
				String msg;
				BuildException antException;
				
				if( e instanceof BuildException ) {
					antException = (BuildException) e;
					msg = e.getMessage();
				} else {
					msg = e.getMessage();
					antException = new BuildException( e.getMessage(), e, this.getLocation() );
				}
				String location = antException.getLocation().toString();
	    		String infoMsg = msg + location;
	    		this.log(infoMsg, Project.MSG_ERR);
	    		throw antException;
			}
    	}

    	// Dependency inputs are not resolved here; only the iterate and aggregate inputs are, and
    	// the dependency list is handed to each generic task as declared.
    	if( this.aggregateInputs != null ) {
    		Iterator<IBMIInput> iter = this.aggregateInputs.iterator();
        	while( iter.hasNext() ) {
        		IBMIInput input = iter.next();
        		try {
        			resolver.resolve(input, variableSubstitutionMap);
        		} catch( Exception e ) {
    				String msg;
    				BuildException antException;
    				
    				if( e instanceof BuildException ) {
    					antException = (BuildException) e;
    					msg = e.getMessage();
    				} else {
    					msg = e.getMessage();
    					antException = new BuildException( e.getMessage(), e, this.getLocation() );
    				}
    				String location = antException.getLocation().toString();
    	    		String infoMsg = msg + location;
    	    		this.log(infoMsg, Project.MSG_ERR);
    	    		throw antException;
        		}
        	}
        	
			// Must follow resolution of all aggregate inputs, because it reads their resolved
			// resources to build the input-type variables.
			this.resolveAggregateInputVariables(this.aggregateInputs, resolver, inputTypeVariableSubstitutionMap);
			
        	// Merging the *Input type variables to top-level variables map.  
        	this.mergeVariables(inputTypeVariableSubstitutionMap, variableSubstitutionMap);
    	}
    	
    	if( this.hasIterateInput() ) {
	    	this.log("The following iterative inputs in this builder may be queried for auto dependencies:", Project.MSG_VERBOSE);
	    	Set<Object> s = resolver.getResolvedResource( this.iterateInput );
	    	for( Object o : s ) {
	    		this.log("    [" + o + "]", Project.MSG_VERBOSE);
	    	}
    	}
    	
    	// Each resolved resource triggers a full pass over all command sets, followed by tagging.
    	// When the set is empty only a warning is logged and neither command sets nor tagging run.
    	if( this.hasIterateInput() ) {
			Collection<Object> iterativeSourceResourceSet = resolver.getResolvedResource( this.iterateInput );
    		try {
				Iterator<Object> iter = iterativeSourceResourceSet.iterator();
	    		if (iter.hasNext()) {
				    while( iter.hasNext() ){
				    	Object currentResource = iter.next();
				    	this.executeCommandSets(this.taskrefs, currentResource, this.aggregateInputs, this.dependencyInputs, 
				    			variableSubstitutionMap, inputTypeVariableSubstitutionMap, resolver);
				    }
	    		} else {
	    			this.log("Warning: No input members matching the filters were found. The command sets will not be run.", Project.MSG_WARN);
	    		}
    		} catch( BuildException e ) {
    			throw e;
    		} catch( Exception e ) {
    			this.log("ERROR:" + e.toString(), Project.MSG_ERR);
    			throw new BuildException(e.toString(), e);
    		}
    	} else {
	    	// no iterative inputs
    		this.executeCommandSets( this.taskrefs, this.aggregateInputs, this.dependencyInputs,
	    			variableSubstitutionMap, inputTypeVariableSubstitutionMap, resolver );
    	}
    }
    
    /**
     * Returns true when output is null or its trimmed library or name is empty; for example,
     * library "MYLIB" with name "  " counts as empty.
     */
    private boolean isEmptyOutput(Objects output) {
		if (output == null) {
			return true;
		} else {
			if ((output.getLibrary().trim().length() == 0) || (output.getName().trim().length() == 0)) {
				return true;
			} else {
				return false;
			}
		}
    }
    
	/**
	 * Sorts inputs by their trimmed type, compared case-insensitively. Only one *ITERATE input is
	 * allowed, and a second one throws a BuildException. *AGGREGATE and *DEPENDENCY inputs are
	 * appended in order, and any other type is ignored.
	 */
	protected void categorizeInputs() {
		if (this.inputs == null) {
			iBMIInputs = null;
		} else {
			iBMIInputs = this.inputs.iterator();
		}
    	// Reached only when no inputs element was given; all three categories then stay null and
    	// execute proceeds with no inputs.
    	if( this.iBMIInputs == null ) {
        	String msg = "No input is specified for the builder " + this.getBuildSpecTargetName();
        	this.log(msg, Project.MSG_INFO);
    		return;
    	}
    	
    	while( iBMIInputs.hasNext() ) {
    		IBMIInput currentInput = iBMIInputs.next();
    		String type = currentInput.getType().trim();
    		if( type.equalsIgnoreCase( "*ITERATE" ) ) {
    			if( this.iterateInput == null ) {
    				this.iterateInput = currentInput;
    				String msg = "Iterated input " + currentInput.getId() + " specified for the builder " + this.getBuildSpecTargetName();
    				this.log(msg, Project.MSG_INFO);
    			} else {
        			String msg = "ERROR: More than one iterate input specified for the builder " + this.getBuildSpecTargetName();
    		    	this.log(msg, Project.MSG_ERR);
    				throw new BuildException("More than one iterate input passed in.");
    			}
    		} else if( type.equalsIgnoreCase( "*AGGREGATE" ) ) {
    			if( this.aggregateInputs == null ) {
    				this.aggregateInputs = new Vector<IBMIInput>();
    			}
    			this.aggregateInputs.add(currentInput);
				String msg = "Aggregated input " + currentInput.getId() + " specified for the builder " + this.getBuildSpecTargetName();
				this.log(msg, Project.MSG_INFO);
    		} else if( type.equalsIgnoreCase( "*DEPENDENCY" ) ) {
    			if( this.dependencyInputs == null ) {
    				this.dependencyInputs = new Vector<IBMIInput>();
    			}
    			this.dependencyInputs.add(currentInput);
				String msg = "Resource dependency input " + currentInput.getId() + " specified for the builder " + this.getBuildSpecTargetName();
				this.log(msg, Project.MSG_INFO);
    		}
    	}
    }
    

	/**
	 * Method is for non-iterative task reference
	 * @param taskrefs
	 * @param aggregateInputs
	 * @param dependencyInputs
	 * @param variableSubstitutionMap
	 * @param inputTypeVariableSubstitutionMap
	 * @param resolver
	 */
	protected void executeCommandSets(TaskRefs taskrefs, List<IBMIInput> aggregateInputs, List<IBMIInput> dependencyInputs,
			HashMap<String, String> variableSubstitutionMap, HashMap<String, String> inputTypeVariableSubstitutionMap,
			IBMIInputResolver resolver) {
		// Passing null as the current resource lets generic tasks tell a non-iterative run from an
		// iterative one.
		this.executeCommandSets(taskrefs, null, aggregateInputs, dependencyInputs, 
				variableSubstitutionMap, inputTypeVariableSubstitutionMap, resolver);
	}
	
	/**
	 * Method is for iterative task reference 
	 * @param taskrefs
	 * @param currentIterativeResource
	 * @param aggregateInputs
	 * @param dependencyInputs
	 * @param variableSubstitutionMap
	 * @param inputTypeVariableSubstitutionMap
	 * @param resolver
	 */
	protected void executeCommandSets(TaskRefs taskrefs, Object currentIterativeResource,
			List<IBMIInput> aggregateInputs, List<IBMIInput> dependencyInputs,
			HashMap<String, String> variableSubstitutionMap, HashMap<String, String> inputTypeVariableSubstitutionMap,
			IBMIInputResolver resolver) {    	
		
    	if( taskrefs == null ) {
    		// if no command set configured, do nothing
    		return;
    	}
    	
        // iterates over all command sets
    	Iterator<TaskRef> iter = taskrefs.iterator();
    	// Taskrefs without a refid, or whose refid names no project reference, are logged at error
    	// level and skipped rather than failing the build.
    	boolean hasTaskRef = false;
    	while( iter.hasNext() ) {
    		TaskRef taskref = iter.next();
    		String taskId = taskref.getTaskId();
    		if( taskId == null ) {
    			String msg = "Error: No command set was found. The refid parameter was not specified for the <taskref> element.";
    			this.log(msg, Project.MSG_ERR);
    			continue;
    		}
    		
        	// References that exist but are not IBMIGenericBuildTask instances are skipped without
        	// a message.
        	Object obj = this.getProject().getReference(taskId);

        	if (obj == null) {
        		String msg = "Error: No command set was found with an ID matching the refid attribute specified in the <taskref> element. refid attribute specified: " + taskId;
        		this.log(msg, Project.MSG_ERR);
        		continue;
        	}
        	
        	hasTaskRef = true;
        	
        	if( obj instanceof IBMIGenericBuildTask ) {
        		// it's an ANT build task
        		IBMIGenericBuildTask genericBuildTask = (IBMIGenericBuildTask) obj;
        		// attach inputs to the inner build task
            	genericBuildTask.setCurrentIterativeResource(currentIterativeResource);
            	// Null lists are replaced by empty vectors so every generic task receives a
            	// non-null list; the reassignment only changes these local parameters.
            	if(aggregateInputs == null ) {
            		aggregateInputs = new Vector<IBMIInput>();
            	}
            	genericBuildTask.setAggregatedInputs(aggregateInputs);
            	if(dependencyInputs == null ) {
            		dependencyInputs = new Vector<IBMIInput>();
            	}
            	genericBuildTask.setDependencyInputs(dependencyInputs);
            	if (!this.isEmptyOutput(this.outputObject)) {
            		// set the object attribute in generic build task to the output object
            		genericBuildTask.setOutputObject(this.outputObject);
            	}
            	
            	// Top level variable definitions will be merged into a consolidated list
    			Variables localVariables = taskref.getVariables();
    			// Each taskref gets its own map built from a copy of the top-level variables, so
    			// task-level variables of one command set do not leak into the next.
    			HashMap<String, String> finalResolvedVariables = resolveTaskLevelVariables(localVariables, variableSubstitutionMap, inputTypeVariableSubstitutionMap);
    			genericBuildTask.setResolvedVariablesMap(finalResolvedVariables);
            	
            	// pass the input resolver to the iBuild task
            	genericBuildTask.setInputResolver(resolver);
            	
            	// pass the system reference to the iBuild task
            	genericBuildTask.setSystemref(_systemref);
            	genericBuildTask.setBuildSpecTargetName(getBuildSpecTargetName());
            	
            	// execute the iBuild task
            	genericBuildTask.perform();
        	}
    	}
    	
		// Tagging runs after every command set for this resource, so in an iterative build it
		// repeats once per resource. A failure is only logged as a warning.
		try {
			this.tagSourceAndEventFiles(resolver);
		} catch (Exception e) {
			// catch runtime exception from tagging for safety
			this.log("Warning: Exception occurs when taging source file and EVFEVENT " + e.toString(), Project.MSG_WARN);
		}
    }
    
	/**
	 * Always tag source files and event files after building.  
	 * 
	 * @param resolver
	 */
	protected void tagSourceAndEventFiles(IBMIInputResolver resolver) {
		// When this property is unset, equalsIgnoreCase(null) is false for every member, so no
		// source file is collected and only the event file can be tagged.
		String srcLib = this.getProject().getProperty(SRCLIB_ANT_NAME);
		
		Set<IISeriesHostObjectBasic> srcPFs = this.collectSourcePFs(resolver, srcLib);
		
		Iterator<IISeriesHostObjectBasic> iter = srcPFs.iterator();
		while(iter.hasNext()){
			IBMITagTask.tagOneAlways(iter.next(), this, this.getAS400());
		}
		
		String objLib = this.getProject().getProperty(OBJLIB_ANT_NAME);
		// EVFEVENT is looked up in the object library property, not the source library.
		IISeriesHostObjectBasic eventFile = this.resolveEventFile(objLib);
		if(eventFile != null){
			IBMITagTask.tagOneAlways(eventFile, this, this.getAS400());
		}
	}

	/**
	 * Collect all source physical file objects.
	 * 
	 * @param resolver
	 * @param srcLib
	 * @return a set of source physical file objects or an empty set if fail to find any.
	 */
	private Set<IISeriesHostObjectBasic> collectSourcePFs(IBMIInputResolver resolver, String srcLib){
		// Goes over every declared input, whatever its type, and reads what the resolver holds for
		// it. The set makes each source file name appear once; for example, members A and B of
		// QRPGLESRC give one entry.
		Set<String> srcFileNames = new HashSet<String>();
		
		Iterator<IBMIInput> iter = this.inputs.iterator();
    	while( iter.hasNext() ) {
    		IBMIInput input = iter.next();
    		
    		Set<Object> resolvedResources = resolver.getResolvedResource(input);
    		
    		// filter out all source file names
			Iterator iter2 = resolvedResources.iterator();
			while(iter2.hasNext()){
				Object obj = iter2.next();
				// Only resolved members count, and only those whose trimmed library equals the
				// source library ignoring case; resolved objects are skipped.
				if(obj instanceof IISeriesHostMemberBrief){
					String lib = ((IISeriesHostMemberBrief) obj).getLibrary();
					if(lib.trim().equalsIgnoreCase(srcLib)){
						String file = ((IISeriesHostMemberBrief) obj).getFile();
						if(!srcFileNames.contains(file))
							srcFileNames.add(file);
					}
				}
			}
		}
    	
    	if(!srcFileNames.isEmpty()){
	    	// resolve all PF objects
			Set<IISeriesHostObjectBasic> srcFileObjects = new HashSet<IISeriesHostObjectBasic>(srcFileNames.size());
	    	ISeriesListObjects listObjects = new ISeriesListObjects(this.getAS400());
	    	Iterator<String> iter3 = srcFileNames.iterator();
	    	while(iter3.hasNext()){
	    		// One list query per collected file name, restricted to *FILE objects in the
	    		// source library. Only the first IISeriesHostObjectBasic returned is kept, and a
	    		// failed query is logged so the remaining files are still processed.
	    		ISeriesObjectFilterString filterString = new ISeriesObjectFilterString();
	    		filterString.setLibrary(srcLib);
	    		filterString.setObject(iter3.next());
	    		filterString.setObjectType("*FILE");
	    		try {
					List srcFileObjs = listObjects.getList(filterString);
					
					Iterator iter4 = srcFileObjs.iterator();
					while(iter4.hasNext()){
						Object obj = iter4.next();
						if(obj instanceof IISeriesHostObjectBasic){
							srcFileObjects.add((IISeriesHostObjectBasic) obj);
							break;
						}
					}
				} catch (Exception e) {
					this.log("Warning: fail to retrieve source file object in " + srcLib + " for tagging: " + e.toString(), Project.MSG_WARN);
				}
	    	}
			
	    	return srcFileObjects;
    	}else{
    		// An immutable empty set when no member of the source library was found, so the
    		// caller's loop does nothing.
    		return Collections.emptySet();
    	}
	}
	
	/**
	 * Resolve object EVFEVENT in build library
	 * 
	 * @param objectLib
	 * @return an event file object or null if fail to find it.
	 */
	private IISeriesHostObjectBasic resolveEventFile(String objectLib){
    	// Returns the first IISeriesHostObjectBasic returned for EVFEVENT of type *FILE in the
    	// given library, or null when none is listed or the query throws.
    	ISeriesListObjects listObjects = new ISeriesListObjects(this.getAS400());
		ISeriesObjectFilterString filterString = new ISeriesObjectFilterString();
		filterString.setLibrary(objectLib);
		filterString.setObject("EVFEVENT");
		filterString.setObjectType("*FILE");
		
		try {
			List srcFileObjs = listObjects.getList(filterString);
			
			Iterator iter = srcFileObjs.iterator();
			while(iter.hasNext()){
				Object obj = iter.next();
				if(obj instanceof IISeriesHostObjectBasic){
					return (IISeriesHostObjectBasic) obj;
				}
			}
		} catch (Exception e) {
			this.log("Warning: fail to retrieve " + objectLib + "/EVFEVENT for tagging: " + e.toString(), Project.MSG_WARN);
		}
		
		return null;
	}
	
	/**
	 * populateGlobalAntTargetVariables - populates the search path, library, global and target variables
	 * @param parametersMap
	 * @param globalVariables
	 * @param targetVariables
	 */
	public void populateGlobalAntTargetVariables(HashMap<String, String> parametersMap, Variables globalVariables, Variables targetVariables) {
		
		// &SP is built from the two library-list properties. With fixlibl "FIX1" and baselibl "
		// BASE1 BASE2 " it is "FIX1 BASE1 BASE2". With only one of them set it is that value
		// trimmed, and with neither it is an empty string.
		String baseLiblValue = this.getProject().getProperty(BASELIBL_ANT_NAME);
		String fixLiblValue = this.getProject().getProperty(FIXLIBL_ANT_NAME);
		
		// Populating the &SP variable
		String spValue = "";
		if (fixLiblValue != null && fixLiblValue.trim().length() > 0) {
			if (baseLiblValue != null) {
				spValue = spValue + fixLiblValue + " " + baseLiblValue.trim();
			} else {
				spValue = fixLiblValue.trim();
			}
		} else {
			if (baseLiblValue != null) {
				spValue = baseLiblValue.trim();
			} 
		}
		parametersMap.put(SEARCH_PATH_VARIABLE_NAME, spValue);
		
		String srcLibValue = this.getProject().getProperty(SRCLIB_ANT_NAME);
		String objLibValue = this.getProject().getProperty(OBJLIB_ANT_NAME);
		// Missing library properties are stored as empty strings, so the built-in keys are always
		// present in the map.
		if (srcLibValue == null) {
			srcLibValue = "";
		}
		if (objLibValue == null) {
			objLibValue = "";
		}
		parametersMap.put(SRC_LIB_VARIABLE_NAME, srcLibValue);
		parametersMap.put(OBJ_LIB_VARIABLE_NAME, objLibValue);
		
		// Global variables are added with upper-cased names and only when typed *STRING; the value
		// is stored literally, and a later variable with the same name overwrites an earlier one.
		if (globalVariables!=null){
		
			Iterator<IBMIVariable> gVIt = globalVariables.iterator();
		
			while (gVIt!=null && gVIt.hasNext()) {
				IBMIVariable thisVariable = gVIt.next();
				String variableName = thisVariable.getName();
				if (variableName == null) {
					continue;
				}
				variableName = variableName.toUpperCase();
				String variableValue = thisVariable.getValue();
			
				String variableType = thisVariable.getType().trim();
				if (variableType!=null && variableType.equalsIgnoreCase("*STRING")) {
					parametersMap.put(variableName, variableValue);				
					
				}
			}
		}
				
		// Target variables come after the globals, so a target variable with the same upper-cased
		// name replaces a global one.
		if (targetVariables != null) {
			Iterator<IBMIVariable> tVIt = targetVariables.iterator();
			while (tVIt!=null && tVIt.hasNext()) {
				IBMIVariable thisVariable = tVIt.next();
				String variableName = thisVariable.getName();
				String variableValue = thisVariable.getValue();
				if (variableName == null) {
					continue;
				}
				variableName = variableName.toUpperCase();
				String variableType = thisVariable.getType().trim();
				if (variableType.equalsIgnoreCase("*STRING")) {
					// A *STRING value starting with & is looked up upper-cased among entries
					// stored so far. For example, "&srclib" becomes the source library property;
					// an unknown reference stays literal.
					if (variableValue != null && variableValue.startsWith("&")) {
						String valueFoundInMap = parametersMap.get(variableValue.toUpperCase());
						if (valueFoundInMap != null) {
							variableValue = valueFoundInMap;
						}
					}
					parametersMap.put(variableName, variableValue);
				}
				else if (variableType.equalsIgnoreCase("*INPUT")) {
					// Format the variable value to maintain consistency with input type variables
					String variableFormat = thisVariable.getFormat();
					variableValue = "&" + variableValue + "." + variableFormat;
					parametersMap.put(variableName, variableValue.toUpperCase());
				}
		
			}
		}
	}
	
	/**
	 * Builds two entries per aggregate input, with upper-cased keys &ID.*QUALIFIED_NAME and
	 * &ID.*NAME. For members A and B in MYLIB/QRPGLESRC of input "src", the keys are
	 * "&SRC.*QUALIFIED_NAME" = "MYLIB/QRPGLESRC(A) MYLIB/QRPGLESRC(B)" and "&SRC.*NAME" = "A B".
	 */
	public void resolveAggregateInputVariables(List<IBMIInput> aggregateInputs, IBMIInputResolver resolver, HashMap<String, String> inputTypeVariablesMap) {
		int i = 0;
 		// The index advances only after both entries are stored; since the catch always throws, a
 		// failure ends the method rather than retrying the same input.
 		while (i < aggregateInputs.size()) {
			IBMIInput thisInput = aggregateInputs.get(i);

			String inputId = thisInput.getId();
			String variableKeyQualifiedName = "&" + inputId + ".*QUALIFIED_NAME";
			String concatenatedValueForQualifiedName = "";

			String variableKeyBaseName = "&" + inputId + ".*NAME";
			String concatenatedValueForBaseName = "";

			try {
				Collection<Object> sourceResourceSet = resolver.getResolvedResource( thisInput );
				Iterator<Object> iter = sourceResourceSet.iterator();
				while(iter.hasNext()) {
					Object currentResource = iter.next();

					if( currentResource instanceof IISeriesHostMemberNameOnly ) {
						IISeriesHostMemberNameOnly currentMember = (IISeriesHostMemberNameOnly)currentResource;
						String memberName = currentMember.getName();
						String memberFileName = currentMember.getFile();
						String memberLibraryName = currentMember.getLibrary();
			
						String memberQualifiedName =  memberLibraryName + "/" + memberFileName +  "(" + memberName + ")";
			
						// The length test keeps a leading space off the first value, so items are
						// joined with single spaces; an input with no resources yields empty
						// strings.
						if (concatenatedValueForQualifiedName.trim().length() > 0) {
							concatenatedValueForQualifiedName = concatenatedValueForQualifiedName + " " + memberQualifiedName;
						} else {
							concatenatedValueForQualifiedName = memberQualifiedName;
						}
						
						if (concatenatedValueForBaseName.trim().length() > 0) {
							concatenatedValueForBaseName = concatenatedValueForBaseName + " " + memberName;
						} else {
							concatenatedValueForBaseName = memberName;
						}
			
					}
					// same logic for the remote version of member
					else if( currentResource instanceof IISeriesHostObjectBrief ) {	
						IISeriesHostObjectBrief currentObject = (IISeriesHostObjectBrief) currentResource;
						String objectName = currentObject.getName();
						String objectLibraryName = currentObject.getLibrary();
						String objectQualifiedName = "";

						// Library objects are qualified by their own name alone, while other
						// objects get LIBRARY/NAME; resources that are neither members nor objects
						// add nothing.
						if (IBMIBuildTaskUtils.isLibraryType(currentObject)) {
							objectQualifiedName = objectName;
						} else {
							objectQualifiedName = objectLibraryName + "/" + objectName;
						}
						
						if (concatenatedValueForQualifiedName.trim().length() > 0) {
							concatenatedValueForQualifiedName = concatenatedValueForQualifiedName + " " + objectQualifiedName;
						} else {
							concatenatedValueForQualifiedName = objectQualifiedName;
						}
						
						if (concatenatedValueForBaseName.trim().length() > 0) {
							concatenatedValueForBaseName = concatenatedValueForBaseName + " " + objectName;
						} else {
							concatenatedValueForBaseName = objectName;
						}

					}
				}
				inputTypeVariablesMap.put(variableKeyQualifiedName.toUpperCase(), concatenatedValueForQualifiedName);
				inputTypeVariablesMap.put(variableKeyBaseName.toUpperCase(), concatenatedValueForBaseName);
				
				// Incrementing this variable only when the resolution does not raise an exception 
				i++;
			} catch (Exception e) {
				// Any failure is replaced by a BuildException with a fixed message and this task's
				// location; the original exception is not attached as its cause.
				BuildException antException = new BuildException("property attribute is required.", this.getLocation() );
				String location = antException.getLocation().toString();
	    		String msg = "ERROR: error encountered when resolving aggregate input variables" + location;
	    		this.log(msg, Project.MSG_ERR);
	    		throw antException;
			}
		}
	}

	/**
	 * mergeVariables
	 * @param inputTypeVariablesMap
	 * @param variableSubstitutionMap
	 */
	public void mergeVariables(HashMap<String, String> inputTypeVariablesMap, HashMap<String, String> variableSubstitutionMap) {
		// For each top-level entry whose value looks like an input reference (starts with &, or
		// ends with .*QUALIFIED_NAME or .*NAME), the value is used as a key into the input-type
		// map. When found, it is replaced; for example, "&SRC.*NAME" becomes "A B".
		Set<String> keySet = variableSubstitutionMap.keySet();
		Iterator<String> keyIterator = keySet.iterator();
		
		if (keyIterator == null) {
			return;
		}
		while (keyIterator.hasNext()) {
			String paramName = keyIterator.next();
			paramName = paramName.toUpperCase();
			String paramValue = variableSubstitutionMap.get(paramName);
			
			
			// paramValue would be the key in this map 
			if (paramValue != null && inputTypeVariablesMap != null && 
					(paramValue.startsWith("&") || paramValue.endsWith(".*QUALIFIED_NAME") || 
					 paramValue.endsWith(".*NAME") 
					)) {
				String mappedParamValue = inputTypeVariablesMap.get(paramValue);
				if (mappedParamValue != null) {
					paramValue = mappedParamValue;
				}
			}
			// Sanity check for empty or null keys
			if (paramName != null && paramValue != null) {
				// Keys in this map are already upper-case, so put only replaces values of existing
				// keys. That is not a structural change, so the ongoing keySet iteration stays
				// valid.
				variableSubstitutionMap.put(paramName, paramValue);
			}
		}
	}
	
	
	/**
	 * Starts from a copy of the top-level map and layers the taskref's variables over it. *STRING
	 * references are looked up only in the top-level map, not in earlier task variables.
	 */
	public HashMap<String, String> resolveTaskLevelVariables(Variables taskLevelVariables, HashMap<String, String> variableSubstitutionMap, 
			HashMap<String, String> inputTypeVariableSubstitutionMap) {
		
		// Initialize the return map with all the top level variables and then add the task specific variables (and resolve if necessary)
		HashMap<String, String> finalVariables = new HashMap<String, String>();
		finalVariables.putAll(variableSubstitutionMap);
		if (taskLevelVariables == null) {
			return finalVariables;
		}
		Iterator<IBMIVariable> taskVariablesIterator = taskLevelVariables.iterator();
		while (taskVariablesIterator!=null && taskVariablesIterator.hasNext()) {
			IBMIVariable thisVariable = taskVariablesIterator.next();
			String variableName = thisVariable.getName();
			if (variableName == null) {
				continue;
			}
			variableName = variableName.toUpperCase();
			String variableValue = thisVariable.getValue();
		
			String variableType = thisVariable.getType().trim();
			if (variableType.equalsIgnoreCase("*STRING")) {
				if (variableValue != null && variableValue.startsWith("&")) {
					String valueFoundInMap = variableSubstitutionMap.get(variableValue.toUpperCase());
					if (valueFoundInMap != null) {
						variableValue = valueFoundInMap;
					}
				}
				finalVariables.put(variableName, variableValue);				
			}
			else if (variableType.equalsIgnoreCase("*INPUT")) {
				// attempt to resolve input variables at the task level and add them to the final Variable Map 
				String variableFormat = thisVariable.getFormat();				
				variableValue = "&" + variableValue + "." + variableFormat;
				// The suffix test is case-sensitive, so the format must be written upper-case such
				// as *NAME. An *INPUT variable that does not resolve, including every one when
				// there are no aggregate inputs, is left out and any top-level value under that
				// name stays.
				if (variableValue.endsWith(".*QUALIFIED_NAME") || variableValue.endsWith(".*NAME")) {
					String resolvedInputVariableValue = inputTypeVariableSubstitutionMap.get(variableValue.toUpperCase());
					if(resolvedInputVariableValue != null) {
						finalVariables.put(variableName, resolvedInputVariableValue);						
					}
				} 
			}
		}
		return finalVariables;
	}
	
	private boolean hasIterateInput() {
		return this.iterateInput != null;
	}

	protected void setBuildSpecTargetName(String buildSpecTargetName) {
		this.buildSpecTargetName = buildSpecTargetName;
	}

	protected String getBuildSpecTargetName() {
		return this.buildSpecTargetName;
	}

	/**
	 * Resets categorization state by dropping the iterate input and emptying the aggregate and
	 * dependency lists in place; the list objects themselves are kept.
	 */
	protected void cleanUp() {
		this.iterateInput = null;
		if( this.aggregateInputs != null ) {
			this.aggregateInputs.clear();
		}
		if( this.dependencyInputs != null ) {
			this.dependencyInputs.clear();
		}
	}
}
