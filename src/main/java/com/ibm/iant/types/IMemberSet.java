package com.ibm.iant.types;

import com.ibm.etools.iseries.comm.ISeriesListMembers;
import com.ibm.etools.iseries.comm.filters.ISeriesMemberFilterString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * This class represents a multiple members resource collection.
 *
 * string patterns can be used for the library names, file names and member names.
 */
public class IMemberSet extends AbstractIResourceSet {

// Data members

    /**
     * API attribute of library
     */
    private String library;
    
    /**
     * API attribute of source file name
     */
    private String fileName;

// Constructors

    /**
     * this class implements a default constructor
     */
    public IMemberSet() {
        // Both default to "*" until set.
        library = "*";
        fileName = "*";
    }

 // Methods

// Attribute methods

    /**
     * Sets the library attribute of this resource collection.
     *
     * @param library A library name
     */
    public void setLibrary(String library) {
        this.library = library;

        logResourceSetParam(getProject(), "[IMemberSet] library --> "+library);
    }

    /**
     * Sets the filename attribute of this resource collection.
     *
     * @param fileName A file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;

        logResourceSetParam(getProject(), "[IMemberSet] filename --> "+fileName);
    }

   // the factory method that says this is the kind of pattern set to use,
   // this cannot be done at this level, so the create sub-classes must create
   // the correct sub-class and handle their own create methods
   //
   // create supported by subclass, call upward to get the easy stuff done
    /**
     * Add a <code>IMemberPatternSet</code>
     */
    public IMemberPatternSet createIMemberPatternSet() {
        // The new pattern set is registered with the superclass and returned; the cast restores
        // the member-specific type.
        return (IMemberPatternSet) super.createIPatternSet(new IMemberPatternSet());
    }

//// Methods are from interface IResourceCollection

/**
 * return this member set as a list of members
 * @return Iterator
 * @throws Exception if there is an error
 * @see com.ibm.iant.types.AbstractIResourceSet#iterator()
 */
public Iterator iterator() throws Exception {

    Project p = getProject();

    // **declarations
    int i;                        // array index
    String pattern = null;

    // **logic
    ISeriesMemberFilterString filterString=null;

    // get the system object if we have it
    ISeriesListMembers listMembers = new ISeriesListMembers(getAS400());

    // get all the pattern sets for the member filter string
    List<IPatternSet> patternsList = getIPatternsList();


    Iterator iter = patternsList.iterator();


    Vector<String> retVector = new Vector<String>();

    // merge the list
    List includeList = new Vector(); //work with a List, and convert it to Iterator at the last
    // Both lists keep first-seen order and hold no duplicates, because each add is preceded by a
    // contains check, which relies on the results' equals.
    List excludeList = new Vector(); //same

    // at this point, we are ready to go through the pattern sets list
    // so that we can gather all the filter strings
    while (iter.hasNext()) {
      // note that we only get exclude patterns below, as we really want to get include first
       IMemberPatternSet patternSet = (IMemberPatternSet) iter.next();
       String[] patterns = patternSet.getIncludePatterns(p);
       // 1. process include list
       for (i = 0; i < patterns.length; i++) {
           pattern = patterns[i];
           // go through library list
           StringTokenizer sTokens = new StringTokenizer(library);
           HashMap retObjects = new HashMap();
           // The library attribute is split on whitespace, so "LIBA LIBB" sends one query per
           // library for every include pattern.
           while (sTokens.hasMoreTokens()) {
        	   // For example, "LIBA", "QRPGLESRC" and "(ABC*) MBRTYPE(RPGLE)" give
        	   // "LIBA/QRPGLESRC(ABC*) MBRTYPE(RPGLE)".
        	   filterString = new ISeriesMemberFilterString(sTokens.nextToken()+"/"+fileName+pattern);
        	   // Includes are limited to source physical files; the exclude queries below set no
        	   // object type.
        	   filterString.setObjectType("*FILE:PF*-SRC");
        	   
               List filterResults = null;
               // get the list of resources back from iSeries Access
               try {
	                // Any listing failure fails the whole build, with the filter string in the
	                // message.
	                filterResults = listMembers.getList(filterString);
	                // merge the stuff back together!
	
	                Iterator filterResultIterator = filterResults.iterator();
	                while ((filterResultIterator != null) && filterResultIterator.hasNext()) {
	                    Object thisResult = filterResultIterator.next();
	                    if (includeList.contains(thisResult) == false)  // only add new ones
	                       includeList.add(thisResult);
	                }
               } 
               catch (Exception e) {throw new BuildException("Cannot list members " + filterString + ": " + e.getMessage(), e);}
           } //go through library list
         }
       //2. process exclude list
       patterns = patternSet.getExcludePatterns(p);
       // Only exclude patterns are checked for null; the include patterns are used as returned.
       if (patterns != null) {
    	   // go through library list
    	   StringTokenizer sTokens = new StringTokenizer(library);
	       while (sTokens.hasMoreTokens()) {
	           String libraryName = sTokens.nextToken();
			   for (i = 0; i < patterns.length; i++) {
		           pattern = patterns[i];
		
		           filterString = new ISeriesMemberFilterString(libraryName+"/"+fileName+pattern);
	
		           // get the list of resources back from iSeries Access
		           List filterResults = null;
		           try {
		        	   filterResults = listMembers.getList(filterString);
			           // merge the stuff back together!
		
			           Iterator filterResultIterator = filterResults.iterator();
			           while ((filterResultIterator != null) && filterResultIterator.hasNext()) {
			               Object thisResult = filterResultIterator.next();
			               if (excludeList.contains(thisResult) == false)  // only add new ones
			                   excludeList.add(thisResult);
			           }
		           } 
		           catch (Exception e) {throw new BuildException("Cannot list members " + filterString + ": " + e.getMessage(), e);}
		       } // for patterns
	       } //go through library list
	   } //pattern!=null
   }

   // Excludes are applied once after every pattern set has run, so an exclude in one set also
   // removes members included by another set.
   if(excludeList.size() > 0) {
	   includeList.removeAll(excludeList);
   }
   // Members come out in the order they were first included.
   return (includeList.iterator());
 }

}  // **********   end of IMemberSet.java   **********
