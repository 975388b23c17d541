header {
package de.elronia.delphi.parser;
}

/** Lexer for asm blocks, selected through OPLexer.selector (rules: issue #5). */
class AsmLexer extends Lexer;
options {
	importVocab = OPAnalyzer;
	k = 2;
	caseSensitiveLiterals = false;
	testLiterals = false;
}

WS
	: ( ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )+
	  { $setType(Token.SKIP); }
	;

IDENT
	options { testLiterals = true; }
	: ( 'a'..'z' | 'A'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' )*
	;
