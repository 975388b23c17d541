package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

public class SetType extends StructuredType implements OrdinalBasedType {

	OrdinalType baseType;

/**
	 * Constructor for SetType.
	 * @param hash
	 * @param baseType
	 */
	public SetType(int hash, OrdinalType baseType) {
		super(hash);
		this.setBaseType(baseType);
	}

	/**
	 * Constructor for SetType.
	 * @param identifier
	 * @param baseType
	 */
	public SetType(String identifier, OrdinalType baseType) {
		super(identifier);
		this.setBaseType(baseType);
	}
/**
	 * Returns the baseType.
	 * @return Type
	 */
	public Type getBaseType() {
		return baseType;
	}

	/**
	 * Sets the baseType.
	 * @param baseType The baseType to set
	 */
	public void setBaseType(OrdinalType baseType) {
		this.baseType = baseType;
	}
	/**
	 * @see de.elronia.delphi.symbols.types.OrdinalBasedType#setBaseType(Type)
	 */
	public void setBaseType(Type t) {
		// Anything that does not report "OrdinalBasedType", including null, is ignored and the
		// current base type stays.
		if ((t != null) && (t.isInstanceOf("OrdinalBasedType"))) {
			this.setBaseType((OrdinalType) t);
		}
	}

	/**
	 * @see de.elronia.delphi.symbols.types.BasedType#getRealBaseType()
	 */
	public Type getRealBaseType() {
		// Walks through nested based types to the innermost one that is not based. A null base
		// type is returned as is.
		if ((this.baseType != null) && (this.baseType.isInstanceOf("BasedType"))) {
			return ((BasedType) this.baseType).getRealBaseType();
		} else {
			return this.baseType;
		}
	}

    /* (non-Javadoc)
     * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
     */
    public String getSymbolTypeCheckerIdentifier() {
        // Lists both interfaces before the class name, after the inherited StructuredType
        // segments.
        return super.getSymbolTypeCheckerIdentifier() + "/BasedType//OrdinalBasedType//SetType/";
    }
}
