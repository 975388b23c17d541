header {
package de.elronia.delphi.parser;
}

/** Collects the references of a primary unit (rules: a later issue). */
class OPReferencesParser extends TreeParser;
options {
	importVocab = OPParser;
	buildAST = true;
}

goal
	: ( . )*
	;
