/*
 * Parses the header of a Delphi-style program or library source with ANTLR 2, builds a small AST
 * of it and collects the names of the units it uses. goal() is the entry point: it reads a program
 * or library clause and an optional uses clause, then, unless it returns early, an optional
 * exports clause and a begin…end. body whose tokens are skipped rather than parsed. Each rule
 * method builds its subtree in a local ASTPair and passes it to its caller through the inherited
 * returnAST field. The caller must read returnAST right after the call, before the next rule
 * overwrites it. usesClause gathers one name per entry from unitEntry, which prefers a quoted file
 * after "in" over the unit identifier.
 */
package de.elronia.delphi.parser;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.CommonAST;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.ASTArray;

import java.util.List;
import java.util.Vector;

public class DPRParser extends LLkParser       implements DPRParserTokenTypes
 {

/**
 * Every constructor sets the token-name table and then creates the AST factory from the map that
 * buildTokenTypeASTClassMap leaves behind, which in this class is null.
 */
protected DPRParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

/**
 * Uses a lookahead depth of 1, which is enough because every decision in the rules below tests
 * only LA(1).
 */
public DPRParser(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected DPRParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public DPRParser(TokenStream lexer) {
  this(lexer,1);
}

/**
 * Reads from an input state that can be shared with another parser, again with one token of
 * lookahead.
 */
public DPRParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

/* Program Identifier Section */
	public final List  goal() throws RecognitionException, TokenStreamException {
		// The variable starts as null but is replaced by an empty Vector before parsing, so a
		// source without a uses clause returns an empty list rather than null.
		List uses=null;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST goal_AST = null;
		
		uses = new Vector();
		
		
		{
		// The first token must be PROGRAM or LIBRARY; any other token raises NoViableAltException.
		switch ( LA(1)) {
		case PROGRAM:
		{
			programClause();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case LIBRARY:
		{
			libraryClause();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		{
		// After the header, only USES, BEGIN or EXPORTS may follow; an EXPORTS or BEGIN token
		// leaves the uses list empty.
		switch ( LA(1)) {
		case USES:
		{
			uses = usesClause();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case BEGIN:
		case EXPORTS:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		
		// Return the uses list early unless the previous token is EOF
		if (LA(0) != EOF) {
			// The early return still hands back the tree built so far, that is the header plus any
			// uses subtree.
			goal_AST = (CommonAST)currentAST.root;
			returnAST = goal_AST;
			return uses;
		}
		
		{
		switch ( LA(1)) {
		case EXPORTS:
		{
			exportsClause();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case BEGIN:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		
		// The body is not parsed: consumeUntil skips tokens up to the next END, which is then
		// matched together with the closing DOT.
		match(BEGIN);
		consumeUntil(END);
		match(END);
		match(DOT);
		
		
		goal_AST = (CommonAST)currentAST.root;
		returnAST = goal_AST;
		return uses;
	}
	
	public final void libraryClause() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST libraryClause_AST = null;
		CommonAST tmp4_AST = null;
		// The LIBRARY token becomes the root and the identifier its child, while the semicolon is
		// matched but kept out of the tree, so "library Foo;" yields (library Foo).
		tmp4_AST = (CommonAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp4_AST);
		match(LIBRARY);
		CommonAST tmp5_AST = null;
		tmp5_AST = (CommonAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp5_AST);
		match(IDENT);
		match(SEMI);
		libraryClause_AST = (CommonAST)currentAST.root;
		returnAST = libraryClause_AST;
	}
	
	public final void programClause() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST programClause_AST = null;
		CommonAST tmp7_AST = null;
		// Builds the tree the same way as libraryClause, so "program Foo;" yields (program Foo).
		tmp7_AST = (CommonAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp7_AST);
		match(PROGRAM);
		CommonAST tmp8_AST = null;
		tmp8_AST = (CommonAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp8_AST);
		match(IDENT);
		match(SEMI);
		programClause_AST = (CommonAST)currentAST.root;
		returnAST = programClause_AST;
	}
	
	public final List  usesClause() throws RecognitionException, TokenStreamException {
		List units=null;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST usesClause_AST = null;
		
		// Names are appended in source order and duplicates are kept.
		units = new Vector();
		String temp = null;
		
		
		CommonAST tmp10_AST = null;
		tmp10_AST = (CommonAST)astFactory.create(LT(1));
		// USES becomes the root, and each entry's subtree is added as a child from returnAST right
		// after unitEntry returns.
		astFactory.makeASTRoot(currentAST, tmp10_AST);
		match(USES);
		temp=unitEntry();
		astFactory.addASTChild(currentAST, returnAST);
		units.add(temp);
		{
		_loop16:
		do {
			// The loop goes on while the next token is a comma, so "uses A, B in 'b.pas';" yields
			// the list of "A" followed by the string token's text, and the tree (uses A (B (in
			// 'b.pas'))).
			if ((LA(1)==COMMA)) {
				match(COMMA);
				temp=unitEntry();
				astFactory.addASTChild(currentAST, returnAST);
				units.add(temp);
			}
			else {
				break _loop16;
			}
			
		} while (true);
		}
		// Each unitEntry stops at SEMI or COMMA, so the closing semicolon is matched here.
		match(SEMI);
		usesClause_AST = (CommonAST)currentAST.root;
		returnAST = usesClause_AST;
		return units;
	}
	
	public final void exportsClause() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST exportsClause_AST = null;
		CommonAST tmp13_AST = null;
		tmp13_AST = (CommonAST)astFactory.create(LT(1));
		// EXPORTS is the root and each identifier a child; the commas are matched but left out of
		// the tree.
		astFactory.makeASTRoot(currentAST, tmp13_AST);
		match(EXPORTS);
		CommonAST tmp14_AST = null;
		tmp14_AST = (CommonAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp14_AST);
		match(IDENT);
		{
		_loop18:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				CommonAST tmp16_AST = null;
				tmp16_AST = (CommonAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp16_AST);
				match(IDENT);
			}
			else {
				break _loop18;
			}
			
		} while (true);
		}
		match(SEMI);
		exportsClause_AST = (CommonAST)currentAST.root;
		returnAST = exportsClause_AST;
	}
	
	public final String  unitEntry() throws RecognitionException, TokenStreamException {
		String name;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST unitEntry_AST = null;
		Token  unit = null;
		CommonAST unit_AST = null;
		CommonAST t_AST = null;
		
		String file=null;
		
		
		unit = LT(1);
		// The identifier node is created but not added to currentAST here; it is placed by hand
		// below, once it is known whether an "in" part follows.
		unit_AST = (CommonAST)astFactory.create(unit);
		match(IDENT);
		{
		// IN starts a file part; SEMI or COMMA ends a bare entry, and any other token raises
		// NoViableAltException.
		switch ( LA(1)) {
		case IN:
		{
			file=unitInFile();
			t_AST = (CommonAST)returnAST;
			break;
		}
		case SEMI:
		case COMMA:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		unitEntry_AST = (CommonAST)currentAST.root;
		
		
		// The file text wins over the identifier, so an entry such as Foo in 'foo.pas' returns the
		// string token's text, while a bare Foo returns "Foo".
		if(file!=null)
		name=file; 
		else
		name=unit.getText();
		
		
		// make uses the first array element as the root and the others as its children, so the
		// result is (Foo (in 'foo.pas')), or just the node Foo when t_AST is null.
		unitEntry_AST = (CommonAST)astFactory.make( (new ASTArray(2)).add(unit_AST).add(t_AST));
		currentAST.root = unitEntry_AST;
		// Moves the child pointer to the end of the new tree's child list so that any later
		// additions would be appended after the existing children.
		currentAST.child = unitEntry_AST!=null &&unitEntry_AST.getFirstChild()!=null ?
			unitEntry_AST.getFirstChild() : unitEntry_AST;
		currentAST.advanceChildToEnd();
		returnAST = unitEntry_AST;
		return name;
	}
	
	public final String  unitInFile() throws RecognitionException, TokenStreamException {
		String name;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST unitInFile_AST = null;
		Token  file = null;
		CommonAST file_AST = null;
		CommonAST tmp18_AST = null;
		tmp18_AST = (CommonAST)astFactory.create(LT(1));
		// IN becomes the root and the string literal its child, and the literal's token text is
		// returned as the file name.
		astFactory.makeASTRoot(currentAST, tmp18_AST);
		match(IN);
		file = LT(1);
		file_AST = (CommonAST)astFactory.create(file);
		astFactory.addASTChild(currentAST, file_AST);
		match(STRING_LIT);
		
		name = file.getText();
		
		unitInFile_AST = (CommonAST)currentAST.root;
		returnAST = unitInFile_AST;
		return name;
	}
	
	
	/**
	 * Indexed by token type number for error messages, so the order of entries must match the
	 * constants in DPRParserTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"ASM",
		"\"end\"",
		"\"div\"",
		"\"mod\"",
		"\"not\"",
		"\"and\"",
		"\"or\"",
		"\"xor\"",
		"\"shl\"",
		"\"shr\"",
		"\"as\"",
		"\"in\"",
		"\"is\"",
		"\"program\"",
		"\"unit\"",
		"\"library\"",
		"\"package\"",
		"\"implementation\"",
		"\"initialization\"",
		"\"label\"",
		"\"uses\"",
		"\"var\"",
		"\"out\"",
		"\"type\"",
		"\"constant\"",
		"\"interface\"",
		"\"dispinterface\"",
		"\"absolute\"",
		"\"begin\"",
		"\"case\"",
		"\"of\"",
		"\"else\"",
		"\"on\"",
		"\"finally\"",
		"\"except\"",
		"\"try\"",
		"\"raise\"",
		"\"at\"",
		"\"with\"",
		"\"until\"",
		"\"repeat\"",
		"\"while\"",
		"\"do\"",
		"\"for\"",
		"\"to\"",
		"\"downto\"",
		"\"then\"",
		"\"if\"",
		"\"goto\"",
		"\"function\"",
		"\"procedure\"",
		"\"constructor\"",
		"\"destructor\"",
		"\"object\"",
		"\"const\"",
		"\"resourcestring\"",
		"\"array\"",
		"\"record\"",
		"\"set\"",
		"\"property\"",
		"\"implements\"",
		"\"inherited\"",
		"\"finalization\"",
		"\"class\"",
		"\"private\"",
		"\"public\"",
		"\"protected\"",
		"\"published\"",
		"\"automated\"",
		"\"nil\"",
		"\"real48\"",
		"\"single\"",
		"\"double\"",
		"\"integer\"",
		"\"cardinal\"",
		"\"shortint\"",
		"\"smallint\"",
		"\"longint\"",
		"\"int64\"",
		"\"byte\"",
		"\"word\"",
		"\"longword\"",
		"\"olevariant\"",
		"\"variant\"",
		"\"string\"",
		"\"ansistring\"",
		"\"widestring\"",
		"\"packed\"",
		"\"real\"",
		"\"boolean\"",
		"\"true\"",
		"\"false\"",
		"\"file\"",
		"\"cdecl\"",
		"\"dynamic\"",
		"\"virtual\"",
		"\"export\"",
		"\"external\"",
		"\"near\"",
		"\"far\"",
		"\"forward\"",
		"\"override\"",
		"\"overload\"",
		"\"pascal\"",
		"\"reintroduce\"",
		"\"safecall\"",
		"\"stdcall\"",
		"\"varargs\"",
		"\"local\"",
		"\"abstract\"",
		"\"platform\"",
		"\"deprecated\"",
		"\"message\"",
		"\"name\"",
		"\"register\"",
		"\"dispid\"",
		"\"readonly\"",
		"\"writeonly\"",
		"\"assembler\"",
		"\"index\"",
		"\"read\"",
		"\"write\"",
		"\"stored\"",
		"\"default\"",
		"\"nodefault\"",
		"\"requires\"",
		"\"contains\"",
		"\"exports\"",
		"PORTAB_DIRECTIVE",
		"COMPILER_DIRECTIVE",
		"EXPONENT",
		"REAL_LIT",
		"CHAR_LIT",
		"FUNC_CALL",
		"PARAM_LIST",
		"STMNT_LIST",
		"EMPTY_STMNT",
		"TYPE_NODE",
		"VALUE_NODE",
		"IDLIST",
		"PREDEF_TYPE",
		"FILE_TYPE",
		"UNIT_IDENT",
		"CLASS_DECL",
		"TYPE_DECL",
		"LABEL_DECL",
		"ARRAY_DECL",
		"ENUM_DECL",
		"RECORD_DECL",
		"FUNC_DECL",
		"PROC_DECL",
		"INNER_DECL",
		"CONSTR_DECL",
		"DESTR_DECL",
		"PRPTY_DECL",
		"VAR_DECL",
		"PARAM_SPEC",
		"DECL_SECT",
		"VARIANT_SECT",
		"PRPTY_PARAM",
		"PRPTY_PARAM_LIST",
		"DIRECTIVE",
		"RANGE",
		"COM_GUID",
		"EXPR",
		"TERM",
		"SIMP_EXPR",
		"SIG_FACT",
		"FACTOR",
		"ARRAY_INDEX",
		"UNARY_PLUS",
		"UNARY_MINUS",
		"SET_CONSTR",
		"CONST_EXPR",
		"OBJ_INIT",
		"EXPR_LIST",
		"MAIN_PROGRAM",
		"EXTENDS",
		"TYPE_CAST",
		"AST_LIST",
		"META_INFO",
		"INT_LIT",
		"HEX_CONST",
		"STRING_LIT",
		"COMMENT",
		"ML_COMMENT1",
		"ML_COMMENT2",
		"DOT",
		"EOF_DOT",
		"ASSIGN",
		"COLON",
		"SEMI",
		"COMMA",
		"EQUALS",
		"LBRACKET",
		"RBRACKET",
		"LCURLY",
		"RCURLY",
		"LBRACKET_ALT",
		"RBRACKET_ALT",
		"DOTDOT",
		"LPAREN",
		"RPAREN",
		"NOT_EQUALS",
		"LT",
		"LTE",
		"GT",
		"GTE",
		"DEREF",
		"ADDR_OP",
		"PLUS",
		"MINUS",
		"TIMES",
		"DIVIDE",
		"WS",
		"IDENT"
	};
	
	/**
	 * Leaving the map null gives the AST factory no per-token-type node classes.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	}
