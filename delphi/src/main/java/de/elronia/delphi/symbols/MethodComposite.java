/*
 * Collects, under one name in a scope's symbol table, every Method of that name.
 * Method.isOverloaded reports an overload when it finds more than one entry here.
 * Method.getMethodForThisCall walks the entries in order and takes the first compatible one.
 */
package de.elronia.delphi.symbols;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Holds the overloaded methods of one name in a scope's symbol table.
 */
public class MethodComposite extends SimpleSymbol {

	/**
	 * The order in which methods are added decides which compatible overload a call resolves to.
	 * The list itself is returned, with no copy, and duplicates are not checked.
	 */
	private List overloadedMethods = new Vector();

	public MethodComposite(Symbol sym) {
		super(sym);
	}

	public MethodComposite(String name) {
		super(name);
	}

	public List getOverloadedMethods() {
		return overloadedMethods;
	}

	public void addOverloadedMethod(Method m) {
		overloadedMethods.add(m);
	}

	public void addOverloadedMethods(Collection methods) {
		overloadedMethods.addAll(methods);
	}

	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/MethodComposite/";
	}
}
