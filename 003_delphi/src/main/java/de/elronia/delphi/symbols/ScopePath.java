package de.elronia.delphi.symbols;

import java.util.StringTokenizer;
import java.util.Vector;

public class ScopePath {

	private Vector path = null;
	public static String DELIM = ".";

	/**
	 * Constructor for ScopePath.
	 */
	public ScopePath(String pathString){
		path = parsePath(pathString);
	}

	public ScopePath(ScopePath otherPath) {
		this.setPath(otherPath.getPath());
	}

	public ScopePath(Vector pathVector) {
		this.path = pathVector;
	}

	public static Vector parsePath(String pathString) {
		Vector pathVector = new Vector();
		StringTokenizer st = new StringTokenizer(pathString,ScopePath.DELIM);
		while (st.hasMoreTokens()) {
			pathVector.addElement(st.nextToken());
		}
		return pathVector;
	}

	public String toString() {
		StringBuffer temp = new StringBuffer();
		for (int i = 0;this.path != null && i < this.path.size();) {
			temp.append((String)this.path.elementAt(i));
			i++;
			if (i < this.path.size()) {
			  temp.append(".");
			}
		}
		return temp.toString();
	}

	public Vector getPath() {
		return this.path;
	}

	private void setPath(Vector vector) {
		this.path = vector;
	}

	public int compareTo(ScopePath otherPath) {
		Vector thisPathVector = this.getPath();
		Vector otherPathVector = otherPath.getPath();
		if (otherPathVector.size() < thisPathVector.size()) return 1;
		if (thisPathVector.size() < otherPathVector.size()) return -1;
		for (int i=0;i<this.path.size();i++) {
		  if (! ((String)thisPathVector.elementAt(i)).equalsIgnoreCase(((String)otherPathVector.elementAt(i)))) return i+2;
		}
		return 0;
	}

	public boolean isPartOf(ScopePath otherPath) {
		Vector thisPathVector = this.getPath();
		Vector otherPathVector = otherPath.getPath();
		if (otherPathVector.size() < thisPathVector.size()) return false;
		for (int i=0;i<this.path.size();i++) {
		  if (! ((String)thisPathVector.elementAt(i)).equalsIgnoreCase(((String)otherPathVector.elementAt(i)))) return false;
		}
		return true;
	}

	public static void main(String[] argv) {
	    test();
	    System.out.println("done");
	}

	private static void test() {
    ScopePath sp1 = new ScopePath("root.test5");
    ScopePath sp2 = new ScopePath("root.test5.TForm");
    assert sp1.isPartOf(sp2);
    assert !sp2.isPartOf(sp1);
    assert sp1.compareTo(sp2) == -1 : sp1.compareTo(sp2);
    assert sp2.compareTo(sp1) == 1 : sp2.compareTo(sp1);
    sp1 = new ScopePath("root.test5.TForm");
    sp2 = new ScopePath("root.test5");
    assert sp2.isPartOf(sp1);
    assert !sp1.isPartOf(sp2);
    assert sp2.compareTo(sp1) == -1 : sp2.compareTo(sp1);
    assert sp1.compareTo(sp2) == 1 : sp1.compareTo(sp2);
    sp1 = new ScopePath("root.test5.TForm");
    sp2 = new ScopePath("root.test5.TForm1");
    assert !sp1.isPartOf(sp2);
    assert !sp2.isPartOf(sp1);
    assert sp1.compareTo(sp2) > 1 : sp1.compareTo(sp2);
    assert sp2.compareTo(sp1) > 1 : sp2.compareTo(sp1);
    sp1 = new ScopePath("root.test5.TForm");
    sp2 = new ScopePath("root.test5.TForm");
    assert sp1.isPartOf(sp2);
    assert sp2.isPartOf(sp1);
    assert sp1.compareTo(sp2) == 0 : sp1.compareTo(sp2);
    assert sp2.compareTo(sp1) == 0 : sp2.compareTo(sp1);
	}

}
