/*
 * Turns the include and exclude entries of an IBMIInput into a set of host member and object
 * briefs, and caches that set for each input. resolve calls resolvedInputResources once for the
 * includes and once for the excludes. It keeps the included briefs in insertion order and drops
 * the excluded ones. For each entry a member, object or library set is built with the same project
 * and systemref, and its iterator supplies the briefs. Library names are upper-cased and passed
 * through substituteVars first. The cache in resolvedResource lasts until a cleanup method removes
 * it, and getResolvedResource only reads it.
 */
package com.ibm.iant.taskdefs.build;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberBrief;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.iant.types.ILibraryNameEntry;
import com.ibm.iant.types.ILibraryPatternSet;
import com.ibm.iant.types.ILibrarySet;
import com.ibm.iant.types.IMemberNameEntry;
import com.ibm.iant.types.IMemberPatternSet;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IObjectNameEntry;
import com.ibm.iant.types.IObjectPatternSet;
import com.ibm.iant.types.IObjectSet;
import com.ibm.iant.types.Members;
import com.ibm.iant.types.Objects;
import com.ibm.iant.types.build.IBMIExclude;
import com.ibm.iant.types.build.IBMIInclude;
import com.ibm.iant.types.build.IBMIInput;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class IBMIInputResolver {
	public static String copyright = "(c) Copyright IBM Corp 2010.";
	/**
	 * Maps each input to its resolved set; only resolve fills it and only the cleanup methods
	 * empty it.
	 */
	private final HashMap<IBMIInput, Set<Object>> resolvedResource;
	private final Project project;
	private final String systemref;
	
	/*
	 * constructor
	 */
	public IBMIInputResolver(Project project, String systemref) {
		this.project = project;
		this.systemref = systemref;
		resolvedResource = new HashMap<IBMIInput, Set<Object>>();	
	}
	/*
	 * resolved variables in the members and objects defined in IBMIInput and return the set of relevant loaded files.
	 */
	public Set<Object> resolve(IBMIInput ibmIInput, HashMap<String, String> resolvedVariableMap) throws Exception {
		if (ibmIInput == null) {
			return Collections.EMPTY_SET;
		}
		Set<Object> results = new LinkedHashSet<Object>();
				
		// A cached input returns its earlier set even when resolvedVariableMap differs from the
		// map used to build it, so call cleanup(ibmIInput) before resolving it again with new
		// variables.
		if (resolvedResource.containsKey(ibmIInput)) {
			return resolvedResource.get(ibmIInput);
		} else {
			Iterator<IBMIInclude> includeIterator = ibmIInput.getIncludeIterator();
			Iterator<IBMIExclude> excludeIterator = ibmIInput.getExcludeIterator();
			Vector<Object> includedResourceList = new Vector<Object>();
			Vector<Object> excludedResourceList = new Vector<Object>();			
			
			// Includes are gathered before excludes; the exclude list is only subtracted, so an
			// exclude that matches nothing leaves the result unchanged.
			resolvedInputResources(includeIterator, true, includedResourceList, resolvedVariableMap);
			resolvedInputResources(excludeIterator, false, excludedResourceList, resolvedVariableMap);
			
			results.addAll(includedResourceList);
			// removeAll compares by the briefs' equals, so an excluded item drops out only when
			// the brief found for the exclude equals the one found for the include.
			results.removeAll(excludedResourceList);
			resolvedResource.put(ibmIInput, results);
			
			return results;
		}
	}

	/*
	 * resolved variables in the members and objects defined in the fileset and return the set of relevant loaded files.
	 */
	protected void resolvedInputResources(Iterator<?> resourceIterator, boolean isInclude, 
			Vector<Object> resolvedResourceList, HashMap<String, String> map) throws Exception {
		// Walks each include or exclude element and, for each of its members and objects entries,
		// asks the host for matching briefs, appending new ones to resolvedResourceList. isInclude
		// only picks the cast and the word used in the error message. Any exception, including a
		// BuildException from substituteVars, is rethrown as a plain Exception whose message names
		// include or exclude and adds the cause's message.
		try {
			// resolved include/exclude members
			Iterator<Members> membersIterator = null;
			Iterator<Objects> objectsIterator = null;
			while(resourceIterator != null && resourceIterator.hasNext()) {
					if (isInclude) {
						IBMIInclude thisInclude = (IBMIInclude)resourceIterator.next();
						membersIterator = thisInclude.membersIterator();
						objectsIterator = thisInclude.objectsIterator();	
					} else {
						IBMIExclude thisExclude = (IBMIExclude)resourceIterator.next();
						membersIterator = thisExclude.membersIterator();
						objectsIterator = thisExclude.objectsIterator();
					}
				// extract the included members as per specification in the include/exclude statement
				HashMap<String,String> memberMapping = new HashMap<String,String>();
				while (membersIterator != null && membersIterator.hasNext()) {
					Members thisMembers = membersIterator.next();
					
					IMemberSet thisMemberSet = new IMemberSet();
					thisMemberSet.setProject(project);
					thisMemberSet.setSystemref(systemref);
					// Upper-cased again after substitution because a substituted value may be
					// lower case, e.g. "myvar" with MYVAR mapped to "devlib" gives "DEVLIB". The
					// file name is not substituted.
					thisMemberSet.setLibrary(substituteVars(thisMembers.getLibrary().toUpperCase(), map, project).toUpperCase());
					thisMemberSet.setFileName(thisMembers.getFile());
					
					IMemberPatternSet thisMemberPatternSet = thisMemberSet.createIMemberPatternSet();
					thisMemberPatternSet.setProject(project);
					
					// One include pattern carries the member name and type exactly as given, with
					// no variable substitution; only the library can use variables.
					IMemberNameEntry filter1 = (IMemberNameEntry)(thisMemberPatternSet.createInclude());
					filter1.setName(thisMembers.getName());
					filter1.setType(thisMembers.getType());
					
					Iterator<?> thisMembersIterator = thisMemberSet.iterator();
					
					while(thisMembersIterator != null && thisMembersIterator.hasNext()) {
						IISeriesHostMemberBrief thisResult = (IISeriesHostMemberBrief)thisMembersIterator.next();
						// The key is the file name followed by the member name, e.g. file
						// QRPGLESRC and member PGM1 give "QRPGLESRCPGM1"; String.valueOf turns a
						// null file into "null" rather than failing.
						String key = new StringBuilder(String.valueOf(thisResult.getFile()))
							.append(thisResult.getName()).toString();
						
						if(!memberMapping.containsKey(key)) {
							resolvedResourceList.add(thisResult);
							memberMapping.put(key, key);
						}
					}
				}
				
				HashMap<String,String> objectMapping = new HashMap<String,String>();
				while (objectsIterator != null && objectsIterator.hasNext()) {
					Objects thisObjects = objectsIterator.next();
					// IBMIBuildTaskUtils.isLibraryType separates entries that name libraries
					// themselves from entries that name objects inside a library.
					if(!IBMIBuildTaskUtils.isLibraryType(thisObjects)) {
						// Case 1: <objects> that is not of <object type="*LIB"/> 
						IObjectSet thisObjectSet = new IObjectSet();
						thisObjectSet.setProject(project);
						thisObjectSet.setSystemref(systemref);
						thisObjectSet.setLibrary(substituteVars(thisObjects.getLibrary().toUpperCase(), map, project).toUpperCase());
						
						IObjectPatternSet thisObjectPatternSet = thisObjectSet.createIObjectPatternSet();
						thisObjectPatternSet.setProject(project);
						
						// Name, type and attribute are used as given; only the library went
						// through substitution.
						IObjectNameEntry filter1 = (IObjectNameEntry)(thisObjectPatternSet.createInclude());
						filter1.setName(thisObjects.getName());
						filter1.setType(thisObjects.getType());
						filter1.setObjectAttribute(thisObjects.getAttribute());
						
						Iterator<?> thisObjectsIterator = thisObjectSet.iterator();
						
						while(thisObjectsIterator != null && thisObjectsIterator.hasNext()) {
							IISeriesHostObjectBrief thisResult = (IISeriesHostObjectBrief)thisObjectsIterator.next();
							// The key joins library, name, type and subtype, so the same name with
							// another type stays a separate result.
							String key = new StringBuilder(String.valueOf(thisResult.getLibrary()))
								.append(thisResult.getName())
								.append(thisResult.getType())
								.append(thisResult.getSubType()).toString();
							
							if(!objectMapping.containsKey(key)) {
								resolvedResourceList.add(thisResult);
								objectMapping.put(key, key);
							}
						}
					} 
					else {
						// Case 2 : <objects> that is of <library type="*LIB"/> 
						ILibrarySet thisLibSet = new ILibrarySet();
						thisLibSet.setProject(project);
						thisLibSet.setSystemref(systemref);
						
						ILibraryPatternSet thisLibraryPatternSet = thisLibSet.createILibraryPatternSet();
						thisLibraryPatternSet.setProject(project);
						
						ILibraryNameEntry filter1 = (ILibraryNameEntry)(thisLibraryPatternSet.createInclude());
						filter1.setName(substituteVars(thisObjects.getName().toUpperCase(), map, project).toUpperCase());
						
						Iterator<?> thisObjectsIterator = thisLibSet.iterator();
						// add library to resolvedResourceList
						while(thisObjectsIterator != null && thisObjectsIterator.hasNext()) {
							IISeriesHostObjectBrief thisResult = (IISeriesHostObjectBrief)thisObjectsIterator.next();
							String key = new StringBuilder(String.valueOf(thisResult.getLibrary()))
								.append(thisResult.getName())
								.append(thisResult.getType())
								.append(thisResult.getSubType()).toString();
						
							if(!objectMapping.containsKey(key)) {
								resolvedResourceList.add(thisResult);
								objectMapping.put(key, key);
							}
						}
					}
				}
			
			}
		} catch(Exception e) {
			String iteratorType = isInclude ? "include" : "exclude";
			String msg = new StringBuilder("ERROR: error encountered when resolving resource list from ")
				.append(iteratorType).append(" for an input. ").toString();
			if (e.getMessage() != null) {
				msg = new StringBuffer(msg).append(e.getMessage()).toString();
			}
			throw new Exception(msg, e);
		}
	}

	/*
	 * substitute any variables in the given string
	 */
	private String substituteVars(String input, HashMap<String,String> map, Project project){
		// Applies each map entry in turn to the running result, treating the key as a
		// case-insensitive regular expression, so regex metacharacters in a key take effect. A
		// later key can match text that an earlier key inserted, and key order is whatever the
		// HashMap gives.
		String result = input;
		boolean isAntProperty;
		
		Set<String> keys = map.keySet();
		Iterator<String> iterator = keys.iterator();	
		while(iterator != null && iterator.hasNext()) {
			String currentKey = iterator.next();
			String currentValue = map.get(currentKey);
	
			Pattern p = Pattern.compile(currentKey, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher m = p.matcher(result);
			StringBuffer sb = new StringBuffer();
			int start;
			isAntProperty = false;
			
			while (m.find()) {
				// skip matches that are only the prefix of a longer name
				start = m.end();
				if ((start < result.length()) &&
				    (IBMIBuildTaskUtils.isValidNameChar(result.charAt(start)))) continue;
								
				// A value recognised as an Ant property reference is replaced by the project
				// property of the extracted name; an unset property stops substitution with a
				// BuildException naming the value.
				if (IBMIBuildTaskUtils.isAntProperty(currentValue)) {
					String antPropertyValue = 
							project.getProperty(IBMIBuildTaskUtils.extractAntPropertyName(currentValue));
					if (antPropertyValue != null) {
						// quoteReplacement keeps '$' and '\' literal instead of letting them act
						// as group references.
						m.appendReplacement(sb,Matcher.quoteReplacement(antPropertyValue));
					} else {
						result = m.replaceAll(Matcher.quoteReplacement(""));
						isAntProperty = true;
						throw new BuildException("Ant property not set: " + currentValue);
					}
				} else {
					m.appendReplacement(sb,Matcher.quoteReplacement(currentValue));
				}
			}
			if (!isAntProperty){
				// appendTail copies the text after the last match; without it the end of the input
				// would be lost.
				m.appendTail(sb);
				result = sb.toString();
			}
		}
		
		return result;
	}
	/*
	 * return the resolvedResource files for the given ibmIinput.
	 */
	public Set<Object> getResolvedResource(IBMIInput ibmIInput) {
		
		// Only reads the cache; before resolve has run for this input, or after cleanup, an empty
		// set comes back.
		Set<Object> results = resolvedResource.get(ibmIInput);
		if (results == null) {
			return Collections.EMPTY_SET;
		}
		
		return results;
	}	
	/*
	 * clean up the HashMap
	 */
	public void cleanup() {
		resolvedResource.clear();
	}
	/*
	 * clean up the HashMap for the speificied ibmIInput
	 */
	public void cleanup(IBMIInput ibmIInput) {
		// Forces the next resolve of this input to query the host again.
		resolvedResource.remove(ibmIInput);
	}
}
