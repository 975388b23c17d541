header {
package de.elronia.delphi.parser;

import java.util.List;
import java.util.Vector;

import de.elronia.delphi.OPProjectManager;
}

/** Object Pascal parser: builds the AST that the tree grammars walk.
 *
 *  Shape of the tree (imaginary nodes in capitals, keywords as tokens):
 *    #(UNIT name #(INTERFACE USES? DECL_SECT?) #(IMPLEMENTATION USES? DECL_SECT?) INITIALIZATION? FINALIZATION?)
 *    #(PROGRAM|LIBRARY name USES? DECL_SECT? MAIN_PROGRAM),  #(PACKAGE name REQUIRES? CONTAINS?)
 *    #(USES unit #(unit #(IN 'file')) ...),  #(DECL_SECT section...)
 *    sections: #(LABEL l...), #(CONST|RESOURCESTRING|VAR VAR_DECL...) (threadvar: a VAR node),
 *              #(TYPE TYPE_DECL...), routines, #(EXPORTS ...)
 *    #(VAR_DECL #(IDLIST a b) TYPE_NODE? (#(EQUALS value) | #(ABSOLUTE e))?)   (also fields, constants)
 *    #(TYPE_DECL name TYPE_NODE),  #(TYPE_NODE typeSpec)
 *    #(PROC_DECL|FUNC_DECL|CONSTR_DECL|DESTR_DECL CLASS? name PARAM_LIST? TYPE_NODE? DIRECTIVE? DECL_SECT? ((BEGIN|ASM) META_INFO)?)
 *      name is an IDENT or #(DOT TClass name); the result TYPE_NODE only for functions
 *    #(PARAM_LIST #(PARAM_SPEC (VAR|CONST|OUT)? IDLIST TYPE_NODE? #(EQUALS default)?)...)
 *    types: IDENT, #(DOT unit IDENT), #(RANGE lo hi), #(ENUM_DECL a #(EQUALS b 2)), #(SET TYPE_NODE),
 *      #(ARRAY_DECL element index...) (element: TYPE_NODE or CONST), #(PACKED typeSpec), #(DEREF TYPE_NODE),
 *      #(RECORD_DECL VAR_DECL... #(CASE (VAR_DECL|TYPE_NODE) #(VARIANT_SECT #(EXPR_LIST label...) VAR_DECL... CASE?)...)),
 *      #(PROCEDURE|FUNCTION PARAM_LIST? TYPE_NODE? OBJECT? DIRECTIVE?), #(STRING length), #(FILE_TYPE TYPE_NODE?),
 *      #(CLASS TYPE_NODE) (class of),
 *      #(CLASS_DECL #(EXTENDS ancestor...)? #(COM_GUID g)? member... #(PRIVATE|PROTECTED|PUBLIC|PUBLISHED|AUTOMATED member...)...)
 *        its text says class, object, interface or dispinterface; a forward declaration has the one child FORWARD
 *    #(PRPTY_DECL name PRPTY_PARAM_LIST? TYPE_NODE? #(INDEX e)? #(READ n)? #(WRITE n)? #(STORED e)? #(DEFAULT e)?
 *      NODEFAULT? #(IMPLEMENTS n...)? READONLY? WRITEONLY? #(DISPID e)? DEFAULT?)   (last DEFAULT: default array property)
 *    #(DIRECTIVE virtual #(EXTERNAL lib #(NAME n)) #(MESSAGE e) ...)
 *    #(META_INFO totalLines commentLines branches statements): the figures of a routine from its heading to its "end;",
 *      nested routines included; branches: if, case label, for, while, repeat, on; statements: those not empty
 *  Statements, the children of #(BEGIN ...), MAIN_PROGRAM, INITIALIZATION, FINALIZATION (empty ones leave no node):
 *    #(ASSIGN designator e), #(FUNC_CALL designator) (a call without parentheses), #(COLON label statement?),
 *    #(IF e statement? ELSE? statement?), #(CASE e #(COLON #(EXPR_LIST (label|#(DOTDOT a b))...) statement?)... ELSE? statement...),
 *    #(FOR v e TO|DOWNTO e statement?), #(FOR v IN e statement?), #(WHILE e statement?), #(REPEAT statement... UNTIL e),
 *    #(WITH e... DO statement?), #(RAISE (e AT? e?)?), #(GOTO label), ASM (the asm block),
 *    #(TRY statement... #(FINALLY statement...)),  #(TRY statement... #(EXCEPT statement...)),
 *    #(TRY statement... #(EXCEPT #(ON (#(COLON e X) | X) statement?)... ELSE? statement...))
 *  Expressions: operators are the roots, #(EQUALS a b) ... #(PLUS a b), #(AS a T), #(UNARY_MINUS a), #(NOT a), #(ADDR_OP a),
 *    #(EXPR e) (in parentheses), #(SET_CONSTR a #(DOTDOT b c)), #(PLUS 'a' #13) (adjacent literals), NIL,
 *    ^M (a CHAR_LIT), #(ARRAY_INDEX 'abc' e) (an indexed literal), #(COLON e width precision?) (a Write argument);
 *    designators: IDENT, #(INHERITED name?), #(DOT d name), #(ARRAY_INDEX d e...), #(FUNC_CALL d e...), #(DEREF d),
 *    #(TYPE_CAST T e) (T a predefined type; casts to other types are FUNC_CALLs)
 */
