package com.ibm.iant.types;

import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Base of the pattern sets: holds the nested include and exclude entries,
 * made by the subclass through createINameEntry().
 */
public abstract class IPatternSet extends DataType implements Cloneable {

	private Vector<INameEntry> includeList = new Vector<INameEntry>();
	private Vector<INameEntry> excludeList = new Vector<INameEntry>();

	/**
	 * Factory method for the entries of this kind of pattern set.
	 * 
	 * @return a new entry
	 */
	protected abstract INameEntry createINameEntry();

	/**
	 * Add a nested include entry.
	 * 
	 * @return the entry
	 */
	public INameEntry createInclude() {
		return addEntry(includeList);
	}

	/**
	 * Add a nested exclude entry.
	 * 
	 * @return the entry
	 */
	public INameEntry createExclude() {
		return addEntry(excludeList);
	}

	private INameEntry addEntry(Vector<INameEntry> list) {
		INameEntry entry = createINameEntry();
		// Set before the entry is returned, so it can log once Ant sets its attributes.
		entry.setProject(getProject());
		list.add(entry);
		return entry;
	}

	/**
	 * Return the pattern strings of the include entries.
	 * 
	 * @param p
	 *            the project
	 * @return the include patterns
	 */
	public String[] getIncludePatterns(Project p) {
		return getPatterns(includeList);
	}

	/**
	 * Return the pattern strings of the exclude entries.
	 * 
	 * @param p
	 *            the project
	 * @return the exclude patterns
	 */
	public String[] getExcludePatterns(Project p) {
		return getPatterns(excludeList);
	}

	private static String[] getPatterns(Vector<INameEntry> list) {
		// One pattern per entry, in the order added; no entries give an empty array, and a base
		// entry without a name gives null.
		String[] patterns = new String[list.size()];
		for (int i = 0; i < patterns.length; i++) {
			patterns[i] = list.get(i).getPatternString();
		}
		return patterns;
	}

	/**
	 * Clone this pattern set with its own lists of entries.
	 * 
	 * @return the clone
	 */
	@SuppressWarnings("unchecked")
	public Object clone() {
		try {
			IPatternSet ps = (IPatternSet) super.clone();
			// Vector.clone() is shallow: each set gets its own lists, so later additions stay
			// apart, but both share the existing entry objects.
			ps.includeList = (Vector<INameEntry>) includeList.clone();
			ps.excludeList = (Vector<INameEntry>) excludeList.clone();
			return ps;
		} catch (CloneNotSupportedException e) {
			// Wrapped so callers of clone() need not handle a checked exception.
			throw new BuildException(e);
		}
	}
}
