package com.ibm.iant.types;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Extension to NameEntry which implements the getPatternString method specific
 * for member entries which require a type parameter added to the pattern string
 */
public class IMemberNameEntry extends INameEntry {

    private String type;
    private final String srcFile;  // srcfile is always * for members

    // ****************************************************
    // *  default constuctor
    // ****************************************************
    public IMemberNameEntry() {	// default constructor
      // Type defaults to "*" until setType is called; srcFile is final and always "*".
      type = "*";
      srcFile = "*";
    }
    
    // ****************************************************
    // *  set the name of the object selection entry
    // ****************************************************
    public void setName(String name) {
    	// Checked before super.setName, so a name of 11 or more characters is never stored. It is
    	// logged as an error and fails the build. A null name throws NullPointerException.
    	if (name.length() > 10) {
    		log("Member name cannot be more than 10 characters.", Project.MSG_ERR);
    		throw new BuildException("Member name cannot be more than 10 characters.");
    	}
        // call the super to do the grunt work
        super.setName(name);
    }
    
    // ****************************************************
    // *  set the type of the object selection entry
    // ****************************************************
    /**
     * allow setting the type of matching object.
     * ant user interface is a property of IMemberNameEntry called "type"
     * also used by resource filter string support, see get for details
     * @param type The desired object type filter
     */
    public void setType(String type) {
        this.type = type;
        logNameParam(getProject(), "[IMemberNameEntry] type   --> "+type);
    }



    // ****************************************************
    // *  get the type of the object selection entry
    // ****************************************************

    /**
     * Get the type of matching object.
     * ant user interface is a property of IMemberNameEntry called "type"
     * also used by the pattern string to get the desired member type filter
     * @return String the member type
     */
    public String getType() {
        return type;
    }

    // ****************************************************
    // *  get information for patternString
    // ****************************************************

    /**
     * Returns the pattern string represented by this
     * IMemberNameEntry, in the format "(name) MBRTYPE(type)".
     */
    protected String getPatternString() {
        // Name "ABC*" with type "RPGLE" gives "(ABC*) MBRTYPE(RPGLE)"; with the default type it
        // gives "(ABC*) MBRTYPE(*)".
        return "(" + getName()+") "
               + "MBRTYPE(" + getType()+")";
    }


}  // **********   end of IMemberNameEntry.java   **********
