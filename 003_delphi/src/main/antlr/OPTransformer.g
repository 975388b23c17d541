header {
package de.elronia.delphi.parser;
}

/** Copies the parser's AST, transforming where needed (rules: issue #7). */
class OPTransformer extends TreeParser;
options {
	importVocab = OPParser;
	buildAST = true;
}

goal
	: ( . )*
	;
