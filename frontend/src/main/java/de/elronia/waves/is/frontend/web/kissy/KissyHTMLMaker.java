package de.elronia.waves.is.frontend.web.kissy;

import antlr.Token;

import com.Ostermiller.Syntax.ToHTML;

import java.io.PrintWriter;
import java.io.Reader;

/**
 * This Class is for providing the possibility to highlight Delphi source code beside existing Java
 * and C++ ability.
 *
 */
public class KissyHTMLMaker extends ToHTML {
	/**
	 * The stylesheet classes to use for each of the tokens.
	 * This array is indexed by the token category and should be kept consistent with the TokenTypes interface.
	 */
	private static final String tokenclass[] = { "unknown", "reservedWord", "identifier", "seperator", "operator", "literal", "whitespace", "lcomm", "comment" };
	/** Prints tokens to HTML from Delphi source code contained in a Reader.  This uses an OP Lexer. Turn a stream of Delphi source code to HTML.
	 *
	 * @param in  Reader containing Delphi source code to be converted to HTML.
	 * @param out Writes to this stream as HTML is parsed.
	 */
	public static void htmlifyDelphi(Reader in, PrintWriter out) {
		OPLexer lex = new OPLexer(in);
		out.write("<pre>");
		Token tok = null;
		try {
			do {
				tok = lex.nextToken();
				// Ends at the first token without text; such a token is not written.
				if (tok != null && tok.getText() != null) {
					turnToText(lex.getTypeCategory(tok.getType()), tok.getText(), out);
				}
			} while (tok.getText() != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Written even after a lexer error, so turnToHTMLCode still finds it.
		out.write("</pre>");
	}

	/**
	 * Writes tokens to HTML
	 * @param category category of the token to write
	 * @param text     text of the token to write
	 * @param out      stream to which to write the HTML
	 *
	 */
	private static void turnToText(int category, String text, PrintWriter out) {
		String html = "";
		// Line breaks stay outside spans so that turnToHTMLCode can read the result line by line.
		if (text.equals("\r") || text.equals("\n") || text.equals("\r\n")){
			html = text;
		} else {
			// The class is left unquoted: KeywordHighlighter.highlight matches exactly this form
			// and adds the quotes. category must be 0 to 8.
			html = 	"<span class=" + tokenclass[category] + ">" + text.replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "</span>";
		}
		out.write(html);
	}



}
