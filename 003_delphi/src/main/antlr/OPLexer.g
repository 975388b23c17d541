header {
package de.elronia.delphi.parser;

import antlr.TokenStreamSelector;
}

/** Object Pascal lexer (rules: issue #5). */
class OPLexer extends Lexer;
options {
	importVocab = OPAnalyzer;
	k = 2;
	caseSensitiveLiterals = false;
	testLiterals = false;
}

{
	// switches between this lexer ("main") and the AsmLexer ("asmlexer")
	public static TokenStreamSelector selector = new TokenStreamSelector();

	private int asmLines = 0;
	private int commentLines = 0;

	public int getAsmLines() {
		return asmLines;
	}

	public int getCommentLines() {
		return commentLines;
	}

	public int getCurrentLine() {
		return getLine();
	}
}

WS
	: ( ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )+
	  { $setType(Token.SKIP); }
	;

IDENT
	options { testLiterals = true; }
	: ( 'a'..'z' | 'A'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' )*
	;
