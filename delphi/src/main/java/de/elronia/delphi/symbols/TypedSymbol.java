/*
 * Symbol that also carries a type and implements Typed; the type may be null and is then reported
 * as "(none)". Its HTML info adds a Type row with the type's full name and where it was declared.
 * Its identifier appends both /Typed/ and /TypedSymbol/, so isInstanceOf matches either name.
 */
package de.elronia.delphi.symbols;

import de.elronia.delphi.symbols.types.Typed;

public class TypedSymbol extends SimpleSymbol implements Typed {

	protected de.elronia.delphi.types.Type type = null;


	public TypedSymbol() {
		super();
		scope = null;
	}

	public TypedSymbol(int hash) {
		super();
		nameHash = hash;
		scope = null;
	}

	/**
	 * Constructor for TypedSymbol.
	 * 
	 * @param nameHash the hash of the Symbol's name
	 * @param type the Symbol's type
	 */

	public TypedSymbol(int nameHash, de.elronia.delphi.types.Type type) {
		// The key is stored directly, without registering any text in the string table.
		this.nameHash = nameHash;
		this.type = type;
	}

	public TypedSymbol(String name) {
		super();
		setName(name);
		scope =	null;
	}

	public TypedSymbol(String name, de.elronia.delphi.types.Type type) {
		super(name);
		this.type = type;
	}

	public de.elronia.delphi.types.Type getType() {
		return type;
	}

	public void setType(de.elronia.delphi.types.Type t) {
		type = t;
	}

	public String getHtmlInfoString() {
		StringBuffer returnString = new StringBuffer();

		returnString.append(super.getHtmlInfoString());
		
		if (this.getType() != null) {
			returnString.append("<tr><th>Type:</th>");
			returnString.append("<td>");
			returnString.append(getType().getFullName());
			// Declared-in is shown only for a resolved type that has a scope, and an empty or root
			// scope name is normalised to Scope.ROOT_SCOPE_NAME. Any other case, including a
			// resolved type without a scope, prints "(unresolved)".
			if (getType().isResolved() && getType().getScope() != null) {
			  String scopeName = getType().getScope().getFullName();
			  if (scopeName.length() == 0 || scopeName.equalsIgnoreCase(Scope.ROOT_SCOPE_NAME))
			    scopeName = Scope.ROOT_SCOPE_NAME;
			  returnString.append(" (declared in "+scopeName+")");
			}
			else {
				returnString.append(" (unresolved)");
			}
			returnString.append("</td>");
			returnString.append("</tr>");
		}
		else {
			returnString.append("<tr><th>Type:</th>");
			returnString.append("<td>");
			returnString.append("(none)");
			returnString.append("</td>");
			returnString.append("</tr>");
		}
		
		return returnString.toString();
	}

	/**
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/Typed//TypedSymbol/";
	}

}
