package de.elronia.waves.is.frontend.web.kissy;

import java.io.Reader;

/**
 * The Delphi analyzer's Object Pascal lexer for the highlighter: whitespace,
 * comments and compiler directives come back as tokens, and each token type
 * has the category that {@link KissyHTMLMaker} turns into a style class.
 */
public class OPLexer extends de.elronia.delphi.parser.OPLexer implements OPLexerTokenTypes {

	public OPLexer(Reader in) {
		super(in);
		// Whitespace has to come back as tokens, or the HTML loses indentation and line breaks.
		keepWhitespace = true;
	}

	/**
	 * @return 0 unknown, 1 reserved word, 2 identifier, 3 separator,
	 *         4 operator, 5 literal, 6 whitespace, 7 line comment, 8 comment
	 */
	public int getTypeCategory(int tokenType) {
		// The numbers index KissyHTMLMaker.tokenclass; keep both in step.
		switch (tokenType) {
		case OPLexerTokenTypes.IDENT:
			return 2;
		case OPLexerTokenTypes.DOT: case OPLexerTokenTypes.DOTDOT: case OPLexerTokenTypes.COLON:
		case OPLexerTokenTypes.SEMI: case OPLexerTokenTypes.COMMA: case OPLexerTokenTypes.LPAREN:
		case OPLexerTokenTypes.RPAREN: case OPLexerTokenTypes.LBRACKET: case OPLexerTokenTypes.RBRACKET:
		case OPLexerTokenTypes.LBRACKET_ALT: case OPLexerTokenTypes.RBRACKET_ALT:
			return 3;
		case OPLexerTokenTypes.ASSIGN: case OPLexerTokenTypes.EQUALS: case OPLexerTokenTypes.NOT_EQUALS:
		case OPLexerTokenTypes.LT: case OPLexerTokenTypes.LTE: case OPLexerTokenTypes.GT:
		case OPLexerTokenTypes.GTE: case OPLexerTokenTypes.DEREF: case OPLexerTokenTypes.ADDR_OP:
		case OPLexerTokenTypes.PLUS: case OPLexerTokenTypes.MINUS: case OPLexerTokenTypes.TIMES:
		case OPLexerTokenTypes.DIVIDE:
			return 4;
		case OPLexerTokenTypes.INT_LIT: case OPLexerTokenTypes.REAL_LIT: case OPLexerTokenTypes.HEX_CONST:
		case OPLexerTokenTypes.CHAR_LIT: case OPLexerTokenTypes.STRING_LIT:
			return 5;
		case OPLexerTokenTypes.WS:
			return 6;
		case OPLexerTokenTypes.COMMENT:
			return 7;
		// Compiler directives get the block comment style.
		case OPLexerTokenTypes.ML_COMMENT1: case OPLexerTokenTypes.ML_COMMENT2:
		case OPLexerTokenTypes.COMPILER_DIRECTIVE:
			return 8;
		}
		// Relies on the reserved words being numbered without gaps from ASM to PORTAB_DIRECTIVE.
		// The cases above are checked first.
		if (tokenType >= OPLexerTokenTypes.ASM && tokenType <= OPLexerTokenTypes.PORTAB_DIRECTIVE) {
			return 1;
		}
		return 0;
	}
}