class OPParser extends Parser;
options {
	importVocab = OPAnalyzer;
	exportVocab = OPParser;
	buildAST = true;
	k = 2;
	defaultErrorHandler = false;
}

{
	// [own unit, used units ...]
	private List usesList = new Vector();
	private String currentFilename = null;
	private OPLexer lexer = null;
	// --debug tag-idents: every identifier gets "_<line>" appended
	private boolean tagIdentsWithLineNumber =
		"true".equalsIgnoreCase(OPProjectManager.getProperties().getProperty("tagIdentsWithLineNumber"));

	public List getUsesList() {
		return usesList;
	}

	public void setCurrentFilename(String filename) {
		currentFilename = filename;
		setFilename(filename);
	}

	public void setLexer(OPLexer lexer) {
		this.lexer = lexer;
	}

	// a token's node turned into an imaginary one: it keeps its line
	private void imaginary(AST node, int type) {
		node.setType(type);
		node.setText(getTokenName(type));
	}

	// (. and .) are the brackets [ and ]
	public int LA(int i) throws TokenStreamException {
		int t = super.LA(i);
		return t == LBRACKET_ALT ? LBRACKET : t == RBRACKET_ALT ? RBRACKET : t;
	}

	// the parentheses levels of an array constant of this TYPE_NODE: one per index of each array
	private int arrayDepth(AST type) {
		AST t = type == null ? null : type.getFirstChild();
		if (t != null && t.getType() == PACKED) t = t.getFirstChild();
		if (t == null || t.getType() != ARRAY_DECL) return 0;
		return Math.max(1, t.getNumberOfChildren() - 1) + arrayDepth(t.getFirstChild());
	}

	// running counts for the routines' META_INFO
	private int branches = 0;
	private int statements = 0;

	// line, comment lines, branches and statements where a routine starts
	private int[] figures() throws TokenStreamException {
		return new int[] { LT(1).getLine(), lexer == null ? 0 : lexer.getCommentLines(), branches, statements };
	}

	// #(META_INFO totalLines commentLines branches statements) of a routine from start to its last line
	private AST metaInfo(int[] start, int lastLine) {
		int[] end = { lastLine + 1, lexer == null ? 0 : lexer.getCommentLines(), branches, statements };
		AST info = astFactory.create(META_INFO, getTokenName(META_INFO));
		for (int i = 0; i < end.length; i++) {
			info.addChild(astFactory.create(INT_LIT, String.valueOf(end[i] - start[i])));
		}
		return info;
	}
}

goal
	: ( programOrLibrary | unit | packageDecl )
	;

programOrLibrary
	: ( PROGRAM^ | LIBRARY^ ) moduleName ( LPAREN! identList! RPAREN! )? SEMI!
	  ( usesClause )? ( declSections[true] )? ( mainProgram )? END! DOT!
	;

