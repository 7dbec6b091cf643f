package com.ibm.iant.types;

import com.ibm.etools.iseries.comm.ISeriesListLibraries;
import com.ibm.etools.iseries.comm.filters.ISeriesLibraryFilterString;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.Project;

/**
 * Used to represent a set of library objects. Allows the user to identify
 * libraries included as well as excluded into the resource set. Creates a new
 * iterator to iterate through the set of library names.
 */
public class ILibrarySet extends AbstractIResourceSet {

	/**
	 * Method to create the pattern for libraries.
	 * 
	 * @return the pattern
	 */
	public ILibraryPatternSet createILibraryPatternSet() {
		return (ILibraryPatternSet) super
				.createIPatternSet(new ILibraryPatternSet());
	}

	/**
	 * Used to loop through all the library names available and returns the
	 * iterator.
	 * 
	 * @return iterator through the list of library names
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Iterator iterator() throws Exception {

		Project p = getProject();
		String pattern = null;
		ISeriesLibraryFilterString filterString = null;
		ISeriesListLibraries listLibraries = new ISeriesListLibraries(
				getAS400());
		List<IPatternSet> patternsList = getIPatternsList();

		List filterResults = null;
		Iterator iter = patternsList.iterator();
		List includeList = new Vector();
		List excludeList = new Vector();
		ILibraryPatternSet patternSet;
		String[] patterns;
		Iterator filterResultIterator;
		// Includes from every pattern set are merged first. Excludes from any set are then removed
		// from the combined list at the end.
		while (iter.hasNext()) {
			patternSet = (ILibraryPatternSet) iter.next();
			patterns = patternSet.getIncludePatterns(p);

			for (int i = 0; i < patterns.length; i++) {
				pattern = patterns[i];
				filterString = new ISeriesLibraryFilterString(pattern);
				// Unlike object sets, a listing failure here is not caught and ends the iteration
				// with an exception.
				filterResults = listLibraries.getList(filterString);
				filterResultIterator = filterResults.iterator();
				while (filterResultIterator != null
						&& filterResultIterator.hasNext()) {
					Object thisResult = filterResultIterator.next();
					// Each library is kept once, even if several patterns match it.
					if (!includeList.contains(thisResult)) {
						includeList.add(thisResult);
					}
				}
			}
			patterns = patternSet.getExcludePatterns(p);
			// Null exclude patterns mean nothing is omitted for this set.
			if (patterns != null) {
				for (int i = 0; i < patterns.length; i++) {
					pattern = patterns[i];
					filterString = new ISeriesLibraryFilterString(pattern);
					filterResults = listLibraries.getList(filterString);
					filterResultIterator = filterResults.iterator();
					while (filterResultIterator != null
							&& filterResultIterator.hasNext()) {
						Object thisResult = filterResultIterator.next();
						if (!excludeList.contains(thisResult)) {
							excludeList.add(thisResult);
						}
					}
				}
			}
		}
		if (excludeList.size() > 0) {
			includeList.removeAll(excludeList);
			return includeList.iterator();
		} else
			return includeList.iterator();
	}
}
