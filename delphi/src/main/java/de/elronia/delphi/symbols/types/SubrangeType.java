package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

public class SubrangeType extends OrdinalType implements OrdinalBasedType {

	/**
	 * Shadows OrdinalType's range. getRange and setRange below use this field, so the inherited
	 * field stays null.
	 */
	private Range range = null;
	private OrdinalType baseType;
	
	public SubrangeType(String identifier, OrdinalType baseType, Range newRange) {
		super(identifier);
		this.setRange(newRange);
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
	public void setBaseType(Type baseType) {
		if ((baseType != null) && (baseType.isInstanceOf("OrdinalType"))) {
			// The cast selects the OrdinalType overload, so this does not recurse. Null or
			// non-ordinal arguments leave the base type unchanged.
			this.setBaseType((OrdinalType) baseType);
		}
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
public static void main(String[] argv) {
	System.out.println(SubrangeType.test() ? "succeeded" : "failed");

}

public static boolean test() {
	boolean returnValue = true;
	SubrangeType subrange1 = new SubrangeType("subrange1", new IntegerType("int"), new Range("2", "10"));
	SubrangeType subrange2 = new SubrangeType("subrange2", new IntegerType("int"), new Range("1", "100"));
	// 2..10 lies within 1..100, but not the other way round.
	returnValue &= subrange1.isSubrangeOf(subrange2);
	returnValue &= ! subrange2.isSubrangeOf(subrange1);
	return returnValue;
}
	/**
	 * Sets the baseType.
	 * @param baseType The baseType to set
	 */
	public void setBaseType(OrdinalType baseType) {
		this.baseType = baseType;
	}


/**
 * @see de.elronia.delphi.symbols.types.BasedType#getRealBaseType()
 */
public Type getRealBaseType() {
	// Follows base types that are themselves based, down the chain. Returns null when no base type
	// is set.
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
        return super.getSymbolTypeCheckerIdentifier() + "/BasedType//OrdinalBasedType//SubrangeType/";
    }
}
