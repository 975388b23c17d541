package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ClassType extends StructuredType {

	/**
	 * Holds the ancestor class first when one is given, then the implemented interfaces. Entries
	 * are cast back to ClassType, so nothing else belongs here.
	 */
	private List superClasses = new Vector();
	private boolean isInterface = false;
	private boolean isDispinterface = false;

	/**
	 * Constructor for ClassType.
	 * @param identifier
	 */
	public ClassType(String identifier) {
		super(identifier);
	}

	/**
	 * Constructor for ClassType.
	 * @param hash
	 */
	public ClassType(int hash) {
		super(hash);
	}

	/**
	 * Constructor for ClassType.
	 * @param t
	 */
	public ClassType(Type t) {
		super(t);
	}

	/**
	 * Constructor for ClassType.
	 * @param identifier
	 * @param ancestor
	 */
	public ClassType(String identifier, ClassType ancestor) {
		super(identifier);
		superClasses.add(ancestor);
	}

	/**
	 * Returns the ancestor class and the interfaces this class implements.
	 * @return List of ClassType
	 */
	public List getSuperClasses() {
		return superClasses;
	}

	public void replaceSuperClass(ClassType oldClass, ClassType newClass) {
		// oldClass must be in the list: indexOf gives -1 otherwise and set throws. Only the first
		// occurrence is replaced, and it keeps its position.
		superClasses.set(superClasses.indexOf(oldClass), newClass);
	}

	/**
	 * @return true if cls is this class or one of its (indirect) super classes
	 */
	public boolean hasAncestor(ClassType cls) {
		// Searches depth-first through all superclasses and interfaces. The superclass graph must
		// have no cycles, or this recurses without end.
		if (this == cls) {
			return true;
		}
		for (Iterator it = superClasses.iterator(); it.hasNext();) {
			if (((ClassType) it.next()).hasAncestor(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if this class is cls or derived from it
	 */
	public boolean instanceOf(ClassType cls) {
		return hasAncestor(cls);
	}

	/**
	 * A dispinterface is an interface too.
	 */
	public boolean isInterface() {
		return isInterface || isDispinterface;
	}

	public void setInterface(boolean isInterface) {
		this.isInterface = isInterface;
	}

	public void setDispinterface(boolean isDispinterface) {
		this.isDispinterface = isDispinterface;
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/ClassType/";
	}
}
