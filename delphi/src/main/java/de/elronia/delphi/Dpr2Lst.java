package de.elronia.delphi;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;

import de.elronia.delphi.parser.DPRParser;
import de.elronia.delphi.parser.DPRParserTokenTypes;
import de.elronia.delphi.parser.DPRTree2SRF;
import de.elronia.delphi.parser.OPLexer;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Reads the units of a .dpr project file (program or library) or of a package with the DPRParser.
 */
public class Dpr2Lst implements DPRParserTokenTypes {

	// the tree of the project file read last
	private static AST tree = null;

	/**
	 * @return the units used, each as its name or, for "A in 'sub\A.pas'", as its path without the quotes
	 */
	public static List readDpr(String dprFile) {
		// Stays empty if the file can't be opened or parsed, because the parser's result is
		// assigned only on success.
		List units = new Vector();
		// Cleared so that a failed read leaves no earlier project's tree for writeSRF.
		tree = null;
		try (FileInputStream in = new FileInputStream(dprFile)) {
			final OPLexer lexer = new OPLexer(in);
			// a package reads as a program: its "contains" as "uses", its "requires" clause left out
			DPRParser parser = new DPRParser(new TokenStream() {
				public Token nextToken() throws TokenStreamException {
					Token t = lexer.nextToken();
					if (t.getType() == REQUIRES) {
						while (t.getType() != SEMI && t.getType() != EOF) t = lexer.nextToken();
						t = lexer.nextToken();
					}
					if (t.getType() == PACKAGE) t.setType(PROGRAM);
					if (t.getType() == CONTAINS) t.setType(USES);
					return t;
				}
			});
			units = parser.goal();
			tree = parser.getAST();
		} catch (Exception e) {
			OPDebug.logPrint(dprFile + " - Error while reading the project file", e);
		}
		for (ListIterator li = units.listIterator(); li.hasNext();) {
			String unit = (String) li.next();
			// A quoted path loses its outer quotes and each doubled quote becomes one:
			// 'sub\it''s.pas' gives sub\it's.pas.
			if (unit.startsWith("'")) li.set(unit.substring(1, unit.length() - 1).replace("''", "'"));
		}
		return units;
	}

	/**
	 * Writes the Subsystem, Unit and containsUnit lines of the project file read last.
	 */
	public static void writeSRF(PrintStream out) {
		try {
			// Errors are only logged, and out is flushed either way.
			new DPRTree2SRF().goal(tree, out);
		} catch (Exception e) {
			OPDebug.logPrint("Error while writing the project's SRF lines", e);
		}
		out.flush();
	}
}
