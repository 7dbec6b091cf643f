package com.ibm.iant.types;

/**
 * Extension to INameEntry which implements the getType method specific
 * for service program entries which are to be of type *SRVPGM
 */
public class IServiceProgramNameEntry extends IAbstractObjectEntry {

    private final String type = "*SRVPGM";

// Methods

    /**
     * Get the type of matching objects.
     *
     * @return String the object type
     */
    public String getType() {
        // Fixed, with no setter, so these entries always filter on *SRVPGM.
        return type;
    }

}
