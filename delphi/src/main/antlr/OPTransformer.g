header {
package de.elronia.delphi.parser;
}

/** Copies the parser's AST, transforming where needed (rules: issue #7); nothing is transformed yet. */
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
