package com.ibm.iant.types;

/**
 * Extension to INameEntry which implements the getType method specific
 * for object entries.
 */
public class IObjectNameEntry extends IAbstractObjectEntry {

// Data members

    /**
     * API attribute for object type
     */
    private String type;

// Constructors

    /**
     * this class implements a default constructor
     */
    public IObjectNameEntry() { // default constructor
        // "*" matches any object type until setType is called.
        type = "*";
    }

// Methods

    /**
     * allow setting the type of matching object.
     * ant user interface is a property of ObjectNameEntry called "type"
     * also used by resource filter string support, see get for details
     * @param type The desired object type filter
     */
     public void setType(String type) {
        // Stored as given with no check, so whatever is set here is what getType returns.
        this.type = type;
        logNameParam(getProject(), "[IObjectNameEntry] type --> "+type);
     }


    /**
     * Get the type of matching object.
     * ant user interface is a property of ObjectNameEntry called "type"
     * also used by resource filter string method to get the desired object type filter
     * @return String the object type
     */
    public String getType() {
      return type;
    }

}
