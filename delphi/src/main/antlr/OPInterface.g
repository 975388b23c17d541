header {
package de.elronia.delphi.parser;
}

/**
 * Collects the interface declarations of a unit that the project does not list (a secondary unit): its
 * interface part goes through the rules of OPDeclarationsParser (grammar inheritance fails under the build's
 * ANTLR plugin), its implementation is not read.
 */
class OPInterface extends TreeParser;
options {
	importVocab = OPParser;
	defaultErrorHandler = false;
}

{
	private OPDeclarationsParser declarations = new OPDeclarationsParser();
}

goal
	: #( UNIT n:IDENT { declarations.beginUnit(n, true); } i:INTERFACE ( . )* )
	  { declarations.interfacePart(i); declarations.endUnit(); }
	| .
	;
