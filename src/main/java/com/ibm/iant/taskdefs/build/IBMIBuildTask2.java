package com.ibm.iant.taskdefs.build;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.iant.taskdefs.AbstractIBMiCommandTask;
import com.ibm.iant.types.Objects;
import com.ibm.iant.types.Variables;
import com.ibm.iant.types.build.IBMIInput;
import com.ibm.iant.types.build.IBMIVariable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Build task that runs the referenced {@link IBMIGenericBuildTask2} command sets over its inputs
 */
public class IBMIBuildTask2 extends AbstractIBMiCommandTask {
    /**
     * Simple helper class to replace a vector in containing IBMI inputs
     */
    public class Inputs {
        public Vector<IBMIInput> iBMIInputs = new Vector<IBMIInput>();

        /**
         * Ant calls this once per nested input element, so inputs keep their build-file order, and
         * categorizeInputs reads them in that order.
         */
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
     * Simple helper class to replace a vector in containing {@link TaskRef} elements
     */
    public class TaskRefs {
        private final Vector<TaskRef> taskrefs = new Vector<TaskRef>();

        /**
         * One TaskRef per nested taskref element; executeCommandSets runs them in the order they
         * are declared.
         */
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
     * Simple helper class that is referenced by {@link IBMIBuildTask2} element
     */
    public class TaskRef {
        private String taskId;
        private Variables variables;

        /**
         * Sets the id of the generic build task to execute
         *
         * @param taskId refid
         */
        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }
        /**
         * Returns the id of the generic build task to execute
         *
         * @return taskId
         */
        public String getTaskId() {
            return taskId;
        }
        
        /**
         * Each call replaces the previous Variables, so only the last variables element of a
         * taskref is kept.
         */
        public Variables createVariables() {
            variables = new Variables();
            return variables;
        }
        public Variables getVariables(){
        	return variables;
        }
    }

    // Member Variables
    private Objects outputObject = null; // Objects ant type
    private Inputs inputs; // Multiple IBMIInput ant type
    private TaskRefs taskrefs; // Multiple TaskRef ant type
    /**
     * Only *STRING entries from here reach the substitution map.
     */
    private Variables globalvariables; // Multiple GlobalVariable ant type
    /**
     * Target variables are added after globals, so they can refer to global values and override
     * entries with the same name.
     */
    private Variables targetvariables;
    // Static content
    public static final String SEARCH_PATH_VARIABLE_NAME = "&SP";
    /**
     * Keys in the substitution map. Every key is upper case and starts with &, which
     * mergeVariables depends on.
     */
    public static final String SRC_LIB_VARIABLE_NAME = "&SRCLIB";
    public static final String OBJ_LIB_VARIABLE_NAME = "&OBJLIB";
    /**
     * Ant property names read by populateGlobalAntTargetVariables. The fix library list goes
     * before the base list in &SP.
     */
    public static final String FIXLIBL_ANT_NAME = "ibuild.fixlibl";
    public static final String BASELIBL_ANT_NAME = "ibuild.baselibl";
    public static final String SRCLIB_ANT_NAME = "ibuild.sourceLibrary";
    public static final String OBJLIB_ANT_NAME = "ibuild.targetLibrary";

    private Iterator<IBMIInput> iBMIInputs; // all of input sources

    /**
     * IBMI input that contains a list of iterative source resources
     */
    private IBMIInput iterateInput;

    /**
     * IBMI aggregate inputs; Source resource set gathered from each input object will be put into one Collection object
     */
    private List<IBMIInput> aggregateInputs;

    /**
     * IBMI resource dependency inputs that will not be used in the current build
     */
    private List<IBMIInput> dependencyInputs;

    /**
     * Sets of the element type <code>inputs</code>
     * 
     * @return inputs
     */
    public Inputs createInputs() {
        // A second inputs element replaces the first instead of adding to it. The same applies to
        // the other create methods below.
        inputs = new Inputs();
        return inputs;
    }

    public Objects createOutput() {
        outputObject = new Objects();
        return outputObject;
    }

