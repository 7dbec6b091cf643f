/*
 * Marks an exclusion pattern as its own type, adding nothing to Pattern.
 */
package com.ibm.iant.types.build;

import com.ibm.iant.types.Pattern;

public class IBMIExclude extends Pattern {
}
