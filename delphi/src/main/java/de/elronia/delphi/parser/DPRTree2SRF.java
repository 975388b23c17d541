/*
 * Walks an already-built tree for a Delphi program or library header and prints tab-separated
 * lines naming the project and each unit it uses. Call goal first: it picks the output stream,
 * then visits the program or library clause, an optional uses clause and an optional exports
 * clause, in that order. The header clause stores projectName, which usesClause then reads for its
 * containsUnit lines. Each rule returns its position through _retTree and its copied subtree
 * through returnAST, and the caller reads both right after the call. Exports are matched but print
 * nothing.
 */
package de.elronia.delphi.parser;

import antlr.ASTPair;
import antlr.CommonAST;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;

/**
 * Tree parser over the AST of a Delphi program or library that prints
 * SRF lines for the project and for every unit it uses.
 */
public class DPRTree2SRF extends antlr.TreeParser       implements DPRTree2SRFTokenTypes
 {

	/**
	 * Set from the header identifier and read by usesClause; if usesClause runs without a header
	 * first, it prints an empty project field, e.g. "containsUnit\t\tFoo".
	 */
	String projectName = ""; 
	
    /**
     * Replaced by goal when a non-null stream is passed, and stays replaced for later calls on the
     * same instance.
     */
    java.io.PrintStream outStream = System.out;
	
public DPRTree2SRF() {
	// TreeParser uses this table to show token names instead of numbers.
	tokenNames = _tokenNames;
}

	/**
	 * The header is required, while uses and exports may be absent; after each sub-rule the cursor
	 * moves to _retTree. For "program Foo; uses A, B;" it prints "Subsystem\tFoo", then "Unit\tA",
	 * "containsUnit\tFoo\tA", "Unit\tB", "containsUnit\tFoo\tB".
	 */
	public final void goal(AST _t,
		java.io.PrintStream out
	) throws RecognitionException {
		
		CommonAST goal_AST_in = (_t == ASTNULL) ? null : (CommonAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST goal_AST = null;
		
		
		// A null stream keeps whatever outStream already holds.
		if (out != null) outStream = out;
		
		
		
		try {      // for error handling
			{
			// Running past the last sibling gives null; swapping in ASTNULL lets getType() run and
			// land on case 3 or the default branch.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 17: // "program"
			{
				programClause(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 19: // "library"
			{
				libraryClause(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				// A root that is neither program nor library aborts the whole walk, so nothing is
				// printed.
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 24: // "uses"
			{
				usesClause(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// No uses clause is present when the next node is exports (131) or the tree has ended
			// (3).
			case 3:
			case 131:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 131: // "exports"
			{
				exportsClause(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			goal_AST = (CommonAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// After reporting, the cursor moves one sibling on, and goal returns a null tree.
			reportError(ex);
			_t = _t.getNextSibling();
		}
		returnAST = goal_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a library node whose first child is the identifier node, then prints the Subsystem
	 * line from that identifier's text.
	 */
	public final void libraryClause(AST _t) throws RecognitionException {
		
		CommonAST libraryClause_AST_in = (_t == ASTNULL) ? null : (CommonAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST libraryClause_AST = null;
		CommonAST id = null;
		CommonAST id_AST = null;
		
		try {      // for error handling
			AST __t14 = _t;
			CommonAST tmp1_AST = null;
			CommonAST tmp1_AST_in = null;
			tmp1_AST = (CommonAST)astFactory.create((CommonAST)_t);
			tmp1_AST_in = (CommonAST)_t;
			astFactory.addASTChild(currentAST, tmp1_AST);
			// Save the builder state and make the copied library node the root, so the identifier
			// copy is added as its child.
			ASTPair __currentAST14 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,19);
			_t = _t.getFirstChild();
			id = (CommonAST)_t;
			CommonAST id_AST_in = null;
			id_AST = (CommonAST)astFactory.create(id);
			astFactory.addASTChild(currentAST, id_AST);
			match(_t,219);
			_t = _t.getNextSibling();
			
			        // This must run before usesClause, because usesClause reads projectName.
			        projectName = id.getText(); 
			        outStream.println("Subsystem\t"+projectName);
			    
			
			// Restoring the saved node and stepping to its sibling resumes the caller just after
			// the whole library subtree, even if it has children beyond the identifier.
			currentAST = __currentAST14;
			_t = __t14;
			_t = _t.getNextSibling();
			libraryClause_AST = (CommonAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		returnAST = libraryClause_AST;
		_retTree = _t;
	}
	
	/**
	 * Same walk as libraryClause, but for a program node.
	 */
	public final void programClause(AST _t) throws RecognitionException {
		
		CommonAST programClause_AST_in = (_t == ASTNULL) ? null : (CommonAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST programClause_AST = null;
		CommonAST id = null;
		CommonAST id_AST = null;
		
		try {      // for error handling
			AST __t12 = _t;
			CommonAST tmp2_AST = null;
			CommonAST tmp2_AST_in = null;
			tmp2_AST = (CommonAST)astFactory.create((CommonAST)_t);
			tmp2_AST_in = (CommonAST)_t;
			astFactory.addASTChild(currentAST, tmp2_AST);
			ASTPair __currentAST12 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,17);
			_t = _t.getFirstChild();
			id = (CommonAST)_t;
			CommonAST id_AST_in = null;
			id_AST = (CommonAST)astFactory.create(id);
			astFactory.addASTChild(currentAST, id_AST);
			match(_t,219);
			_t = _t.getNextSibling();
			
			projectName = id.getText();
			outStream.println("Subsystem\t"+projectName);
			
			currentAST = __currentAST12;
			_t = __t12;
			_t = _t.getNextSibling();
			programClause_AST = (CommonAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		returnAST = programClause_AST;
		_retTree = _t;
	}
	
	/**
	 * Needs at least one child entry; each identifier child is one unit. The loop stops at the
	 * first child of another type, and an empty clause throws.
	 */
	public final void usesClause(AST _t) throws RecognitionException {
		
		CommonAST usesClause_AST_in = (_t == ASTNULL) ? null : (CommonAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST usesClause_AST = null;
		
		try {      // for error handling
			AST __t27 = _t;
			CommonAST tmp3_AST = null;
			CommonAST tmp3_AST_in = null;
			tmp3_AST = (CommonAST)astFactory.create((CommonAST)_t);
			tmp3_AST_in = (CommonAST)_t;
			astFactory.addASTChild(currentAST, tmp3_AST);
			ASTPair __currentAST27 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,24);
			_t = _t.getFirstChild();
			{   // ( ... )+
			int _cnt31=0;
			_loop31:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==219)) {
					// unitEntry returns the unit's text and leaves the cursor on the next entry.
					String unitName =unitEntry(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					
					   // Prints two lines per unit, in source order. A unit listed twice is
					   // printed twice.
					   outStream.println("Unit\t"+unitName); 
					  outStream.println("containsUnit\t"+projectName+"\t"+unitName);
				}
				else {
					// _cnt31 counts matched entries, so the loop breaks only after at least one.
					if ( _cnt31>=1 ) { break _loop31; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt31++;
			} while (true);
			}
			currentAST = __currentAST27;
			_t = __t27;
			_t = _t.getNextSibling();
			usesClause_AST = (CommonAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		returnAST = usesClause_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies each exported identifier into the result tree but prints nothing. Like uses, it needs
	 * at least one identifier child.
	 */
	public final void exportsClause(AST _t) throws RecognitionException {
		
		CommonAST exportsClause_AST_in = (_t == ASTNULL) ? null : (CommonAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST exportsClause_AST = null;
		
		try {      // for error handling
			AST __t23 = _t;
			CommonAST tmp4_AST = null;
			CommonAST tmp4_AST_in = null;
			tmp4_AST = (CommonAST)astFactory.create((CommonAST)_t);
			tmp4_AST_in = (CommonAST)_t;
			astFactory.addASTChild(currentAST, tmp4_AST);
			ASTPair __currentAST23 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,131);
			_t = _t.getFirstChild();
			{   // ( ... )+
			int _cnt25=0;
			_loop25:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==219)) {
					// The same temporary is reused for each identifier, and each copy is added as
					// a child of the exports node.
					tmp4_AST = null;
					tmp4_AST_in = null;
					tmp4_AST = (CommonAST)astFactory.create((CommonAST)_t);
					tmp4_AST_in = (CommonAST)_t;
					astFactory.addASTChild(currentAST, tmp4_AST);
					match(_t,219);
					_t = _t.getNextSibling();
				}
				else {
					if ( _cnt25>=1 ) { break _loop25; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt25++;
			} while (true);
			}
			currentAST = __currentAST23;
			_t = __t23;
			_t = _t.getNextSibling();
			exportsClause_AST = (CommonAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		returnAST = exportsClause_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches one identifier node that may have an optional "in" child, and returns the
	 * identifier's text.
	 */
	public final String  unitEntry(AST _t) throws RecognitionException {
		String name = null;;
		
		CommonAST unitEntry_AST_in = (_t == ASTNULL) ? null : (CommonAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST unitEntry_AST = null;
		CommonAST id = null;
		CommonAST id_AST = null;
		
		try {      // for error handling
			AST __t29 = _t;
			// At the end of the tree id becomes null, and match then throws before id is read.
			id = _t==ASTNULL ? null :(CommonAST)_t;
			CommonAST id_AST_in = null;
			id_AST = (CommonAST)astFactory.create(id);
			astFactory.addASTChild(currentAST, id_AST);
			ASTPair __currentAST29 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,219);
			_t = _t.getFirstChild();
			// The name is read before the optional child is checked, so an unexpected child throws
			// after name is set. The unit name is still returned and printed, and only the error
			// is reported.
			name = id.getText();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// A unit given with an "in" child is checked by unitInFile; its child is not used for
			// output.
			case 15: // "in"
			{
				unitInFile(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 3:
			{
				// Case 3 means the identifier has no children, the plain "uses A" form.
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST29;
			_t = __t29;
			_t = _t.getNextSibling();
			unitEntry_AST = (CommonAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		returnAST = unitEntry_AST;
		_retTree = _t;
		return name;
	}
	
	/**
	 * Matches an "in" node with exactly one required child of a fixed type, checked by its type
	 * and copied. Any later siblings of that child are not checked.
	 */
	public final void unitInFile(AST _t) throws RecognitionException {
		
		CommonAST unitInFile_AST_in = (_t == ASTNULL) ? null : (CommonAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		CommonAST unitInFile_AST = null;
		
		try {      // for error handling
			AST __t33 = _t;
			CommonAST tmp5_AST = null;
			CommonAST tmp5_AST_in = null;
			tmp5_AST = (CommonAST)astFactory.create((CommonAST)_t);
			tmp5_AST_in = (CommonAST)_t;
			astFactory.addASTChild(currentAST, tmp5_AST);
			ASTPair __currentAST33 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,15);
			_t = _t.getFirstChild();
			CommonAST tmp6_AST = null;
			CommonAST tmp6_AST_in = null;
			tmp6_AST = (CommonAST)astFactory.create((CommonAST)_t);
			tmp6_AST_in = (CommonAST)_t;
			astFactory.addASTChild(currentAST, tmp6_AST);
			match(_t,187);
			_t = _t.getNextSibling();
			// Restore the saved builder state and step past the whole "in" subtree, so unitEntry
			// resumes after it.
			currentAST = __currentAST33;
			_t = __t33;
			_t = _t.getNextSibling();
			unitInFile_AST = (CommonAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		returnAST = unitInFile_AST;
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type number, so its order must match the numbers in the case labels and
	 * match calls above.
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
	
	}