    /**
     * Sets of the element type <code>taskrefs</code>
     * 
     * @return taskrefs
     */
    public TaskRefs createTaskRefs() {
        taskrefs = new TaskRefs();
        return taskrefs;
    }

    public Variables createGlobalvariables() {
        globalvariables = new Variables();
        return globalvariables;
    }
    public Variables createVariables(){
    	targetvariables = new Variables();
    	return targetvariables;
    }

    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {

        // The enclosing Ant target's name labels every log line and is passed on to each command
        // set.
        setBuildSpecTargetName(target.getName());
        // Without taskrefs the task returns before inputs are categorized or resolved, so problems
        // in the inputs are not reported.
        if (taskrefs == null) {
            log("No command set is specified for the builder " + getBuildSpecTargetName(), Project.MSG_INFO); //$NON-NLS-1$
            return;
        }

        // Categorizes the inputs
        categorizeInputs();

        // populate the ant target and global parameters to the map, variables starting with "&"
        // No need to take variable attribute as the input for this task
        HashMap<String, String> variableSubstitutionMap = new HashMap<String, String>();
        // The map must hold &SP, &SRCLIB, &OBJLIB and the global and target variables before any
        // input is resolved, because the resolver receives it.
        populateGlobalAntTargetVariables(variableSubstitutionMap);
        
        // get the provider list
        // need to pass this list into IBMIGenericBuildTask
        // need to pass this list into AbstractIBMiCommandTask
        IBMIInputResolver resolver = new IBMIInputResolver(getProject(), _systemref);

        //  If there is an iterated input, we should resolve the variable first and then we can get the values of iterative variable
        //  for example, IBUILD.PGM.ILE.*NAME.*
        if (hasIterateInput()) {
            try {
                // The iterate input is resolved first so its resource list is known before any
                // command set runs. A failure here stops the build before any resource is
                // processed.
                resolver.resolve(iterateInput, variableSubstitutionMap);
            } catch (Exception e) {
                BuildException exception;
                String msg;
                // A BuildException is rethrown unchanged. Other failures are wrapped with this
                // task's location so that the log and the exception both point into the build
                // file.
                if (e instanceof BuildException) {
                    exception = (BuildException)e;
                    msg = e.getMessage();
                } else {
                    msg = e.getMessage();
                    exception = new BuildException(e.getMessage(), e, getLocation());
                }
                String location = exception.getLocation().toString();
                log(msg + location, Project.MSG_ERR);
                throw exception;//if pre-condition fail, we will not execute this build command for each member
            }
        }

        // If there is/are an aggregated input(s), we should resolve and execute it/them first as it must execute
        // only once, even if the Iterate element is present and resolves to more than one object
        //
        // In order to get the aggregated input object names, we have to resolve the inputs up front
        // Then we don't have to resolve them for each iterated resource object passed into each IBMIGenericBuildTask2
        if (aggregateInputs != null) {
            

            // Each aggregate input is resolved once here, even when the iterate input yields
            // several resources. Every command-set run then shares the same resolved sets.
            Iterator<IBMIInput> iter = aggregateInputs.iterator();
            while (iter.hasNext()) {
                IBMIInput input = iter.next();
                try {
                    resolver.resolve(input, variableSubstitutionMap);
                } catch (Exception e) {//log the failure and fail the build
                    BuildException exception;
                    String msg;
                    if (e instanceof BuildException) {
                        exception = (BuildException)e;
                        msg = e.getMessage();
                    } else {
                        msg = e.getMessage();
                        exception = new BuildException(e.getMessage(), e, getLocation());
                    }
                    String location = exception.getLocation().toString();
                    log(msg + location, Project.MSG_ERR);
                    throw exception;
                }
            }
            
           // Resolved lists are kept apart first, keyed &ID.*NAME and &ID.*QUALIFIED_NAME in upper
           // case.
           HashMap<String,String> inputTypeVariableSubstitutionMap = new HashMap<String,String>();
            
            resolveAggregateInputVariables(aggregateInputs, resolver, inputTypeVariableSubstitutionMap);
            
            //copy inputTypeVariables tp variableSubstitutionMap
            
            mergeVariables(inputTypeVariableSubstitutionMap,variableSubstitutionMap);
            // mergeVariables has already replaced values such as "&SRC.*NAME" with the resolved
            // list. Example: target variable &SRCS of type *INPUT, with input src and format
            // *NAME, becomes "A B" for members A and B. putAll then also adds the input keys
            // themselves.
            variableSubstitutionMap.putAll(inputTypeVariableSubstitutionMap);
            
            
            //
            //The aggregate inputs will executed inside each IBMIGenericBuildTask
            //
        }

        if (hasIterateInput()) {
            //Resolved Resource set for the current IBMI iteratorInput
            Collection<Object> iterativeSourceResourceSet = resolver.getResolvedResource(iterateInput);

            // if the resolved members size <=0, print warning message 
            try {
                // Each resolved resource runs every command set in taskref order, one resource
                // after another.
                Iterator<Object> iter = iterativeSourceResourceSet.iterator();
        if (iter.hasNext()) {
        	while (iter.hasNext()) { // For each of the iterative input resources, we will pass it into every command set executing seriously
                    // it is not safe to update the IBMI Input object Id here, we should leave it for IBMIGenericBuildTask
                    Object currentResource = iter.next();
                    executeCommandSets(taskrefs, currentResource, aggregateInputs, dependencyInputs, variableSubstitutionMap, resolver);
                }
                } else {
                    // An empty result is only a warning. No command set runs at all, not even once
                    // for the aggregate inputs.
                    log("Warning: No input members matching the filters were found. The command sets will not be run.", Project.MSG_WARN);
                }
            } catch (BuildException e) {
                throw e;
            } catch (Exception e) {
                log("ERROR:" + e.toString(), Project.MSG_ERR);
                throw new BuildException(e.toString(), e);
            }
        } else {
            // Execute the input aggregated command sets only once
            executeCommandSets(taskrefs, aggregateInputs, dependencyInputs, variableSubstitutionMap, resolver);
        }
    }

