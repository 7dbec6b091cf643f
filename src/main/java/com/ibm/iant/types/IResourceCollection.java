package com.ibm.iant.types;

import java.util.Iterator;

/**
 * This interface represents a collection of iSeries resources.
 */
public interface IResourceCollection {


    /**
     * Get a iterator that will iterate through filtered collection
     * of iSeries resources.
     * @return an iterator that retrieves the filtered collection of system resources
     * @throws Exception
     */
    public Iterator iterator() throws Exception;
}
