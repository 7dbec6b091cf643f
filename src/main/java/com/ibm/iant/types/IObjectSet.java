package com.ibm.iant.types;

/**
 * This class represents a multiple object resource collection.
 */
public class IObjectSet extends AbstractIObjectSet {


   // the factory method that says this is the kind of pattern set to use,
   // this cannot be done at this level, so the create sub-classes must create
   // the correct sub-class and handle their own create methods
   //
   // create supported by subclass, call upward to get the easy stuff done
    /**
     * Add a <code>IObjectPatternSet</code>.
     * @return the added pattern set
     */
    public IObjectPatternSet createIObjectPatternSet() {
        // The new pattern set is registered with the superclass and returned; the cast restores
        // the object-specific type.
        return (IObjectPatternSet) super.createIPatternSet(new IObjectPatternSet());
    }



}  // **********   end of IObjectSet.java   **********