    // check whether the library or the name is empty
    private boolean isEmptyOutput(Objects output) {
        if (output == null) // no new outputs object specified
        {
            return true;
        }
        // Output is passed on only when both library and name are non-blank. A value of only
        // spaces counts as empty.
        if (output.getLibrary().trim().length() != 0 && output.getName().trim().length() != 0) {
            return false;
        }

        // if either of them is empty, the output is treated as empty
        return true;
    }

    /**
     * Sort the inputs into categories by the "type" property
     */
    protected void categorizeInputs() {
        // If no inputs element was given, the builder runs with no iterate, aggregate or
        // dependency inputs.
        if (inputs != null) {
            iBMIInputs = inputs.iterator();
        }
        if (iBMIInputs == null) {
            log("No input is specified for the builder " + getBuildSpecTargetName(), Project.MSG_INFO); //$NON-NLS-1$
            return;
        }
        while (iBMIInputs.hasNext()) {
            IBMIInput currentInput = iBMIInputs.next();
            // Type matching ignores case and surrounding spaces. Types other than the three below
            // are ignored without a message. getType must not return null.
            String type = currentInput.getType().trim();
            if (type.equalsIgnoreCase("*ITERATE")) { // for each IBMIInput of type *ITERATE
                // iterateInput stays set across calls until cleanUp clears it. A second *ITERATE
                // input fails the build.
                if (iterateInput == null) { // only the first iterated input will be used
                    iterateInput = currentInput;
                    log("Iterated input " + currentInput.getId() + " specified for the builder " + getBuildSpecTargetName(), Project.MSG_INFO);
                } else {
                    log("ERROR: More than one iterate input specified for the builder " + getBuildSpecTargetName(), Project.MSG_ERR);
                    throw new BuildException("More than one iterate input passed in.");
                }
            } else if (type.equalsIgnoreCase("*AGGREGATE")) { // for each IBMIInput of type *AGGREGATE 
                // The lists are created lazily, so null means no input of that kind. execute tests
                // aggregateInputs for null, not for emptiness.
                if (aggregateInputs == null)
                    aggregateInputs = new Vector<IBMIInput>();
                aggregateInputs.add(currentInput);
                log("Aggregated input " + currentInput.getId() + " specified for the builder " + getBuildSpecTargetName(), Project.MSG_INFO);
            } else if (type.equalsIgnoreCase("*DEPENDENCY")) { // for each IBMIInput of type *DEPENDENCY
                if (dependencyInputs == null) {
                    dependencyInputs = new Vector<IBMIInput>();
                }
                dependencyInputs.add(currentInput);
                log("Resource dependency input " + currentInput.getId() + " specified for the builder " + getBuildSpecTargetName(), Project.MSG_INFO);
            }
        }
    }

