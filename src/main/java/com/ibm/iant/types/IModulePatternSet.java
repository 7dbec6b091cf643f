package com.ibm.iant.types;

/**
 * This class is an specialization of the Abstract Pattern Set
 * for IModulePatternSet.  This class defines a container for multiple
 * levels of include/exclude resources for Modules.
 */
public class IModulePatternSet extends IPatternSet {

// Methods

  // *** Factory method to return the Modules-specific pattern source ***

  //* an overridden method to ensure creation of the correct source
  protected INameEntry createINameEntry() {
    // Entries nested here are IModuleNameEntry, whose type is always *MODULE.
    INameEntry src = new IModuleNameEntry();
    return src;
  }
  
  // *** clone method implementation *** 
  public Object clone() {
    // The cast only narrows; the declared return type stays Object.
    return (IModulePatternSet) super.clone();
  }

}  // **********   end of IModulePatternSet.java   **********
