package com.ibm.iant.types;

/**
 * This class is an specialization of the Abstract Pattern Set
 * for IServiceProgramPatternSet.  This class defines a container for multiple
 * levels of include/exclude resources for Service Programs.
 */
public class IServiceProgramPatternSet extends IPatternSet {

// Methods

  // *** Factory method to return the Service Program-specific pattern source ***

  //* an overridden method to ensure creation of the correct source
  protected INameEntry createINameEntry() {
    // Entries nested here are IServiceProgramNameEntry, whose type is always *SRVPGM.
    INameEntry src = new IServiceProgramNameEntry();
    return src;
  }

  // *** clone method implementation *** 
  public Object clone() {
    // The cast only narrows; the declared return type stays Object.
    return (IServiceProgramPatternSet) super.clone();
  }

}  // **********   end of IServiceProgramPatternSet.java   **********