    /**
     * @param taskrefs
     *            command sets to execute
     * @param aggregateInputs
     *            aggregate inputs
     * @param dependencyInputs
     *            dependency inputs
     * @param variableSubstitutionMap
     *            global and target variables
     * @param resolver
     *            input resolver
     */
    protected void executeCommandSets(TaskRefs taskrefs, List<IBMIInput> aggregateInputs, List<IBMIInput> dependencyInputs,
            HashMap<String, String> variableSubstitutionMap, IBMIInputResolver resolver) {
        // There is no iterative input under this situation.
        executeCommandSets(taskrefs, null, aggregateInputs, dependencyInputs, variableSubstitutionMap, resolver);
    }

    /**
     * @param taskrefs
     *            command sets to execute
     * @param currentIterativeResource
     *            the current iterated resource, or null
     * @param aggregateInputs
     *            aggregate inputs
     * @param dependencyInputs
     *            dependency inputs
     * @param variableSubstitutionMap
     *            global and target variables
     * @param resolver
     *            input resolver
     */
    protected void executeCommandSets(TaskRefs taskrefs, Object currentIterativeResource, List<IBMIInput> aggregateInputs,
            List<IBMIInput> dependencyInputs, HashMap<String, String> variableSubstitutionMap, IBMIInputResolver resolver) {

        // The same instance is taken from the project references, then configured and performed
        // for every resource and every taskref that names it.
        Iterator<TaskRef> iter = taskrefs.iterator();

        while (iter.hasNext()) {

            TaskRef taskref = iter.next();

            // Gets the task to execute
            String taskId = taskref.getTaskId();
            // A taskref with no id, or with an unknown id, logs an error and returns. That taskref
            // and every later one are skipped for this resource, and the build does not fail.
            if (taskId == null) {
                String msg = "Error: No command set was found. The refid parameter was not specified for the <taskref> element.";
                log(msg, Project.MSG_ERR);
                return;
            }

            Object obj = getProject().getReference(taskId); //IBMIGenericBuildTask2 object
            if (obj == null) {
                String msg = "Error: No command set was found with an ID matching the refid attribute specified in the <taskref> element. refid attribute specified: "
                        + taskId;
                log(msg, Project.MSG_ERR);
                return;
            }

            // A reference of any other type is skipped without a message, and the loop goes on.
            if (obj instanceof IBMIGenericBuildTask2) {
                IBMIGenericBuildTask2 genericBuildTask = (IBMIGenericBuildTask2)obj;

                // Pass the current Iterative source Resource to IBMIGenericBuildTask2
                genericBuildTask.setCurrentIterativeResource(currentIterativeResource);

                // Pass other inputs to IBMIGenericBuildTask2
                genericBuildTask.setAggregatedInputs(aggregateInputs);
                genericBuildTask.setDependencyInputs(dependencyInputs);

                // Pass the build target ouput to IBMIGenericBuildTask2 if this attribute value is provided for the build target
                // isEmptyOutput checks if the output is empty or not; outputObject is an global variable that value was set in createOutput()
                if (!isEmptyOutput(outputObject))
                    genericBuildTask.setOutputObject(outputObject);

                // The same map object is handed to every command set and every iteration.
                genericBuildTask.setGlobalAndTargetVariables(variableSubstitutionMap);

                /* Pass the IBMIBuildTaskRef local variables to IBMIGenericBuildTask2*/
                Variables localVariables = taskref.getVariables();
                // Local variables are passed only when the taskref has a variables element.
                if(localVariables !=null)
                	genericBuildTask.setTaskLocalVariables(localVariables.iterator());

                // Set input supportive resolver
                genericBuildTask.setInputResolver(resolver);

                // set _systemref by setSystemref method
                genericBuildTask.setSystemref(_systemref);
                genericBuildTask.setBuildSpecTargetName(getBuildSpecTargetName());

                // Perfrom this command set
                genericBuildTask.perform();
            }
        }
    }

