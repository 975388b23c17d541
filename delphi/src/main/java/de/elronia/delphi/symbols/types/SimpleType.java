package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

/**
 * Abstract base for simple types. Subclasses append their own segment after "/SimpleType/".
 */
public abstract class SimpleType extends Type {

/**
	 * Constructor for SimpleType.
	 * @param hash
	 */
	public SimpleType(int hash) {
		super(hash);
	}

	/**
	 * Constructor for SimpleType.
	 * @param identifier
	 */
	public SimpleType(String identifier) {
		super(identifier);
	}
    /* (non-Javadoc)
     * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
     */
    public String getSymbolTypeCheckerIdentifier() {
        return super.getSymbolTypeCheckerIdentifier() + "/SimpleType/";
    }
    }
