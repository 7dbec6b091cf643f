package com.ibm.iant.types;

import com.ibm.iant.types.build.IBMIVariable;

import java.util.Iterator;
import java.util.Vector;

public class Variables {

    private Vector<IBMIVariable> bMIVariables;

// Constructors     
    public Variables() {
	bMIVariables = new Vector<IBMIVariable>();
    }

// Methods
    public IBMIVariable createVariable() {
	IBMIVariable bMIVariable = new IBMIVariable();
	bMIVariables.add(bMIVariable);
	return bMIVariable;
    }

    public Iterator<IBMIVariable> iterator() {
	return bMIVariables.iterator();
    }

}
