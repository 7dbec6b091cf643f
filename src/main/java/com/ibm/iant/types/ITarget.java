package com.ibm.iant.types;

import org.apache.tools.ant.types.DataType;

/** 
 * Defines the target when creating source-target mappings.
 * It holds one resource set of include/exclude patterns for
 * mapping resources from a source to a target.
 *
 */
public class ITarget extends DataType {

// Data members

    /**
     * The resource set which holds the contents of this mapping.
     */
    private AbstractIResourceSet resourceSet = null;

    
// Nested element factories

    /**
     * Create an object to hold include/exclude patterns for libraries.
     */
    public ILibrarySet createILibrarySet() {
      // Each create call replaces the previous set, so only the last nested set of any kind is
      // kept.
      resourceSet = new ILibrarySet();
      return (ILibrarySet) resourceSet;
    }

    /**
     * Create an object to hold include/exclude patterns for objects.
     */
    public IObjectSet createIObjectSet() {
      resourceSet = new IObjectSet();
      return (IObjectSet) resourceSet;
    }

    /**
     * Create an object to hold include/exclude patterns for members.
     */
    public IMemberSet createIMemberSet() {
      resourceSet = new IMemberSet();
      return (IMemberSet) resourceSet;
    }
    
// Methods


    /**
     * Get the AbstractResourceSet that holds the contents of this mapping
     *
     * @return The resource set
     */
    public AbstractIResourceSet getAbstractResourceSet() {
      // Null when no nested set was created.
      return resourceSet;
    }

}
