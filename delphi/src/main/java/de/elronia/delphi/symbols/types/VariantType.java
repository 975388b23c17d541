package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

public class VariantType extends Type {

/**
	 * Constructor for VariantType.
	 * @param hash
	 */
	public VariantType(int hash) {
		super(hash);
	}

	/**
	 * Constructor for VariantType.
	 * @param identifier
	 */
	public VariantType(String identifier) {
		super(identifier);
	}

    /* (non-Javadoc)
     * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
     */
    public String getSymbolTypeCheckerIdentifier() {
        // Extends Type directly, so only this class segment follows the inherited identifier.
        return super.getSymbolTypeCheckerIdentifier() + "/VariantType/";
    }
}