    /**
     * populate ant target and global variables to the variableSubstitutionMap
     * 
     * @param parametersMap
     */
    private void populateGlobalAntTargetVariables(HashMap<String, String> parametersMap) {
        // using action project to get global variables
        // parameters' name format "&name"

        String baseLiblValue = getProject().getProperty(BASELIBL_ANT_NAME);
        // &SP puts the fix list first, then the base list. Example: fixlibl "FIXLIB" and baselibl
        // "QGPL QTEMP" give "FIXLIB QGPL QTEMP". A blank fixlibl counts as absent. With both
        // absent the value is "".
        String fixLiblValue = getProject().getProperty(FIXLIBL_ANT_NAME);
        String spValue = "";

        if (fixLiblValue == null || fixLiblValue.trim().length() <= 0) {
            if (baseLiblValue != null) {
                spValue = baseLiblValue.trim();
            }
        } else {
            if (baseLiblValue != null) {
                // Only the base value is trimmed in this branch; the fix value is used as given.
                spValue = spValue + fixLiblValue + " " + baseLiblValue.trim();
            } else {
                spValue = fixLiblValue.trim();
            }
        }
        parametersMap.put(SEARCH_PATH_VARIABLE_NAME, spValue);
        String srcLibValue = getProject().getProperty(SRCLIB_ANT_NAME);
        String objLibValue = getProject().getProperty(OBJLIB_ANT_NAME);
        // Missing library properties become empty strings, so &SRCLIB and &OBJLIB are always
        // present in the map.
        if (srcLibValue == null) {
            srcLibValue = "";
        }
        if (objLibValue == null) {
            objLibValue = "";
        }
        parametersMap.put(SRC_LIB_VARIABLE_NAME, srcLibValue);
        parametersMap.put(OBJ_LIB_VARIABLE_NAME, objLibValue);

        // Only global variables of type *STRING are added to the map
        Iterator<IBMIVariable> gVIt = globalvariables != null ? globalvariables.iterator() : null;
        // Names are upper-cased, so a global named &sp in any case replaces the &SP value built
        // from the properties.
        while (gVIt != null && gVIt.hasNext()) {
            IBMIVariable thisVariable = gVIt.next();

            String variableName = thisVariable.getName();
            if (variableName == null) {
                continue;
            }
            variableName = variableName.toUpperCase();
            String variableValue = thisVariable.getValue(); // No need to resolve the variables inside value when this attribute was set in antlib
            String variableType = thisVariable.getType().trim();
            // Only *STRING globals are kept. Their value is stored as given, without expansion.
            if (variableType == null || !variableType.equalsIgnoreCase("*STRING")) {
                continue;
            }
            parametersMap.put(variableName, variableValue);
        }

        // get value of target variables and add them into the map
        Iterator<IBMIVariable> tVIt = targetvariables != null ? targetvariables.iterator() : null;

        while (tVIt != null && tVIt.hasNext()) {

            IBMIVariable thisVariable = tVIt.next();
            // get name and value
            String variableName = thisVariable.getName();
            String variableValue = thisVariable.getValue();
            if (variableName == null) {
                continue;
            }

            variableName = variableName.toUpperCase();
            String variableType = thisVariable.getType().trim();
            // Types other than *STRING and *INPUT are ignored.
            if (variableType.equalsIgnoreCase("*STRING")) { // variable of type *STRING
                String valueFoundInMap = null;

                // A value starting with & is looked up once, ignoring case, among entries already
                // in the map. Example: global &LIB = "MYLIB" and target value "&lib" give "MYLIB".
                // If nothing matches, the reference text itself is stored. There is no chained
                // expansion.
                if (variableValue != null && variableValue.startsWith("&")) { // variableValue may be a global variable/parameter
                    // try to get resolved value from passed in parameters
                    valueFoundInMap = parametersMap.get(variableValue.toUpperCase());
                    if (valueFoundInMap != null) { // such parameter exists
                        variableValue = valueFoundInMap;
                    }
                }
                parametersMap.put(variableName, variableValue);
            } else if (variableType.equalsIgnoreCase("*INPUT")) { // variable of type *INPUT
                // constrcut the value based on the input id and format

                String variableFormat = thisVariable.getFormat();
                // *INPUT stores a reference, not a value. Input src with format *NAME gives
                // "&SRC.*NAME", which mergeVariables later replaces with the resolved list.
                variableValue = "&" + variableValue + "." + variableFormat;
                parametersMap.put(variableName, variableValue.toUpperCase());
            }
        }
    }

