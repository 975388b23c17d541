package de.elronia.delphi.symbols.types;

public class IntegerType extends OrdinalType {

	/**
	 * Constructor for IntegerType.
	 * @param identifier
	 */
	public IntegerType(String identifier) {
		super(identifier);
	}

	/**
	 * Integer types of the same name are the same type.
	 */
	public boolean equals(Object o) {
		// Equality goes by name hash only, so two IntegerType objects with the same name are equal
		// whatever their ranges. hashCode matches this.
		return (o instanceof IntegerType) && ((IntegerType) o).getNameHash() == getNameHash();
	}

	public int hashCode() {
		return getNameHash();
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/IntegerType/";
	}
}
