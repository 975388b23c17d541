header {
package de.elronia.delphi.parser;
}

/** Copies the parser's AST for the passes that follow; it transforms nothing. */
class OPTransformer extends TreeParser;
options {
	importVocab = OPParser;
	buildAST = true;
}

goal
	: ( node )*
	;

/** A node with its children, copied. */
node
	: #( . ( node )* )
	;
