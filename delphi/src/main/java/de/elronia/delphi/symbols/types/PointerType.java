package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

public class PointerType extends Type implements BasedType {

	/**
	 * Starts as Type.NULL, not Java null, when built from a hash. setBaseType may still store
	 * null.
	 */
	private Type baseType = Type.NULL;
	
/**
	 * Constructor for PointerType.
	 * @param hash
	 */
	public PointerType(int hash) {
		super(hash);
	}

	/**
	 * Constructor for PointerType.
	 * @param name
	 * @param baseType
	 */
	public PointerType(String name, Type baseType) {
		super(name);
		this.setBaseType(baseType);
	}

	public Type getBaseType() {
		return baseType;
	}
	/**
	 * @see de.elronia.delphi.symbols.types.BasedType#getRealBaseType()
	 */
	public Type getRealBaseType() {
		// Follows nested based types down to the first one that is not a BasedType. A null base
		// type ends the walk.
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
		this.baseType = baseType;
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/BasedType//PointerType/";
	}
}
