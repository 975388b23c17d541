header {
package de.elronia.delphi.parser;
}

/** Collects the interface declarations of a secondary unit (rules: a later issue). */
class OPInterface extends TreeParser;
options {
	importVocab = OPParser;
}

goal
	: ( . )*
	;
