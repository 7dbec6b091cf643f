/*
 * Gathers nested members and objects entries: each create method appends a new instance to its
 * list and returns it to be filled in, so the iterators yield entries in creation order.
 */
package com.ibm.iant.types;

import java.util.Iterator;
import java.util.Vector;

public class Pattern {

    private Vector<Members> membersList;
    private Vector<Objects> objectsList;

// Constructors
    public Pattern() {
	membersList = new Vector<Members>();
	objectsList = new Vector<Objects>();
    }

// Methods
    public Members createMembers() {
	Members members = new Members();
	membersList.add(members);
	return members;
    }

    public Objects createObjects() {
	Objects objects = new Objects();
	objectsList.add(objects);
	return objects;
    }

    /**
     * Returns an empty iterator when no members were ever created, since the list starts empty.
     */
    public Iterator<Members> membersIterator() {
	return membersList.iterator();
    }

    public Iterator<Objects> objectsIterator() {
	return objectsList.iterator();
    }

}
