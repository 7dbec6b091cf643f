/*
 * Describes one build input by id, label and type, plus its include and exclude patterns. Each
 * nested pattern is created and registered by a factory method, then read back in order through an
 * iterator.
 */
package com.ibm.iant.types.build;

import java.util.Iterator;
import java.util.Vector;

public class IBMIInput {

  public final static String ITERATE = "*ITERATE";
  public final static String AGGREGATE = "*AGGREGATE";
  public final static String DEPENDENCY = "*DEPENDENCY";

  private String id;
  private String label;
  /**
   * Defaults to *ITERATE; setType stores any string without checking it against the three
   * constants.
   */
  private String type = IBMIInput.ITERATE;

  private final Vector<IBMIInclude> includeList = new Vector<IBMIInclude>();
  private final Vector<IBMIExclude> excludeList = new Vector<IBMIExclude>();

  public IBMIInput() {

  }

  public void setId(String id) {
    this.id = id;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getId() {
    return this.id;
  }

  public String getType() {
    return this.type;
  }

  /**
   * Adds the new pattern to the list before returning it, so settings applied later show up when
   * iterating.
   */
  public IBMIInclude createInclude() {
    IBMIInclude include = new IBMIInclude();
    includeList.add(include);
    return include;
  }

  public IBMIExclude createExclude() {
    IBMIExclude exclude = new IBMIExclude();
    excludeList.add(exclude);
    return exclude;
  }

  /**
   * Returns an iterator over the live Vector, so adding patterns during iteration makes it fail.
   */
  public Iterator<IBMIInclude> getIncludeIterator() {
    if (includeList != null)
      return includeList.iterator();
    else
      return null;
  }

  public Iterator<IBMIExclude> getExcludeIterator() {
    if (excludeList != null)
      return excludeList.iterator();
    else
      return null;
  }

}
