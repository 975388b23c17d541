package de.elronia.delphi.symbols.types;

/**
 * A type that can be declared packed.
 */
public interface Packed {

	/**
	 * Type.isPackedStringType and isTypeCompatible read this for string types.
	 */
	public boolean isPacked();
}
