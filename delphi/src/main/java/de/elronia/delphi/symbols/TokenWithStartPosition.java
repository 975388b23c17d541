package de.elronia.delphi.symbols;

import antlr.CommonHiddenStreamToken;

/**
 * The token class of the main lexer (set by name in ProjectListEntry): keeps the
 * line and column where the token starts, and the hidden tokens beside it.
 */
public class TokenWithStartPosition extends CommonHiddenStreamToken {

	/**
	 * Public and argument-free, so the lexer can create it from the class name alone.
	 */
	public TokenWithStartPosition() {
		super();
	}
}