    /**
     * Resolve the aggregated input variables (*NAME & *QUALIFIED_NAME)
     * 
     * @param aggregateInputs
     *            aggregate inputs
     * @param resolver
     *            input resolver
     * @param inputTypeVariablesMap
     *            map receiving the resolved input variables
     */
    protected void resolveAggregateInputVariables(List<IBMIInput> aggregateInputs, IBMIInputResolver resolver,
            HashMap<String, String> inputTypeVariablesMap) {

        // Builds two space-separated lists per aggregate input, in resolved order. Example:
        // members A and B in MYLIB/QRPGLESRC give *QUALIFIED_NAME "MYLIB/QRPGLESRC(A)
        // MYLIB/QRPGLESRC(B)" and *NAME "A B".
        for (int i = 0; i < aggregateInputs.size(); i++) {
            IBMIInput thisInput = aggregateInputs.get(i);
            String inputId = thisInput.getId();

            String variableKeyQualifiedName = "&" + inputId + ".*QUALIFIED_NAME";
            String concatenatedValueForQualifiedName = "";
            String variableKeyBaseName = "&" + inputId + ".*NAME";
            String concatenatedValueForBaseName = "";

            try {
                // execute resolves every aggregate input before calling this.
                Collection<Object> sourceResourceSet = resolver.getResolvedResource(thisInput);

                Iterator<Object> iter = sourceResourceSet.iterator();
                while (iter.hasNext()) {
                    // Members are tested before objects. A resource of any other type adds nothing
                    // to either list.
                    Object currentResource = iter.next();

                    // If resolved Member is used in the current inputs

                    if (currentResource instanceof IISeriesHostMemberNameOnly) {
                        IISeriesHostMemberNameOnly currentMember = (IISeriesHostMemberNameOnly)currentResource;

                        String memberQualifiedName = "";
                        String memberName = currentMember.getName(); // This is a reference to a HostMember object's getName() 
                        String memberFileName = currentMember.getFile(); // This is a reference to a HostMember object's PhysicalFile()
                        String memberLibraryName = currentMember.getLibrary(); // This is a reference to a HostMember object's getLibrary() 
                        memberQualifiedName = memberLibraryName + "/" + memberFileName + "(" + memberName + ")";

                        // Add the current member into the result string
                        if (concatenatedValueForQualifiedName.trim().length() <= 0) { // concatenatedValueForQualifiedName is empty now
                            concatenatedValueForQualifiedName = memberQualifiedName;
                        } else {
                            concatenatedValueForQualifiedName = concatenatedValueForQualifiedName + " " + memberQualifiedName;
                        }
                        if (concatenatedValueForBaseName.trim().length() <= 0) { // concatenatedValueForBaseName is empty now
                            concatenatedValueForBaseName = memberName;
                        } else {
                            concatenatedValueForBaseName = concatenatedValueForBaseName + " " + memberName;
                        }
                    } else if (currentResource instanceof IISeriesHostObjectBrief) {
                        // If the resolved SourceFile is used in the current inputs
                        IISeriesHostObjectBrief currentObject = (IISeriesHostObjectBrief)currentResource;

                        String memberName = currentObject.getName();
                        String memberLibraryName = currentObject.getLibrary();

                        String memberQualifiedName = "";
                        // only concatenate library with file name if it is an Object, not a Library
                        if (IBMIBuildTaskUtils.isLibraryType(currentObject)) {
                            memberQualifiedName = memberName;
                        } else {
                            memberQualifiedName = memberLibraryName + "/" + memberName;
                        }

                        // Add the current member into the result string
                        if (concatenatedValueForQualifiedName.trim().length() <= 0) { // concatenatedValueForQualifiedName is empty now
                            concatenatedValueForQualifiedName = memberQualifiedName;
                        } else {
                            concatenatedValueForQualifiedName = concatenatedValueForQualifiedName + " " + memberQualifiedName;
                        }
                        if (concatenatedValueForBaseName.trim().length() <= 0) { // concatenatedValueForBaseName is empty now
                            concatenatedValueForBaseName = memberName;
                        } else {
                            concatenatedValueForBaseName = concatenatedValueForBaseName + " " + memberName;
                        }
                    }
                }
                // Put the variableName <key, value> into the HashMap
                inputTypeVariablesMap.put(variableKeyQualifiedName.toUpperCase(), concatenatedValueForQualifiedName);
                inputTypeVariablesMap.put(variableKeyBaseName.toUpperCase(), concatenatedValueForBaseName);
            } catch (Exception e) {//report any failure as a BuildException
                // A failure for any input ends the build with this task's location.
                BuildException exception = new BuildException("property attribute is required.", getLocation());
                String location = exception.getLocation().toString();

                log("ERROR: error encountered when resolving aggregate input variables" + location, Project.MSG_ERR);
                throw exception;
            }

        }

    }

