package de.elronia.delphi.symbols.types;

/**
 * A type with a range of values.
 */
public interface RangedType {

	/**
	 * Null when no range is known. The range checks in Type allow for that.
	 */
	public Range getRange();
}
