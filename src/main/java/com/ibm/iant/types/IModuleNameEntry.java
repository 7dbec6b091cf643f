package com.ibm.iant.types;

/**
 * Extension to INameEntry which implements the getType method specific
 * for module entries which are to be of type *MODULE
 */
public class IModuleNameEntry extends IAbstractObjectEntry {

    /**
     * Fixed, with no setter, so module entries always filter on *MODULE.
     */
    private final String type = "*MODULE";

// Methods

    /**
     * Get the type of matching objects.
     *
     * @return String the object type
     */
    public String getType() {
        return type;
    }

}
