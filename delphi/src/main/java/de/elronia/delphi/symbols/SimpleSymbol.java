/*
 * Concrete symbol that carries only the base Symbol state. The int constructor stores a
 * string-table key as is, while the String constructor registers the text through setName. The
 * copy constructor takes over another symbol's key, scope, flags and line.
 */
package de.elronia.delphi.symbols;

public class SimpleSymbol extends Symbol {

	/**
	 * Copies name, scope, interface flag, resolved state and line of the given symbol.
	 */

	public SimpleSymbol(Symbol sym) {

		// The key is copied directly, so getName on the copy resolves through the same
		// StringTabelle entry as the source symbol.
		nameHash = sym.getNameHash();
		setScope(sym.getScope());
		setInterfaceDeclaration(sym.isInterfaceDeclaration());
		setResolved(sym.isResolved());
		setLine(sym.getLine());

	}

	public SimpleSymbol() {
		super();
		scope = null;
	}

	public SimpleSymbol(int hash) {
		super();
		nameHash = hash;
		scope = null;
	}

	public SimpleSymbol(String name) {
		super();
		setName(name);
		scope = null;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	protected Object clone() throws CloneNotSupportedException {
		SimpleSymbol sym = new SimpleSymbol();
		sym.setLine(getLine());
		// The name is looked up as text and then registered again, which gives back the same
		// case-insensitive key.
		sym.setName(getName());
		sym.setResolved(isResolved());
		sym.setScope(getScope());
		return sym;
	}

	/**
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/SimpleSymbol/";
	}

}
