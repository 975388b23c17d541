header {
package de.elronia.delphi.parser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import de.elronia.delphi.CommonASTWithLineNumber;
import de.elronia.delphi.OPDebug;
import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.ProjectListEntry;
import de.elronia.delphi.output.IOPOutput;
import de.elronia.delphi.output.SRFOutput;
import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.CodeblockInfo;
import de.elronia.delphi.symbols.CompilationUnit;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.ModifiedSymbol;
import de.elronia.delphi.symbols.Property;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.ScopingEngine;
import de.elronia.delphi.symbols.ScopingException;
import de.elronia.delphi.symbols.SimpleSymbol;
import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.symbols.UnknownSymbol;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.EnumeratedType;
import de.elronia.delphi.symbols.types.OrdinalType;
import de.elronia.delphi.symbols.types.PointerType;
import de.elronia.delphi.symbols.types.ProceduralType;
import de.elronia.delphi.symbols.types.Range;
import de.elronia.delphi.symbols.types.RecordType;
import de.elronia.delphi.symbols.types.SetType;
import de.elronia.delphi.symbols.types.StringType;
import de.elronia.delphi.symbols.types.SubrangeType;
import de.elronia.delphi.symbols.types.UnknownClassType;
import de.elronia.delphi.symbols.types.UserDefinedType;
import de.elronia.delphi.types.Type;
}

/** Collects the declarations of a unit into the symbol table: its CompilationUnit and scope, the units it uses,
 *  its types, classes, routines, variables, constants and properties, and every scope that the references pass
 *  enters (classes, records, routine bodies). Names not known yet go to the unresolved scope.
 *  OPInterface runs the interface part of the units that the project does not list through these rules.
 *  Anonymous types are named <array>, <set>, <range>, <pointer>, < file>, <class> and <procedure>;
 *  a named record or enumeration is a UserDefinedType over its anonymous type. */
class OPDeclarationsParser extends TreeParser;
options {
	importVocab = OPParser;
	defaultErrorHandler = false;
}

