package com.ibm.iant.types;

/**
 * This class is an specialization of the Abstract Pattern Set
 * for IObjectPatternSet.  This class defines a container for multiple
 * levels of include/exclude resources for generic iSeries objects.
 */
public class IObjectPatternSet extends IPatternSet {

// Methods

  // *** Factory method to return the Object-specific pattern source ***

  //* an overridden method to ensure creation of the correct source
  protected INameEntry createINameEntry() {
    // Entries nested here are IObjectNameEntry, whose type can be set per entry.
    INameEntry src = new IObjectNameEntry();
    return src;
  }

  // *** clone method implementation *** 
  public Object clone() {
    // The cast only narrows; the declared return type stays Object.
    return (IObjectPatternSet) super.clone();
  }

}  // **********   end of IObjectPatternSet.java   **********
