/*
 * Holds a dot-separated scope name as a Vector of its segments and compares paths segment by
 * segment, ignoring case. A path is built by splitting a string on DELIM, or from an existing
 * Vector or path. compareTo orders paths by length first and then reports the first differing
 * segment, while isPartOf tests for a prefix. main runs a self-test of both comparisons.
 */
package de.elronia.delphi.symbols;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ScopePath contains, well, a scope-path
 */
public class ScopePath {
	private Vector path = null;

	public static String DELIM = ".";

	public ScopePath(String pathString) {
		path = parsePath(pathString);
	}

	/**
	 * Takes over the other path's Vector itself, so the two paths share one list and a change to
	 * it shows in both.
	 */
	public ScopePath(ScopePath otherPath) {
		setPath(otherPath.getPath());
	}

	public ScopePath(Vector pathVector) {
		path = pathVector;
	}

	public static Vector parsePath(String pathString) {
		Vector pathVector = new Vector();
		// StringTokenizer skips empty tokens, so "a..b." gives [a, b] and an empty string gives an
		// empty path.
		StringTokenizer st = new StringTokenizer(pathString, DELIM);
		while (st.hasMoreTokens())
			pathVector.addElement(st.nextToken());

		return pathVector;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Joins with a literal "." rather than DELIM; a null path prints as an empty string.
		for (int i = 0; path != null && i < path.size(); i++) {
			sb.append(path.elementAt(i));
			if (i + 1 < path.size())
				sb.append(".");
		}
		return sb.toString();
	}

	public Vector getPath() {
		return path;
	}

	private void setPath(Vector vector) {
		path = vector;
	}

	// returns 0 on equality
	// returns -1 if this scopepath contains less elements
	// returns 1 if other scopepath contains less elements
	// returns i + 2 on the first mismatch at index i of equally long paths
	public int compareTo(ScopePath otherPath) {
		Vector thisPathVector = getPath();
		Vector otherPathVector = otherPath.getPath();

		if (otherPathVector.size() < thisPathVector.size()) {
			return 1;
		} else if (thisPathVector.size() < otherPathVector.size()) {
			return -1;
		}

		// iterate over elements to find mismatch
		for (int i = 0; i < path.size(); i++) {
			if (!((String) thisPathVector.elementAt(i))
					.equalsIgnoreCase((String) otherPathVector.elementAt(i))) {
				return i + 2;
			}
		}

		// no mismatch, equality
		return 0;
	}

	// true if this path is a prefix of (or equal to) the other path
	public boolean isPartOf(ScopePath otherPath) {
		Vector thisPathVector = getPath();
		Vector otherPathVector = otherPath.getPath();

		// A longer path can never be a prefix, and this check also keeps the loop below inside the
		// other vector's bounds.
		if (otherPathVector.size() < thisPathVector.size())
			return false;

		// iterate over elements to find mismatch
		for (int i = 0; i < path.size(); i++) {
			if (!((String) thisPathVector.elementAt(i))
					.equalsIgnoreCase((String) otherPathVector.elementAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static void main(String[] argv) {
		// debug
		test();
		System.out.println("done");
	}

	private static void test() {
		ScopePath sp1 = new ScopePath("root.test5");
		ScopePath sp2 = new ScopePath("root.test5.TForm");

		// 0..
		assert (sp1.isPartOf(sp2) == true);
		assert (sp2.isPartOf(sp1) == false);
		assert (sp1.compareTo(sp2) == -1) : sp1.compareTo(sp2);
		assert (sp2.compareTo(sp1) == 1) : sp2.compareTo(sp1);

		// 1..
		sp1 = new ScopePath("root.test5.TForm");
		sp2 = new ScopePath("root.test5");

		assert (sp2.isPartOf(sp1) == true);
		assert (sp1.isPartOf(sp2) == false);
		assert (sp2.compareTo(sp1) == -1) : sp2.compareTo(sp1);
		assert (sp1.compareTo(sp2) == 1) : sp1.compareTo(sp2);

		// 2..
		sp1 = new ScopePath("root.test5.TForm");
		sp2 = new ScopePath("root.test5.TForm1");

		assert (sp1.isPartOf(sp2) == false);
		assert (sp2.isPartOf(sp1) == false);
		assert (sp1.compareTo(sp2) > 1) : sp1.compareTo(sp2);
		assert (sp2.compareTo(sp1) > 1) : sp2.compareTo(sp1);

		// 3..
		sp1 = new ScopePath("root.test5.TForm");
		sp2 = new ScopePath("root.test5.TForm");

		assert (sp1.isPartOf(sp2) == true);
		assert (sp2.isPartOf(sp1) == true);
		assert (sp1.compareTo(sp2) == 0) : sp1.compareTo(sp2);
		assert (sp2.compareTo(sp1) == 0) : sp2.compareTo(sp1);

	}
}
