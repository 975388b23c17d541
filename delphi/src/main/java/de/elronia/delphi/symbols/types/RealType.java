package de.elronia.delphi.symbols.types;

public class RealType extends SimpleType {

/**
	 * Constructor for RealType.
	 * @param hash
	 */
	public RealType(int hash) {
		super(hash);
	}

	/**
	 * Constructor for RealType.
	 * @param identifier
	 */
	public RealType(String identifier) {
		super(identifier);
	}

    /* (non-Javadoc)
     * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
     */
    public String getSymbolTypeCheckerIdentifier() {
        // Builds on SimpleType's identifier, so a real type also carries the "/SimpleType/"
        // segment.
        return super.getSymbolTypeCheckerIdentifier() + "/RealType/";
    }
}