    /**
     * Replaces each value that exactly equals an input key (e.g. "&SRC.*NAME") with that input's
     * resolved list. Other values stay as they are.
     */
    private void mergeVariables(HashMap<String, String> inputTypeVariablesMap, HashMap<String, String> variableSubstitutionMap) {
        Set<String> keySet = variableSubstitutionMap.keySet();
        Iterator<String> keyIterator = keySet.iterator();
        if (keyIterator == null) { // Map is empty
            return;
        }

        while (keyIterator.hasNext()) {
            String paramName = keyIterator.next();
            // All keys are already upper case, so the put below only replaces values of existing
            // keys. Adding a new key during this key-set iteration would throw
            // ConcurrentModificationException.
            paramName = paramName.toUpperCase(); //e.g. &PGMNAME
            String paramValue = variableSubstitutionMap.get(paramName); // Get the corresponding value from the variableSubstitutionMap




            // Get the corresponding value from the variablesMap if the paramValue starts with "&"

            if (paramValue != null && inputTypeVariablesMap != null) {
                // The lookup needs an exact match, so the value must be upper case, as *INPUT
                // values are.
                if (paramValue.startsWith("&") || paramValue.endsWith(".*QUALIFIED_NAME") || paramValue.endsWith(".*NAME")) {
                    String mappedParamValue = inputTypeVariablesMap.get(paramValue);
                    if (mappedParamValue != null) {
                        paramValue = mappedParamValue;
                    }
                }
            }

            if (paramName != null && paramValue != null) {
                variableSubstitutionMap.put(paramName, paramValue);
            }
        } //end of while loop
    }

    /**
     * Checks whether the current build element has an iterate input
     * 
     * @return true or false
     */
    private boolean hasIterateInput() {
        return (iterateInput != null ? true : false);
    }

    protected void setBuildSpecTargetName(String buildSpecTargetName) {
        this.buildSpecTargetName = buildSpecTargetName;
    }

    protected String getBuildSpecTargetName() {
        return buildSpecTargetName;
    }

    private String buildSpecTargetName = ""; // the name of the build target

    /**
     * Clears the categorized inputs so that a later categorizeInputs does not see the old iterate
     * input as a second one. The lists are emptied, not set to null.
     */
    protected void cleanUp() {
        iterateInput = null;
        if (aggregateInputs != null) {
            aggregateInputs.clear();
        }
        if (dependencyInputs != null) {
            dependencyInputs.clear();
        }
    }
}
