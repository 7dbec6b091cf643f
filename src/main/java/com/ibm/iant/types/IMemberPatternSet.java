package com.ibm.iant.types;

/**
 * This class is an specialization of the Abstract Pattern Set
 * for IMemberPatternSet.  This class defines a container for multiple
 * levels of include/exclude resources for member type resource.
 */
public class IMemberPatternSet extends IPatternSet {

// Methods

  // *** Factory method to return the Members-specific pattern source ***

  //* an overridden method to ensure creation of the correct source
  protected INameEntry createINameEntry() {
    // Entries nested here are IMemberNameEntry, so they carry a member type and the 10-character
    // name limit.
    INameEntry src = new IMemberNameEntry();
    return src;
  }

  // *** clone method implementation *** 
  public Object clone() {
    // The cast only narrows; the declared return type stays Object.
    return (IMemberPatternSet) super.clone();
  }

}  // **********   end of IMemberPatternSet.java   **********