{
	private ScopingEngine se = new ScopingEngine(OPProjectManager.getProjectScope());
	private CompilationUnit unit = null;
	private Scope unitScope = null;
	// the interface part: its symbols are seen by the units that use this one
	private boolean inInterface = false;
	// only the interface part is read (OPInterface)
	private boolean interfaceOnly = false;
	// types of the current type section whose base type was not declared yet
	private List pending = new Vector();
	// scope + "|" + name of the routines that a declaration section implements more than once (overloads)
	private Set overloads = new HashSet();

	private static int line(AST node) {
		return node instanceof CommonASTWithLineNumber ? ((CommonASTWithLineNumber) node).getLine() : -1;
	}

	/** The name of an IDENT or of a qualified #(DOT a b). */
	private static String text(AST node) {
		if (node.getType() != DOT) return node.getText();
		return text(node.getFirstChild()) + "." + node.getFirstChild().getNextSibling().getText();
	}

	private static String lastName(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** A name as the scoping engine finds it; Unit.Name in the unit's scope. */
	private Symbol resolve(String name) {
		Symbol s = se.resolve(name);
		int dot = name.indexOf('.');
		if (s == null && dot != -1) {
			Scope u = OPProjectManager.getProjectScope().getSubScope(name.substring(0, dot));
			if (u != null) {
				try {
					s = new ScopingEngine(OPProjectManager.getProjectScope(), u).resolve(name.substring(dot + 1));
				} catch (ScopingException e) {
					s = null;
				}
			}
		}
		return s;
	}

	/** The type of this name, or the unknown type of that name in the unresolved scope. */
	private Type type(String name) {
		Symbol s = resolve(name);
		if (s != null && s.isType() && !s.isInstanceOf("UnknownSymbol")) return (Type) s;
		UnknownClassType u = new UnknownClassType(lastName(name));
		u.setResolved(false);
		Symbol known = OPProjectManager.getUnresolvedScope().addSymbol(u);
		return known != null && known.isType() ? (Type) known : u;
	}

	/** s has the type t: an unknown t is resolved for s after all files are read. */
	private static void reference(Type t, Symbol s) {
		if (t != null && t.isInstanceOf("UnknownSymbol")) ((UnknownSymbol) t).addReference(s);
	}

	private static boolean unknown(Type t) {
		return t != null && t.isInstanceOf("UnknownSymbol");
	}

	private Scope enter(String name, int line) {
		Scope s = se.createNewScopeAbs(se.getCurrentScope().getFullName() + "." + name);
		s.setSourceLine(line);
		return s;
	}

	private void leave() {
		try {
			se.prevScope();
		} catch (ScopingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Debug and Graphviz output get each declaration now; SRF dumps them all at the end of the run. */
	private void declared(Symbol s) {
		IOPOutput out = OPProjectManager.getOutput();
		if (out == null || out instanceof SRFOutput) return;
		if (s.isMethod()) out.markMethodDeclaration(se.getCurrentScope(), (Method) s);
		else if (s.isAttribute()) out.markAttributeDeclaration(se.getCurrentScope(), (Attribute) s);
		else if (s.isType()) out.markTypeDeclaration(se.getCurrentScope(), (Type) s);
	}

	/** Starts the program, library, package or unit of this name. */
	public void beginUnit(AST name, boolean interfaceOnly) {
		this.interfaceOnly = interfaceOnly;
		unit = new CompilationUnit(name.getText());
		unit.setLine(line(name));
		ProjectListEntry entry = OPProjectManager.getProjectListEntry(name.getText());
		if (entry != null) unit.setFilename(entry.getFilename());
		OPProjectManager.getProjectScope().addSymbol(unit);
		unitScope = enter(name.getText(), line(name));
		unitScope.setCorrespondingSymbol(unit);
		if (!interfaceOnly && OPProjectManager.getOutput() != null && !(OPProjectManager.getOutput() instanceof SRFOutput)) {
			OPProjectManager.getOutput().markNewCompilationUnit(unitScope.getFullName());
		}
	}

	public void endUnit() {
		leave();
	}

	/** A used unit: its declarations are read, its scope joins this unit's uses. */
	private void uses(AST name, boolean implementation) {
		if (!interfaceOnly && OPProjectManager.getOutput() != null) {
			OPProjectManager.getOutput().markUsesCompilationUnit(unitScope, name.getText());
		}
		OPProjectManager.readDeclarationsFromCompilationUnit(name.getText());
		Scope used = OPProjectManager.getProjectScope().getSubScope(name.getText());
		if (used == null || used == unitScope) {
			OPDebug.debugPrintln(2, "Unit '" + name.getText() + "' used by '" + unit.getName() + "' not found.");
		} else if (implementation) {
			unit.addImplementationUses(used);
		} else {
			unit.addInterfaceUses(used);
		}
	}

	/** Adds a declared type to the current scope. */
	private void declareType(AST name, Type t) {
		t.setLine(line(name));
		t.setInterfaceDeclaration(inInterface);
		Symbol s = se.getCurrentScope().addSymbol(t);
		if (s == t && !(t.isInstanceOf("ClassType") && ((ClassType) t).getSubScope() == null)) declared(t);
	}

	/** A named type over an anonymous one (an alias, a named record or enumeration). */
	private Type named(String name, Type t) {
		if (name == null) return t;
		UserDefinedType u = new UserDefinedType(name, t);
		if (unknown(t)) pending.add(u);
		return u;
	}

	/** The base types that were declared later in the type section. */
	private void resolvePending() {
		for (Iterator it = pending.iterator(); it.hasNext();) {
			Type t = (Type) it.next();
			if (t.isPointerType()) {
				Type base = type(((PointerType) t).getBaseType().getName());
				if (!unknown(base)) ((PointerType) t).setBaseType(base);
			} else {
				UserDefinedType u = (UserDefinedType) t;
				Type base = type(u.getBaseType().getName());
				if (!unknown(base)) u.setBaseType(base);
			}
		}
		pending.clear();
	}

	private Attribute attribute(AST name, Type t, int visibility) {
		Attribute a = new Attribute(name.getText(), t, visibility);
		a.setLine(line(name));
		a.setInterfaceDeclaration(inInterface);
		Symbol s = se.getCurrentScope().addSymbol(a);
		if (s != a) return s != null && s.isAttribute() ? (Attribute) s : a;
		reference(t, a);
		declared(a);
		return a;
	}

	/** The type of a constant's value. */
	private Type constType(AST e) {
		switch (e.getType()) {
		case REAL_LIT:
		case DIVIDE:
			return Type.getRealType();
		case STRING_LIT:
			return Type.getStringType();
		case CHAR_LIT:
			return Type.getCharacterType();
		case EQUALS: case NOT_EQUALS: case LT: case LTE: case GT: case GTE: case IN: case IS:
			return Type.getBooleanType();
		case IDENT:
			Symbol s = resolve(e.getText());
			if (s != null && s.isAttribute()) return ((Attribute) s).getType();
			return s != null && s.isType() ? (Type) s : OPProjectManager.getConstantType();
		case EXPR: case UNARY_MINUS: case UNARY_PLUS: case PLUS: case MINUS: case TIMES: case DIV: case MOD:
		case AND: case OR: case XOR: case NOT: case SHL: case SHR: case FUNC_CALL: case TYPE_CAST:
			return constType(e.getFirstChild());
		default:
			return OPProjectManager.getConstantType();
		}
	}

	/** An integer bound, or null when it is not a literal. */
	private static String bound(AST e) {
		if (e.getType() == INT_LIT) return e.getText();
		if (e.getType() == UNARY_MINUS && e.getFirstChild().getType() == INT_LIT) return "-" + e.getFirstChild().getText();
		return null;
	}

	private Type subrange(String name, AST lo, AST hi) {
		Type base = constType(lo);
		if (base.isInstanceOf("UserDefinedType")) base = ((UserDefinedType) base).getRealBaseType();
		Range range = bound(lo) != null && bound(hi) != null ? new Range(bound(lo), bound(hi)) : null;
		return new SubrangeType(name == null ? "<range>" : name, base != null && base.isOrdinalType() ? (OrdinalType) base : Type.getIntegerType(), range);
	}

	/** An enumeration: its elements are constants of the scope, typed with the enumeration. */
	private Type enumeration(String name, List elements) {
		EnumeratedType e = new EnumeratedType();
		se.getCurrentScope().addSymbol(e);
		Type t = named(name, e);
		for (Iterator it = elements.iterator(); it.hasNext();) {
			AST el = (AST) it.next();
			e.addEnumerationElement(attribute(el.getType() == EQUALS ? el.getFirstChild() : el, t, 0));
		}
		return t;
	}

	/** array[i, j] of T: an <array> of <array> of T. */
	private static Type array(String name, Type element, int indexes) {
		Type t = element;
		for (int i = 0; i < Math.max(1, indexes); i++) t = new UserDefinedType("<array>", t);
		return name == null ? t : new UserDefinedType(name, t);
	}

	private Type pointer(String name, Type base) {
		PointerType p = new PointerType(name == null ? "<pointer>" : name, base);
		if (unknown(base)) pending.add(p);
		return p;
	}

	private Type procedural(String name, List params, Type result) {
		String n = name == null ? "<procedure>" : name;
		return new ProceduralType(n, new Method(n, result == null ? Type.getNilType() : result, params));
	}

	/** Opens a record's scope: its fields go there. */
	private RecordType beginRecord(AST node) {
		RecordType r = new RecordType();
		r.setLine(line(node));
		se.getCurrentScope().addSymbol(r);
		enter(r.getName(), line(node)).setCorrespondingSymbol(r);
		return r;
	}

	/** A class, object or interface declaration: the class is in the scope before its members. */
	private ClassType beginClass(String name, AST node, boolean forward) {
		ClassType c = new ClassType(name);
		Symbol s = se.getCurrentScope().addSymbol(c);
		if (s != null && s.isInstanceOf("ClassType") && !s.isInstanceOf("UnknownSymbol")) c = (ClassType) s;
		c.setInterface(node.getText().equalsIgnoreCase("interface"));
		c.setDispinterface(node.getText().equalsIgnoreCase("dispinterface"));
		if (!forward) enter(name, line(node)).setCorrespondingSymbol(c);
		return c;
	}

	private void ancestor(ClassType c, String name) {
		Type t = type(name);
		if (t.isClassType()) {
			c.getSuperClasses().add(t);
			reference(t, c);
		}
	}

	/** Classes descend from TObject, interfaces from IUnknown. */
	private void defaultAncestor(ClassType c, AST node) {
		String root = c.isInterface() ? "IUnknown" : node.getText().equalsIgnoreCase("class") ? "TObject" : null;
		if (root != null && c.getSuperClasses().isEmpty() && !c.getName().equalsIgnoreCase(root)) ancestor(c, root);
	}

	private void property(AST name, Type t, AST read, AST write, int visibility) {
		if (t == null) {
			// a property published again: its type and accessors are the ancestor's
			Symbol inherited = resolve(name.getText());
			if (inherited != null && inherited.isProperty()) {
				Property p = (Property) inherited;
				t = p.getType();
			}
		}
		Property p = new Property(name.getText(), t);
		p.setVisibility(visibility);
		p.setLine(line(name));
		p.setInterfaceDeclaration(inInterface);
		if (read != null) p.setGetter(accessor(read));
		if (write != null) p.setSetter(accessor(write));
		if (se.getCurrentScope().addSymbol(p) == p) {
			reference(t, p);
			declared(p);
		}
	}

	private ModifiedSymbol accessor(AST name) {
		Symbol s = resolve(text(name));
		return s != null && s.isInstanceOf("ModifiedSymbol") ? (ModifiedSymbol) s : null;
	}

	/** The routines that a declaration section implements twice: overloads. */
	private void scanOverloads(AST section) {
		Set seen = new HashSet();
		for (AST d = section.getFirstChild(); d != null; d = d.getNextSibling()) {
			if (d.getType() != PROC_DECL && d.getType() != FUNC_DECL && d.getType() != CONSTR_DECL && d.getType() != DESTR_DECL) continue;
			AST name = d.getFirstChild().getType() == CLASS ? d.getFirstChild().getNextSibling() : d.getFirstChild();
			boolean body = false;
			for (AST c = name; c != null; c = c.getNextSibling()) body |= c.getType() == META_INFO;
			String key = (se.getCurrentScope().getFullName() + "|" + text(name)).toLowerCase();
			if (body && !seen.add(key)) overloads.add(key);
		}
	}

	private static boolean sameParameters(Method m, List params) {
		return m.parameterListToString().equalsIgnoreCase(new Method("", null, params).parameterListToString());
	}

	/**
	 * A routine: a method declared in a class (cls), or a heading or implementation in a declaration section.
	 * An implementation finds its declaration in the class or the scope, gets its figures and the scope of its
	 * body, which holds its parameters and its local declarations.
	 */
	private void routine(AST kind, AST nameNode, List params, Type result, AST locals, AST info, ClassType cls, int visibility) {
		String name = lastName(text(nameNode));
		Scope target = se.getCurrentScope();
		boolean member = cls != null;
		if (nameNode.getType() == DOT) {
			String className = text(nameNode).substring(0, text(nameNode).lastIndexOf('.'));
			Symbol c = resolve(className);
			if (c != null && c.isInstanceOf("ClassType") && ((ClassType) c).getSubScope() != null) {
				cls = (ClassType) c;
				target = cls.getSubScope();
			}
		}
		if (kind.getType() == CONSTR_DECL && cls != null) result = cls;
		if (result == null) result = Type.getNilType();

		Method m = null;
		if (!member) {
			List declared = target.getOverloadedMethods(new SimpleSymbol(name));
			for (Iterator it = declared.iterator(); it.hasNext() && m == null;) {
				Method d = (Method) it.next();
				if (sameParameters(d, params) || declared.size() == 1 && params.isEmpty()) m = d;
			}
		}
		if (m == null) {
			m = new Method(name, result, params);
			m.setVisibility(visibility);
			m.setLine(line(nameNode));
			m.setInterfaceDeclaration(inInterface);
			Symbol s = target.addSymbol(m);
			if (s != m) {
				if (s == null || !s.isMethod()) return;
				m = (Method) s;
			} else {
				reference(result, m);
				declared(m);
			}
		}
		if (info == null) return;

		// the implementation
		AST figure = info.getFirstChild();
		int[] f = new int[4];
		for (int i = 0; i < 4; i++, figure = figure.getNextSibling()) f[i] = Integer.parseInt(figure.getText());
		m.setCodeblockInfo(new CodeblockInfo(f[0], f[1], f[2], f[3]));
		m.setLine(line(kind));
		boolean overloaded = target.getOverloadedMethods(m).size() > 1
			|| overloads.contains((se.getCurrentScope().getFullName() + "|" + text(nameNode)).toLowerCase());
		boolean other = target != se.getCurrentScope();
		try {
			if (other) se.changeScope(target);
		} catch (ScopingException e) {
			throw new RuntimeException(e);
		}
		enter(overloaded ? m.getNameWithParameters() : name, line(kind)).setCorrespondingSymbol(m);
		for (Iterator it = m.getParameters().iterator(); it.hasNext();) {
			Attribute p = (Attribute) it.next();
			se.getCurrentScope().addSymbol(p);
		}
		if (locals != null) {
			try {
				declSections(locals);
			} catch (RecognitionException e) {
				throw new RuntimeException(e);
			}
		}
		leave();
		if (other) leave();
	}
}

/** The tree of the whole unit is handed on, unchanged, to the references pass. */
goal
	{ returnAST = _t; }
	: #( PROGRAM n:IDENT { beginUnit(n, false); } ( options { generateAmbigWarnings = false; } : usesClause[false] )? ( options { generateAmbigWarnings = false; } : declSections )? ( . )? ) { endUnit(); }
	| #( LIBRARY l:IDENT { beginUnit(l, false); } ( options { generateAmbigWarnings = false; } : usesClause[false] )? ( options { generateAmbigWarnings = false; } : declSections )? ( . )? ) { endUnit(); }
	| #( PACKAGE p:IDENT { beginUnit(p, false); } ( #( REQUIRES ( . )* ) )? ( #( CONTAINS ( c:IDENT { uses(c, false); } )* ) )? ) { endUnit(); }
	| #( UNIT u:IDENT { beginUnit(u, false); } interfacePart implementationPart ( . )* ) { endUnit(); }
	;

interfacePart
	: #( INTERFACE { inInterface = true; se.setInterface(true); } ( usesClause[false] )? ( declSections )? )
	  { inInterface = false; se.setInterface(false); }
	;

implementationPart
	: #( IMPLEMENTATION ( usesClause[true] )? ( declSections )? )
	;

usesClause[boolean implementation]
	: #( USES ( u:IDENT { uses(u, implementation); } )+ )
	;

declSections
	: #( d:DECL_SECT { scanOverloads(d); } ( declSection )+ )
	;

declSection
	: #( LABEL ( . )* )
	| #( CONST ( varDecl[0] )+ )
	| #( RESOURCESTRING ( varDecl[0] )+ )
	| #( TYPE ( typeDecl )+ ) { resolvePending(); }
	| #( VAR ( varDecl[0] )+ )
	| routine[null, 0]
	| #( EXPORTS ( . )* )
	;

/** Variables, fields and constants: #(VAR_DECL #(IDLIST a b) TYPE_NODE? value?). */
varDecl[int visibility]
	{ Type t = null; List names = new Vector(); }
	: #( VAR_DECL #( IDLIST ( n:IDENT { names.add(n); } )+ )
	     ( options { generateAmbigWarnings = false; } : t=typeNode[null] )? ( v:. )? )
	  {
		if (t == null && v != null && v.getType() == EQUALS) t = constType(v.getFirstChild());
		for (Iterator it = names.iterator(); it.hasNext();) attribute((AST) it.next(), t, visibility);
	  }
	;

typeDecl
	{ Type t; }
	: #( TYPE_DECL n:IDENT t=typeNode[n.getText()] ) { declareType(n, t); }
	;

typeNode[String name] returns [Type t = null]
	: #( TYPE_NODE t=typeSpec[name] )
	;

/** A type; name: the name that a type declaration gives it, null for an anonymous type. */
typeSpec[String name] returns [Type t = null]
	{ Type b = null; List params = new Vector(); List elements = new Vector(); int indexes = 0; }
	: i:IDENT { t = named(name, type(i.getText())); }
	| d:DOT { t = named(name, type(text(d))); }
	| #( RANGE lo:. hi:. ) { t = subrange(name, lo, hi); }
	| #( ENUM_DECL ( e:. { elements.add(e); } )+ ) { t = enumeration(name, elements); }
	| #( SET b=typeNode[null] )
	  { t = new SetType(name == null ? "<set>" : name, b != null && b.isOrdinalType() ? (OrdinalType) b : null); }
	| #( ARRAY_DECL ( b=typeNode[null] | CONST ) ( TYPE_NODE { indexes++; } )* ) { t = array(name, b, indexes); }
	| #( PACKED t=typeSpec[name] )
	| #( DEREF b=typeNode[null] ) { t = pointer(name, b); }
	| t=recordType[name]
	| #( FILE_TYPE ( b=typeNode[null] )? ) { t = new UserDefinedType(name == null ? "< file>" : name, b); }
	| #( CLASS b=typeNode[null] ) { t = new UserDefinedType(name == null ? "<class>" : name, b); }
	| #( STRING . ) { t = name == null ? type("ShortString") : new StringType(name); }
	| #( PROCEDURE ( options { generateAmbigWarnings = false; } : params=paramList )? ( . )* ) { t = procedural(name, params, null); }
	| #( FUNCTION ( options { generateAmbigWarnings = false; } : params=paramList )? b=typeNode[null] ( . )* ) { t = procedural(name, params, b); }
	| t=classType[name]
	;

recordType[String name] returns [Type t = null]
	{ RecordType r = null; }
	: #( k:RECORD_DECL { r = beginRecord(k); } ( varDecl[0] | variantPart )* ) { leave(); t = named(name, r); }
	;

variantPart
	: #( CASE ( varDecl[0] | TYPE_NODE ) ( #( VARIANT_SECT EXPR_LIST ( varDecl[0] | variantPart )* ) )+ )
	;

classType[String name] returns [ClassType c = null]
	: #( k:CLASS_DECL
	     ( FORWARD { c = beginClass(name, k, true); }
	     | { c = beginClass(name, k, false); }
	       ( #( EXTENDS ( a:. { ancestor(c, text(a)); } )+ ) )?
	       ( COM_GUID )?
	       { defaultAncestor(c, k); }
	       ( member[c, 1] | visibilitySection[c] )*
	       { leave(); }
	     )
	   )
	;

visibilitySection[ClassType c]
	: #( PRIVATE ( member[c, 4] )* )
	| #( PROTECTED ( member[c, 3] )* )
	| #( PUBLIC ( member[c, 1] )* )
	| #( PUBLISHED ( member[c, 2] )* )
	| #( AUTOMATED ( member[c, 5] )* )
	;

member[ClassType c, int visibility]
	: varDecl[visibility]
	| routine[c, visibility]
	| property[visibility]
	;

property[int visibility]
	{ Type t = null; }
	: #( PRPTY_DECL n:IDENT ( options { generateAmbigWarnings = false; } : PRPTY_PARAM_LIST )? ( options { generateAmbigWarnings = false; } : t=typeNode[null] )?
	     ( options { generateAmbigWarnings = false; } : #( READ r:. ) | #( WRITE w:. ) | . )* )
	  { property(n, t, r, w, visibility); }
	;

routine[ClassType c, int visibility]
	: #( p:PROC_DECL routineRest[p, c, visibility] )
	| #( f:FUNC_DECL routineRest[f, c, visibility] )
	| #( k:CONSTR_DECL routineRest[k, c, visibility] )
	| #( d:DESTR_DECL routineRest[d, c, visibility] )
	;

/** CLASS? name PARAM_LIST? TYPE_NODE? DIRECTIVE? DECL_SECT? ((BEGIN|ASM) META_INFO)? */
routineRest[AST kind, ClassType c, int visibility]
	{ List params = new Vector(); Type result = null; }
	: ( options { generateAmbigWarnings = false; } : CLASS )? n:.
	  ( params=paramList )? ( result=typeNode[null] )? ( DIRECTIVE )? ( s:DECL_SECT )? ( ( BEGIN | ASM ) m:META_INFO )?
	  { routine(kind, n, params, result, s, m, c, visibility); }
	;

paramList returns [List params = new Vector()]
	: #( PARAM_LIST ( paramSpec[params] )* )
	;

/** #(PARAM_SPEC (VAR|CONST|OUT)? IDLIST TYPE_NODE? default?); an untyped parameter has no type. */
paramSpec[List params]
	{ Type t = null; List names = new Vector(); }
	: #( PARAM_SPEC ( VAR | CONST | OUT )? #( IDLIST ( n:IDENT { names.add(n); } )+ )
	     ( options { generateAmbigWarnings = false; } : t=typeNode[null] )? ( . )? )
	  {
		for (Iterator it = names.iterator(); it.hasNext();) {
			AST name = (AST) it.next();
			Attribute a = new Attribute(name.getText(), t);
			a.setLine(line(name));
			reference(t, a);
			params.add(a);
		}
	  }
	;
