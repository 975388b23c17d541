/*
 * A string type that carries a packed flag, false by default, and adds its packed and string
 * markers to the type-checker identifier.
 */
package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

public class StringType extends Type implements Packed {

	boolean packed = false;

	/**
	 * Constructor for StringType.
	 * @param hash
	 */
	public StringType(int hash) {
		super(hash);
	}

	/**
	 * Constructor for StringType.
	 * @param identifier
	 */
	public StringType(String identifier) {
		super(identifier);
	}

	/**
	 * @see de.elronia.delphi.symbols.types.Packed#isPacked()
	 */
	public boolean isPacked() {
		return packed;
	}
	public boolean setPacked(boolean packed) {
		this.packed = packed;
		// Echoes the stored value back to the caller.
		return packed;
	}
	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/Packed//StringType/";
	}
}
