/*
 * Keeps an ordered list of IBMIVariable entries; createVariable appends an empty one and returns
 * it for the caller to set, and iterator walks them in creation order.
 */
package com.ibm.iant.types;

import com.ibm.iant.types.build.IBMIVariable;

import java.util.Iterator;
import java.util.Vector;

public class Variables {

    private Vector<IBMIVariable> variables;

// Constructors     
    public Variables() {
	variables = new Vector<IBMIVariable>();
    }

// Methods
    public IBMIVariable createVariable() {
	IBMIVariable variable = new IBMIVariable();
	variables.add(variable);
	return variable;
    }

    public Iterator<IBMIVariable> iterator() {
	return variables.iterator();
    }

}
