header {
package de.elronia.delphi.parser;

import java.util.List;
import java.util.Vector;
}

/** Object Pascal parser: builds the AST that the tree grammars walk (rules: issues #6 and #7). */
class OPParser extends Parser;
options {
	importVocab = OPAnalyzer;
	exportVocab = OPParser;
	buildAST = true;
	k = 2;
}

{
	// [own unit, used units ...]
	private List usesList = new Vector();
	private String currentFilename = null;
	private OPLexer lexer = null;

	public List getUsesList() {
		return usesList;
	}

	public void setCurrentFilename(String filename) {
		currentFilename = filename;
	}

	public void setLexer(OPLexer lexer) {
		this.lexer = lexer;
	}
}

goal
	: ( IDENT )* EOF!
	;
