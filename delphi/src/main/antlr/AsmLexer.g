header {
package de.elronia.delphi.parser;
}

/**
 * Lexer for asm blocks, selected through OPLexer.selector:
 * skips the block and hands back to the OPLexer at its "end".
 */
class AsmLexer extends Lexer;
options {
	importVocab = OPAnalyzer;
	k = 2;
	charVocabulary = '\u0003'..'\uFFFE';
	testLiterals = false;
}

WS
	: ( options { greedy = true; } : ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )+
	  { $setType(Token.SKIP); }
	;

COMMENT
	: "//" ( options { greedy = true; } : ~( '\n' | '\r' ) )*
	  { $setType(Token.SKIP); }
	;

ML_COMMENT1
	: '{' ( '\n' { newline(); } | ~( '}' | '\n' ) )* '}'
	  { $setType(Token.SKIP); }
	;

ML_COMMENT2
	: "(*" ( options { generateAmbigWarnings = false; } : { LA(2) != ')' }? '*' | '\n' { newline(); } | ~( '*' | '\n' ) )* "*)"
	  { $setType(Token.SKIP); }
	;

STRING_LIT
	: '\'' ( ~( '\'' | '\n' | '\r' ) )* '\''
	  { $setType(Token.SKIP); }
	;

// instructions, registers, labels, numbers; "end" hands back to the OPLexer
IDENT
	: ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '@' | '$' )+
	  {
		if ($getText.equalsIgnoreCase("end")) {
			$setType(END);
			OPLexer.selector.pop();
			((OPLexer) OPLexer.selector.getCurrentStream()).asmEnd();
		} else {
			$setType(Token.SKIP);
		}
	  }
	;

OTHER
	: ~( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '@' | '$' | '\'' | '{' | ' ' | '\t' | '\f' | '\r' | '\n' )
	  { $setType(Token.SKIP); }
	;
