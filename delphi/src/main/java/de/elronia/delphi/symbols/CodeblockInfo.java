/*
 * Holds four read-only counts of one method's body (total lines, comment lines, branches and
 * statements), and Method keeps it as its figures.
 */
package de.elronia.delphi.symbols;

import java.io.Serializable;

/**
 * The figures of a method's body.
 */
public class CodeblockInfo implements Serializable {

	private int totalLines;
	private int commentLines;
	private int branches;
	private int statements;

	/**
	 * The counts are stored as given, with no range check. There are no setters, so a method's
	 * figures stay fixed once this object is built.
	 */
	public CodeblockInfo(int totalLines, int commentLines, int branches, int statements) {
		this.totalLines = totalLines;
		this.commentLines = commentLines;
		this.branches = branches;
		this.statements = statements;
	}

	public int getTotalLines() {
		return totalLines;
	}

	public int getCommentLines() {
		return commentLines;
	}

	public int getBranches() {
		return branches;
	}

	public int getStatements() {
		return statements;
	}
}
