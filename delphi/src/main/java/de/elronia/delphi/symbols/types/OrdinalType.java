package de.elronia.delphi.symbols.types;

public abstract class OrdinalType extends SimpleType implements RangedType {

	/**
	 * Null until setRange is called. Range checks in Type skip a null range or fail on it.
	 */
	private Range range = null;

	/**
	 * Constructor for OrdinalType.
	 * @param identifier
	 */
	public OrdinalType(String identifier) {
		super(identifier);
	}

	/**
	 * Returns the range.
	 * @return Range
	 */
	public Range getRange() {
		return range;
	}

	/**
	 * Sets the range.
	 * @param newRange The range to set
	 */
	public Range setRange(Range newRange) {
		this.range = newRange;
		return this.range;
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		// Includes the RangedType segment because this class implements RangedType.
		return super.getSymbolTypeCheckerIdentifier() + "/RangedType//OrdinalType/";
	}
}
