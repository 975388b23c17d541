/*
 * Names a user-declared type that rests on another base type. getRealBaseType follows the chain of
 * BasedType bases down to the first base that is not one. getHtmlInfoString shows both the direct
 * base and the resolved base.
 */
package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

public class UserDefinedType extends Type implements BasedType {

	Type baseType;

	/**
	 * Constructor for UserDefinedType.
	 * @param hash
	 */
	public UserDefinedType(int hash) {
		super(hash);
	}

	/**
	 * Constructor for UserDefinedType.
	 * @param identifier
	 */
	public UserDefinedType(String identifier) {
		super(identifier);
	}

	/**
	 * Constructor for UserDefinedType.
	 * @param identifier
	 * @param baseType
	 */
	public UserDefinedType(String identifier, Type baseType) {
		super(identifier);
		this.setBaseType(baseType);
	}

	public Type getBaseType() {
		return baseType;
	}
	/**
	 * @see de.elronia.delphi.symbols.types.BasedType#getRealBaseType()
	 */
	public Type getRealBaseType() {
		// Recursion stops at a null base or a base not marked BasedType; for example, A based on B
		// based on a plain type T resolves to T.
		if ((this.baseType != null) && (this.baseType.isInstanceOf("BasedType"))) {
			return ((BasedType) this.baseType).getRealBaseType();
		} else {
			return this.baseType;
		}
	}
	/**
	 * Sets the baseType.
	 * @param baseType The baseType to set
	 */
	public void setBaseType(Type baseType) {
		// Once a base is set, a null argument is ignored, so a known base can't be cleared; while
		// no base is set, null is accepted.
		if (baseType != null || this.baseType == null) {
			this.baseType = baseType;
		}
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/BasedType//UserDefinedType/";
	}
	/**
	 * @see de.elronia.delphi.symbols.Symbol#getHtmlInfoString()
	 */
	public String getHtmlInfoString() {
		StringBuffer returnString = new StringBuffer();
		returnString.append(super.getHtmlInfoString());

		returnString.append("<tr><th>" + "Basetype:" + "</th>");
		// Concatenation uses the base type's string form and prints null when no base is set.
		returnString.append("<td>" + this.getBaseType() + "</td></tr>");
		returnString.append("<tr><th>" + "Real Basetype:" + "</th><td>" + this.getRealBaseType() + "</td></tr>");
		
		return returnString.toString();
	}
}
