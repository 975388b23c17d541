/*
 * A character type is an ordinal type, whose range it keeps through OrdinalType, and it adds its
 * own tag to the type-checker identifier.
 */
package de.elronia.delphi.symbols.types;

public class CharacterType extends OrdinalType {

	/**
	 * Constructor for CharacterType.
	 * @param identifier
	 */
	public CharacterType(String identifier) {
		super(identifier);
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/CharacterType/";
	}
}