mainProgram
	: b:BEGIN^ { imaginary(#b, MAIN_PROGRAM); } statementList
	;

unit
	: UNIT^ moduleName hints SEMI! interfacePart implementationPart
	  ( initializationPart ( finalizationPart )? )? END! DOT!
	;

interfacePart
	: INTERFACE^ ( usesClause )? ( declSections[false] )?
	;

implementationPart
	: IMPLEMENTATION^ ( usesClause )? ( declSections[true] )?
	;

initializationPart
	: ( INITIALIZATION^ | b:BEGIN^ { #b.setType(INITIALIZATION); } ) statementList
	;

finalizationPart
	: FINALIZATION^ statementList
	;

packageDecl
	: PACKAGE^ moduleName SEMI! ( requiresClause )? ( containsClause )? END! DOT!
	;

requiresClause
	: REQUIRES^ ident ( COMMA! ident )* SEMI!
	;

containsClause
	: CONTAINS^ usedUnit ( COMMA! usedUnit )* SEMI!
	;

moduleName
	: { usesList.add(LT(1).getText()); } ident
	;

usesClause
	: USES^ usedUnit ( COMMA! usedUnit )* SEMI!
	;

usedUnit!
	: { usesList.add(LT(1).getText()); } u:ident ( i:IN f:STRING_LIT )?
	  { ## = #(#u, #(#i, #f)); }
	;

exportsClause
	: EXPORTS^ exportsEntry ( COMMA! exportsEntry )* SEMI!
	;

exportsEntry
	: qualIdent ( formalParams )? ( nameOrIndex )*
	;

nameOrIndex
	: ( NAME^ | INDEX^ ) expression
	;

// ---------------------------------------------------------------- declaration sections

declSections[boolean impl]
	: ( declSection[impl] )+
	  { ## = #(#[DECL_SECT,"DECL_SECT"], ##); }
	;

declSection[boolean impl]
	: LABEL^ label ( COMMA! label )* SEMI!
	| ( CONST^ | RESOURCESTRING^ ) ( options { greedy = true; } : constDecl )+
	| TYPE^ ( options { greedy = true; } : typeDecl )+
	| VAR^ ( options { greedy = true; } : varDecl )+
	| { LT(1).getText().equalsIgnoreCase("threadvar") }? t:IDENT^ { #t.setType(VAR); } ( options { greedy = true; } : varDecl )+
	| routineDecl[impl]
	| exportsClause
	;

constDecl
	: identList ( COLON! t:type )? initValue[arrayDepth(#t)] hints SEMI!
	  { ## = #(#[VAR_DECL,"VAR_DECL"], ##); }
	;

typeDecl
	: ident EQUALS! ( TYPE! )? type hints SEMI!
	  { ## = #(#[TYPE_DECL,"TYPE_DECL"], ##); }
	;

varDecl
	: identList COLON! t:type ( initValue[arrayDepth(#t)] | absoluteClause )? hints SEMI!
	  { ## = #(#[VAR_DECL,"VAR_DECL"], ##); }
	;

initValue[int depth]
	: EQUALS^ typedConstant[depth]
	;

absoluteClause
	: ABSOLUTE^ expression
	;

hints!
	: ( options { greedy = true; } : PLATFORM | DEPRECATED ( options { greedy = true; } : STRING_LIT )? | LIBRARY )*
	;

identList
	: ident ( COMMA! ident )*
	  { ## = #(#[IDLIST,"IDLIST"], ##); }
	;

// ---------------------------------------------------------------- routines

routineDecl[boolean impl]
	{ boolean body; int[] start = figures(); }
	: body=routineHeading
	  ( options { generateAmbigWarnings = false; } : { impl && body }? block s:SEMI!
	    { AST b = ##.getNextSibling(); ##.setNextSibling(null); ##.addChild(b); ##.addChild(metaInfo(start, s.getLine())); }
	  )?
	;

/** Returns false when a directive (forward, external) says that no body follows. */
routineHeading returns [boolean body = true]
	: ( CLASS )?
	  ( p:PROCEDURE^ { #p.setType(PROC_DECL); } routineName ( formalParams )?
	  | f:FUNCTION^ { #f.setType(FUNC_DECL); } routineName ( formalParams )? ( COLON! type )?
	  | c:CONSTRUCTOR^ { #c.setType(CONSTR_DECL); } routineName ( formalParams )?
	  | d:DESTRUCTOR^ { #d.setType(DESTR_DECL); } routineName ( formalParams )?
	  )
	  body=directives SEMI!
	;

routineName
	: ident ( DOT^ ident )*
	;

formalParams
	: l:LPAREN^ { imaginary(#l, PARAM_LIST); } ( paramSpec ( SEMI! paramSpec )* )? RPAREN!
	;

paramSpec
	: ( VAR | CONST | OUT )? identList ( COLON! type )? ( initValue[0] )?
	  { ## = #(#[PARAM_SPEC,"PARAM_SPEC"], ##); }
	;

directives returns [boolean body = true]
	{ boolean b; }
	: ( options { greedy = true; } : SEMI! b=directive { body &= b; } | b=directive { body &= b; } )*
	  { if (## != null) ## = #(#[DIRECTIVE,"DIRECTIVE"], ##); }
	;

directive returns [boolean body = true]
	: CDECL | PASCAL | REGISTER | SAFECALL | STDCALL | EXPORT | VARARGS | NEAR | FAR | LOCAL | ASSEMBLER
	| VIRTUAL | DYNAMIC | OVERRIDE | OVERLOAD | REINTRODUCE | ABSTRACT | PLATFORM
	| DEPRECATED^ ( options { greedy = true; } : STRING_LIT )?
	| FORWARD { body = false; }
	| EXTERNAL^ ( options { greedy = true; } : expression ( options { greedy = true; } : nameOrIndex )* )? { body = false; }
	| ( MESSAGE^ | DISPID^ ) expression
	;

/** A routine's local declarations and its statements. */
block
	: ( declSections[true] )? compoundStatement
	;

// ---------------------------------------------------------------- statements

compoundStatement
	: BEGIN^ statementList END!
	| ASM^ END!
	;

statementList
	: statement ( SEMI! statement )*
	;

statement
	: ( label COLON^ )? unlabelledStatement
	;

unlabelledStatement
	: ( ( simpleStatement
	    | compoundStatement
	    | IF^ expression THEN! statement ( options { greedy = true; } : ELSE statement )? { branches++; }
	    | CASE^ expression OF! caseSelector ( SEMI! ( caseSelector )? )* ( ELSE statementList )? END!
	    | FOR^ ident ( ASSIGN! expression ( TO | DOWNTO ) expression | IN expression ) DO! statement { branches++; }
	    | WHILE^ expression DO! statement { branches++; }
	    | REPEAT^ statementList UNTIL expression { branches++; }
	    | WITH^ expression ( COMMA! expression )* DO statement
	    | TRY^ statementList ( exceptPart | finallyPart ) END!
	    | RAISE^ ( expression ( AT expression )? )?
	    | GOTO^ label
	    )
	    { statements++; }
	  )?
	;

label
	: ident | INT_LIT
	;

/** An assignment, or a call with or without parentheses (inherited, exit, break and continue included). */
simpleStatement
	: designator ( ASSIGN^ expression )?
	  { if (##.getType() != ASSIGN && ##.getType() != FUNC_CALL) ## = #(#[FUNC_CALL,"FUNC_CALL"], ##); }
	;

caseSelector
	: caseLabels COLON^ statement { branches++; }
	;

exceptPart
	: EXCEPT^
	  ( options { generateAmbigWarnings = false; } :
	    handler ( SEMI! ( handler )? )* ( ELSE statementList )?
	  | statementList
	  )
	;

finallyPart
	: FINALLY^ statementList
	;

handler
	: ON^ ( exceptionVar | qualIdent ) DO! statement { branches++; }
	;

exceptionVar
	: ident COLON^ qualIdent
	;

// ---------------------------------------------------------------- types

type
	: typeSpec
	  { ## = #(#[TYPE_NODE,"TYPE_NODE"], ##); }
	;

typeSpec
	{ boolean b; }
	: ( expression DOTDOT )=> expression DOTDOT! expression
	  { ## = #(#[RANGE,"RANGE"], ##); }
	| qualIdent
	| ( STRING LBRACKET )=> STRING^ LBRACKET! expression RBRACKET!
	| s:STRING { #s.setType(IDENT); }
	| e:LPAREN^ { imaginary(#e, ENUM_DECL); } enumElement ( COMMA! enumElement )* RPAREN!
	| SET^ OF! type
	| DEREF^ type
	| PACKED^ typeSpec
	| arrayType
	| r:RECORD^ { #r.setType(RECORD_DECL); } fieldList END!
	| f:FILE^ { #f.setType(FILE_TYPE); } ( options { greedy = true; } : OF! type )?
	| ( CLASS OF )=> CLASS^ OF! type
	| classType
	| PROCEDURE^ ( formalParams )? ( options { greedy = true; } : OF! OBJECT )? b=directives
	| FUNCTION^ ( formalParams )? COLON! type ( options { greedy = true; } : OF! OBJECT )? b=directives
	;

enumElement
	: ident ( EQUALS^ expression )?
	;

arrayType!
	: a:ARRAY ( LBRACKET i:arrayIndexes RBRACKET )? OF ( e:type | c:CONST )
	  { #a.setType(ARRAY_DECL); ## = #(#a, #e, #c, #i); }
	;

arrayIndexes
	: type ( COMMA! type )*
	;

fieldList
	: ( fieldDecl ( SEMI! )? )* ( variantPart )?
	;

fieldDecl
	: identList COLON! type hints
	  { ## = #(#[VAR_DECL,"VAR_DECL"], ##); }
	;

variantPart
	: CASE^ ( ( ident COLON )=> fieldDecl | type ) OF! ( variant )+
	;

variant
	: caseLabels COLON! LPAREN! fieldList RPAREN! ( SEMI! )?
	  { ## = #(#[VARIANT_SECT,"VARIANT_SECT"], ##); }
	;

caseLabels
	: setElement ( COMMA! setElement )*
	  { ## = #(#[EXPR_LIST,"EXPR_LIST"], ##); }
	;

classType!
	{ boolean hasBody = false; }
	: k:classKeyword ( h:classHeritage )? ( g:classGuid )? ( options { greedy = true; } : m:classBody END { hasBody = true; } )?
	  { #k.setType(CLASS_DECL);
	    ## = #(#k, #h, #g, #m);
	    if (#h == null && !hasBody) ##.addChild(#[FORWARD,"forward"]); }
	;

classKeyword
	: CLASS | OBJECT | INTERFACE | DISPINTERFACE
	;

classHeritage
	: l:LPAREN^ { imaginary(#l, EXTENDS); } qualIdent ( COMMA! qualIdent )* RPAREN!
	;

classGuid
	: l:LBRACKET^ { imaginary(#l, COM_GUID); } expression RBRACKET!
	;

classBody
	: ( classMember | visibilitySection )*
	;

visibilitySection
	: ( PRIVATE^ | PROTECTED^ | PUBLIC^ | PUBLISHED^ | AUTOMATED^ ) ( options { greedy = true; } : classMember )*
	;

classMember
	{ boolean b; }
	: fieldDecl SEMI!
	| b=routineHeading
	| p:PROPERTY^ { #p.setType(PRPTY_DECL); } ident ( propertyParams )? ( COLON! type )? ( propertySpecifier )* SEMI!
	  ( options { greedy = true; } : DEFAULT SEMI! )?
	;

propertyParams
	: l:LBRACKET^ { imaginary(#l, PRPTY_PARAM_LIST); } paramSpec ( SEMI! paramSpec )* RBRACKET!
	;

propertySpecifier
	: ( INDEX^ | STORED^ | DEFAULT^ | DISPID^ ) expression
	| ( READ^ | WRITE^ ) qualIdent
	| IMPLEMENTS^ qualIdent ( COMMA! qualIdent )*
	| NODEFAULT | READONLY | WRITEONLY
	;

// ---------------------------------------------------------------- constants and expressions

/** depth: the parentheses levels of an array type's constant (its single elements need no comma). */
typedConstant[int depth]
	: ( LPAREN ident COLON )=> l:LPAREN^ { imaginary(#l, OBJ_INIT); } recordField ( options { greedy = true; } : SEMI! recordField )* ( SEMI! )? RPAREN!
	| { depth > 0 }? d:LPAREN^ { imaginary(#d, EXPR_LIST); } typedConstant[depth - 1] ( COMMA! typedConstant[depth - 1] )* RPAREN!
	| ( LPAREN typedConstant[0] COMMA )=> a:LPAREN^ { imaginary(#a, EXPR_LIST); } typedConstant[0] ( COMMA! typedConstant[0] )* RPAREN!
	| expression
	;

recordField
	: ident COLON^ typedConstant[0]
	;

expression
	: simpleExpression ( options { greedy = true; } : ( EQUALS^ | NOT_EQUALS^ | LT^ | LTE^ | GT^ | GTE^ | IN^ | IS^ ) simpleExpression )?
	;

simpleExpression
	: term ( ( PLUS^ | MINUS^ | OR^ | XOR^ ) term )*
	;

term
	: factor ( ( TIMES^ | DIVIDE^ | DIV^ | MOD^ | AND^ | SHL^ | SHR^ | AS^ ) factor )*
	;

factor
	{ boolean more = false; }
	: INT_LIT | HEX_CONST | REAL_LIT | NIL
	| ( STRING_LIT | CHAR_LIT | controlChar ) ( options { greedy = true; } : ( STRING_LIT | CHAR_LIT | controlChar ) { more = true; } )*
	  { if (more) ## = #(#[PLUS,"+"], ##); }
	  ( i:LBRACKET^ { imaginary(#i, ARRAY_INDEX); } expressionList RBRACKET! )?
	| m:MINUS^ { imaginary(#m, UNARY_MINUS); } factor
	| p:PLUS^ { imaginary(#p, UNARY_PLUS); } factor
	| ( NOT^ | ADDR_OP^ ) factor
	| s:LBRACKET^ { imaginary(#s, SET_CONSTR); } ( setElement ( COMMA! setElement )* )? RBRACKET!
	| designator
	;

/** A variable, call or typecast; cast: the name is a predefined type (the words real48 ... widestring, real, boolean). */
designator
	{ boolean cast = false; }
	: ( { cast = LA(1) >= REAL48 && LA(1) <= WIDESTRING || LA(1) == REAL || LA(1) == BOOLEAN; } ident
	  | s:STRING { #s.setType(IDENT); cast = true; }
	  | INHERITED^ ( options { greedy = true; } : ident )?
	  | e:LPAREN^ { imaginary(#e, EXPR); } expression RPAREN!
	  )
	  ( ( DOT^ ident
	    | i:LBRACKET^ { imaginary(#i, ARRAY_INDEX); } expressionList RBRACKET!
	    | c:LPAREN^ { imaginary(#c, cast ? TYPE_CAST : FUNC_CALL); } ( argument ( COMMA! argument )* )? RPAREN!
	    | DEREF^
	    )
	    { cast = false; }
	  )*
	;

expressionList
	: expression ( COMMA! expression )*
	;

/** A call's argument, with Write's width and precision: #(COLON e width precision?). */
argument
	: expression ( COLON^ expression ( COLON! expression )? )?
	;

/** ^M: the control character (a prefix ^ in an expression), a CHAR_LIT node. */
controlChar!
	: DEREF c:ident
	  { #c.setType(CHAR_LIT); #c.setText("^" + #c.getText()); ## = #c; }
	;

setElement
	: expression ( DOTDOT^ expression )?
	;

qualIdent
	: ident ( DOT^ ident )*
	;

/** Identifiers, and the words of the vocabulary that Delphi allows as identifiers (they become IDENT nodes). */
ident
	{ Token t = LT(1); }
	: ( IDENT | NAME | INDEX | READ | WRITE | DEFAULT | MESSAGE | STORED | NODEFAULT | IMPLEMENTS | DISPID
	  | READONLY | WRITEONLY | ABSOLUTE | AT | ON | PACKAGE | REQUIRES | CONTAINS | CONSTANT
	  | CDECL | PASCAL | REGISTER | SAFECALL | STDCALL | EXPORT | VARARGS | NEAR | FAR | LOCAL | ASSEMBLER
	  | VIRTUAL | DYNAMIC | OVERRIDE | OVERLOAD | REINTRODUCE | ABSTRACT | FORWARD | EXTERNAL | PLATFORM | DEPRECATED
	  | INTEGER | CARDINAL | SHORTINT | SMALLINT | LONGINT | INT64 | BYTE | WORD | LONGWORD | BOOLEAN | TRUE | FALSE
	  | REAL | REAL48 | SINGLE | DOUBLE | VARIANT | OLEVARIANT | ANSISTRING | WIDESTRING
	  )
	  { #ident.setType(IDENT);
	    if (tagIdentsWithLineNumber) #ident.setText(t.getText() + "_" + t.getLine()); }
	;
