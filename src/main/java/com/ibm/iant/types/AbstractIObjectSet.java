package com.ibm.iant.types;

import com.ibm.etools.iseries.comm.ISeriesListObjects;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.Project;

/**
 * Base class to define library as a parameter in the included attributes
 * for each of the objects. In addition to this, it provides an iterator
 * implementation to get the list of objects available in a specified library.
 */
public class AbstractIObjectSet extends AbstractIResourceSet {

	/** The library containing the objects */
	private String library = null;

	/**
	 * Set the library to search for objects. Several libraries may be given,
	 * separated by blanks.
	 * 
	 * @param library
	 *            Library where objects are located
	 */
	public void setLibrary(String library) {
		// This is a blank-separated list, and iterator searches each library with every pattern.
		// For example, "LIBA LIBB" with pattern P* gives the filters LIBA/P* and LIBB/P*.
		this.library = library;
		logResourceSetParam(getProject(),
				"[AbstractIObjectSet] library --> " + library);
	}

	/**
	 * Used to loop through all the object names available and returns the
	 * iterator.
	 * 
	 * @return iterator through the list of object names
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Iterator iterator() throws Exception {

		Project p = getProject();
		String pattern = null;
		ISeriesObjectFilterString filterString = null;
		ISeriesListObjects listObjects = new ISeriesListObjects(getAS400());
		List<IPatternSet> patternsList = getIPatternsList();

		List filterResults = null;
		Iterator iter = patternsList.iterator();
		List includeList = new Vector();
		List excludeList = new Vector();
		IPatternSet patternSet;
		String[] patterns;
		Iterator filterResultIterator;
		// Results from all pattern sets are merged into one list. Excludes are applied only at the
		// end, so an exclude in one set also removes matches included by another.
		while (iter.hasNext()) {
			patternSet = (IPatternSet) iter.next();
			// First get the list of files that we are to use

			patterns = patternSet.getIncludePatterns(p);

			// Loop over name(s)
			StringTokenizer sTokens = new StringTokenizer(library);
			while (sTokens.hasMoreTokens()) {
				String lib = sTokens.nextToken();
				for (int i = 0; i < patterns.length; i++) {
					pattern = patterns[i];

					filterString = new ISeriesObjectFilterString(lib + "/"
							+ pattern);
					filterResults = null;
					try {
						// A failed listing skips only this library and pattern; the other filters
						// still run.
						filterResults = listObjects.getList(filterString);

						filterResultIterator = filterResults.iterator();
						// Add the newest results to the overall list
						while (filterResultIterator != null
								&& filterResultIterator.hasNext()) {
							Object thisResult = filterResultIterator.next();
							// The contains check keeps each result once, even when several
							// patterns or libraries match it.
							if (!includeList.contains(thisResult)) {
								includeList.add(thisResult);
							}
						}
					} catch (Exception e) {
						// This was not fatal if it could not list files, keep
						// going
					}
				}
			}

			// Then get the list of files that we are to omit
			patterns = patternSet.getExcludePatterns(p);

			// Exclude patterns may be null, meaning nothing is omitted for this set.
			if (patterns != null) {
				sTokens = new StringTokenizer(library);
				while (sTokens.hasMoreTokens()) {
					String lib = sTokens.nextToken();
					for (int i = 0; i < patterns.length; i++) {
						pattern = patterns[i];
						filterString = new ISeriesObjectFilterString(lib + "/"
								+ pattern);
						filterResults = null;
						try {
							filterResults = listObjects.getList(filterString);
							filterResultIterator = filterResults.iterator();
							// Add the newest results to the overall list
							while (filterResultIterator != null
									&& filterResultIterator.hasNext()) {
								Object thisResult = filterResultIterator.next();
								if (!excludeList.contains(thisResult)) {
									excludeList.add(thisResult);
								}
							}
						} catch (Exception e) {
							// This was not fatal if it could not list files,
							// keep going
						}
					}
				}
			}
		}
		if (excludeList.size() > 0) {
			// User has listed file names that should be omitted
			includeList.removeAll(excludeList);
			return includeList.iterator();
		} else
			return includeList.iterator();
	}
}
