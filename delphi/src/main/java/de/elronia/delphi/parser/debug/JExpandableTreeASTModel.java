package de.elronia.delphi.parser.debug;

import antlr.collections.AST;
import antlr.debug.misc.JTreeASTModel;

/**
 * The tree model of a JExpandableTreeASTPanel.
 */
public class JExpandableTreeASTModel extends JTreeASTModel
{
	/**
	 * Behaves exactly as JTreeASTModel.
	 */
	public JExpandableTreeASTModel(AST t)
	{
		super(t);
	}
}
