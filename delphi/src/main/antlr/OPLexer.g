header {
package de.elronia.delphi.parser;

import antlr.TokenStreamSelector;
}

/** Object Pascal lexer. */
class OPLexer extends Lexer;
options {
	importVocab = OPAnalyzer;
	k = 2;
	charVocabulary = '\u0003'..'\uFFFE';
	caseSensitiveLiterals = false;
	testLiterals = false;
}

{
	// switches between this lexer ("main") and the AsmLexer ("asmlexer")
	public static TokenStreamSelector selector = new TokenStreamSelector();

	// true: whitespace, comments and compiler directives come out as tokens (the front end's highlighter)
	protected boolean keepWhitespace = false;

	private int asmLines = 0;
	private int commentLines = 0;
	private int lastCommentLine = 0;
	private int asmStart = 0;

	public int getAsmLines() {
		return asmLines;
	}

	public int getCommentLines() {
		return commentLines;
	}

	// the lines read so far (the total after the last token)
	public int getCurrentLine() {
		return getColumn() == 1 ? getLine() - 1 : getLine();
	}

	// a comment from line first to here: counts its lines once (not in asm blocks), is skipped unless kept
	private int comment(int type, int first) {
		if (type != COMPILER_DIRECTIVE && asmStart == 0) {
			commentLines += getLine() - Math.max(first - 1, lastCommentLine);
			lastCommentLine = getLine();
		}
		return keepWhitespace ? type : Token.SKIP;
	}

	// "asm": the AsmLexer takes over if the selector runs this lexer, else this lexer reads up to the "end"
	private void asm() throws RecognitionException, CharStreamException, TokenStreamException {
		asmStart = getLine();
		if (selector.getCurrentStream() == this) {
			selector.push("asmlexer");
		} else {
			mASM_BODY(false);
			asmEnd();
		}
	}

	// called at the "end" of an asm block
	void asmEnd() {
		asmLines += getLine() - asmStart + 1;
		asmStart = 0;
	}

	private boolean atEnd() throws CharStreamException {
		return Character.toLowerCase(LA(1)) == 'e' && Character.toLowerCase(LA(2)) == 'n'
			&& Character.toLowerCase(LA(3)) == 'd' && !Character.isLetterOrDigit(LA(4)) && LA(4) != '_';
	}
}

WS
	: ( options { greedy = true; } : ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )+
	  { if (!keepWhitespace) $setType(Token.SKIP); }
	;

COMMENT
	: "//" ( options { greedy = true; } : ~( '\n' | '\r' ) )*
	  { int type = comment(COMMENT, getLine()); $setType(type); }
	;

// { } comment, or compiler directive {$...}
ML_COMMENT1
	{ int first = getLine(); }
	: '{' ( '\n' { newline(); } | ~( '}' | '\n' ) )* '}'
	  { int type = comment($getText.startsWith("{$") ? COMPILER_DIRECTIVE : ML_COMMENT1, first); $setType(type); }
	;

// (* *) comment, or compiler directive (*$...*)
ML_COMMENT2
	{ int first = getLine(); }
	: "(*" ( options { generateAmbigWarnings = false; } : { LA(2) != ')' }? '*' | '\n' { newline(); } | ~( '*' | '\n' ) )* "*)"
	  { int type = comment($getText.startsWith("(*$") ? COMPILER_DIRECTIVE : ML_COMMENT2, first); $setType(type); }
	;

IDENT
	options { testLiterals = true; }
	: ( 'a'..'z' | 'A'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' )*
	  { if ($getText.equalsIgnoreCase("asm")) { $setType(ASM); asm(); } }
	;

// the body of an asm block read without the AsmLexer, up to its "end"
protected ASM_BODY
	: ( options { generateAmbigWarnings = false; } :
	    WS | COMMENT | ML_COMMENT1 | ML_COMMENT2 | STRING_LIT
	  | { !atEnd() }? ( options { greedy = true; } : 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '@' | '$' )+
	  | ~( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '@' | '$' | '\'' | '{' | ' ' | '\t' | '\f' | '\r' | '\n' ) )*
	;

INT_LIT
	: ( '0'..'9' )+
	  ( options { generateAmbigWarnings = false; } :
	    { LA(2) >= '0' && LA(2) <= '9' }? '.' ( '0'..'9' )+ ( EXPONENT )? { $setType(REAL_LIT); }
	  | EXPONENT { $setType(REAL_LIT); } )?
	;

protected EXPONENT
	: ( 'e' | 'E' ) ( '+' | '-' )? ( '0'..'9' )+
	;

HEX_CONST
	: '$' ( '0'..'9' | 'a'..'f' | 'A'..'F' )+
	;

// #13, #$0D
CHAR_LIT
	: '#' ( ( '0'..'9' )+ | HEX_CONST )
	;

// quotes inside are doubled; the text keeps the quotes
STRING_LIT
	: '\'' ( options { generateAmbigWarnings = false; } : "''" | ~( '\'' | '\n' | '\r' ) )* '\''
	;

DOT				: '.' ;
DOTDOT			: ".." ;
RBRACKET_ALT	: ".)" ;
LBRACKET_ALT	: "(." ;
LPAREN			: '(' ;
RPAREN			: ')' ;
LBRACKET		: '[' ;
RBRACKET		: ']' ;
ASSIGN			: ":=" ;
COLON			: ':' ;
SEMI			: ';' ;
COMMA			: ',' ;
EQUALS			: '=' ;
NOT_EQUALS		: "<>" ;
LT				: '<' ;
LTE				: "<=" ;
GT				: '>' ;
GTE				: ">=" ;
DEREF			: '^' ;
ADDR_OP			: '@' ;
PLUS			: '+' ;
MINUS			: '-' ;
TIMES			: '*' ;
DIVIDE			: '/' ;
