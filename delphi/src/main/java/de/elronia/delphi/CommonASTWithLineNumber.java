package de.elronia.delphi;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

/**
 * AST node that keeps the source line of its token; the parsers create it by name.
 */
public class CommonASTWithLineNumber extends CommonAST {

	/**
	 * Stays 0 until one of the initialize methods sets it.
	 */
	private int line = 0;

	public CommonASTWithLineNumber() {
		super();
	}

	public void initialize(Token tok) {
		super.initialize(tok);
		// The line comes from the token the node is built from.
		line = tok.getLine();
	}

	/**
	 * Tree parsers copy nodes: the copy keeps the line.
	 */
	public void initialize(AST t) {
		super.initialize(t);
		line = t.getLine();
	}

	public int getLine() {
		return line;
	}
}
