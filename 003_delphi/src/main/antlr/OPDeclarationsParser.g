header {
package de.elronia.delphi.parser;
}

/** Collects the declarations of a primary unit (rules: a later issue). */
class OPDeclarationsParser extends TreeParser;
options {
	importVocab = OPParser;
	buildAST = true;
}

goal
	: ( . )*
	;
