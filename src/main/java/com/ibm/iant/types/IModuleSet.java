package com.ibm.iant.types;

/**
 * This class represents a multiple <code>Module</code> resource collection.
 *
 * string patterns can be used for the library names and Module names.
 */
public class IModuleSet extends AbstractIObjectSet {

   // the factory method that says this is the kind of pattern set to use,
   // this cannot be done at this level, so the create sub-classes must create
   // the correct sub-class and handle their own create methods
   //
   // create supported by subclass, call upward to get the easy stuff done
    /**
    * Add a <code>IModulePatternSet</code>
    */
    public IModulePatternSet createIModulePatternSet() {
        // The new pattern set is registered with the superclass and returned; the cast restores
        // the module-specific type.
        return (IModulePatternSet) super.createIPatternSet(new IModulePatternSet());

}

}  // **********  end of IModuleSet.java   **********
