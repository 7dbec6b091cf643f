/*
 * Holds nested objects and members entries; each create method stores the new instance before
 * returning it, so settings the caller applies afterwards appear through the iterators.
 */
package com.ibm.iant.types;

import java.util.Iterator;
import java.util.Vector;

public class References {

    private Vector<Objects> objectsList;
    private Vector<Members> membersList;

// Constructors    
    public References() {
	objectsList = new Vector<Objects>();
	membersList = new Vector<Members>();
    }

// Methods
    public Members createMembers() {
	Members members = new Members();
	membersList.add(members);
	return members;
    }

    /**
     * Each call adds another entry without checking for duplicates, so equal objects entries can
     * appear more than once.
     */
    public Objects createObjects() {
	Objects objects = new Objects();
	objectsList.add(objects);
	return objects;
    }

    public Iterator<Members> membersIterator() {
	return membersList.iterator();
    }

    public Iterator<Objects> objectsIterator() {
	return objectsList.iterator();
    }

}
