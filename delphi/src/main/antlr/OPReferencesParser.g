header {
package de.elronia.delphi.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import de.elronia.delphi.CommonASTWithLineNumber;
import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.output.IOPOutput;
import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.MethodComposite;
import de.elronia.delphi.symbols.Property;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.ScopingEngine;
import de.elronia.delphi.symbols.ScopingException;
import de.elronia.delphi.symbols.SimpleSymbol;
import de.elronia.delphi.symbols.SubScoped;
import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.PointerType;
import de.elronia.delphi.symbols.types.ProceduralType;
import de.elronia.delphi.symbols.types.UserDefinedType;
import de.elronia.delphi.types.Type;
}

/** Resolves every use of a name in the statements of a primary unit, in the scopes that the declarations pass
 *  made, and reports it to the output: calls, attribute and property accesses, type references and casts.
 *  Expressions are typed (DelphiOperators) so that an overloaded call finds its method. */
class OPReferencesParser extends TreeParser;
options {
	importVocab = OPParser;
	defaultErrorHandler = false;
}

{
	private ScopingEngine se = new ScopingEngine(OPProjectManager.getProjectScope());
	// the types of the enclosing with statements, innermost last
	private List withTypes = new Vector();
	// the variables of the enclosing exception handlers (on E: Exception do)
	private Map handlerVariables = new HashMap();
	// what the last designator named: a type, a property, a unit
	private boolean isType = false;
	private Symbol named = null;
	private Scope unitNamed = null;

	private static int line(AST node) {
		return node instanceof CommonASTWithLineNumber ? ((CommonASTWithLineNumber) node).getLine() : -1;
	}

	private IOPOutput out() {
		return OPProjectManager.getOutput();
	}

	private Scope here() {
		return se.getCurrentScope();
	}

	private void change(Scope s) {
		try {
			se.changeScope(s);
		} catch (ScopingException e) {
			throw new RuntimeException(e);
		}
	}

	private void leave() {
		try {
			se.prevScope();
		} catch (ScopingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The class whose method the current scope belongs to. */
	private ClassType currentClass() {
		for (Scope s = here(); s != null; s = s.getParent()) {
			if (s.getCorrespondingSymbol() != null && s.getCorrespondingSymbol().isInstanceOf("ClassType")) return (ClassType) s.getCorrespondingSymbol();
		}
		return null;
	}

	private Method currentMethod() {
		for (Scope s = here(); s != null; s = s.getParent()) {
			if (s.isScopeOfMethod()) return (Method) s.getCorrespondingSymbol();
		}
		return null;
	}

	/** The type without its aliases: a named type's base, a pointer's target (P.Field is P^.Field). */
	private static Type unwrap(Type t) {
		while (t != null && (t.isInstanceOf("UserDefinedType") && !t.getName().equals("<array>") || t.isPointerType())) {
			t = t.isPointerType() ? ((PointerType) t).getBaseType() : ((UserDefinedType) t).getBaseType();
		}
		return t;
	}

	/** A member of a class (or its ancestors) or a record. */
	private static Symbol member(Type t, String name) {
		List types = new Vector();
		types.add(unwrap(t));
		for (int i = 0; i < types.size(); i++) {
			Type c = (Type) types.get(i);
			Scope s = c != null && c.isInstanceOf("SubScoped") ? ((SubScoped) c).getSubScope() : null;
			if (s != null) {
				List methods = s.getOverloadedMethods(new SimpleSymbol(name));
				if (methods.size() == 1) return (Symbol) methods.get(0);
				if (methods.size() > 1) {
					MethodComposite composite = new MethodComposite(name);
					composite.addOverloadedMethods(methods);
					return composite;
				}
				for (Iterator it = s.getSymbols().iterator(); it.hasNext();) {
					Symbol sym = (Symbol) it.next();
					if (sym.getName().equalsIgnoreCase(name)) return sym;
				}
			}
			if (c != null && c.isClassType()) types.addAll(((ClassType) c).getSuperClasses());
		}
		return null;
	}

	/**
	 * The overloaded method whose parameters take these arguments: one of the arguments' own types first, else the
	 * first they can be assigned to (unknown argument types take any).
	 */
	private static Method pick(List methods, List arguments) {
		List params = new Vector();
		for (Iterator it = arguments.iterator(); it.hasNext();) params.add(new Attribute("", (Type) it.next()));
		Method call = new Method("", null, params);
		for (Iterator it = methods.iterator(); it.hasNext();) {
			Method m = (Method) it.next();
			List types = new Vector();
			for (Iterator p = m.getParameters().iterator(); p.hasNext();) types.add(((Attribute) p.next()).getType());
			if (types.equals(arguments)) return m;
		}
		for (Iterator it = methods.iterator(); it.hasNext();) {
			Method m = (Method) it.next();
			if (m.isCompatible(call)) return m;
		}
		for (Iterator it = methods.iterator(); it.hasNext();) {
			Method m = (Method) it.next();
			if (m.getParameters().size() == arguments.size()) return m;
		}
		return (Method) methods.get(0);
	}

	/**
	 * The use of a symbol here: a call (arguments: null without parentheses), a property or attribute access
	 * (target: assigned to), a type; returns the type of its value.
	 */
	private Type use(Symbol sym, List arguments, boolean target) {
		named = sym;
		if (sym == null) return null;
		if (sym.isInstanceOf("MethodComposite")) {
			sym = pick(((MethodComposite) sym).getOverloadedMethods(), arguments == null ? new Vector() : arguments);
			named = sym;
		}
		if (sym.isMethod()) {
			out().markMethodReference(here(), (Method) sym);
			here().addMethodCall(sym.getFullName());
			return ((Method) sym).getType();
		}
		if (sym.isProperty()) {
			Property p = (Property) sym;
			Symbol accessor = target ? p.getSetter() : p.getGetter();
			if (accessor != null && accessor.isMethod()) use(accessor, null, false);
			named = p;
		}
		if (sym.isAttribute()) {
			out().markAttributeReference(here(), (Attribute) sym);
			Type t = ((Attribute) sym).getType();
			if (arguments != null && t != null && t.isProceduralType()) return ((ProceduralType) t).getMethod().getType();
			return t;
		}
		if (sym.isType()) {
			out().markTypeReference(here(), (Type) sym);
			isType = true;
			return (Type) sym;
		}
		if (sym.isInstanceOf("CompilationUnit")) unitNamed = ((SubScoped) sym).getSubScope();
		return null;
	}

	/** A reference to the member name of a value or type t. */
	private Type member(Type t, boolean typeName, String name, List arguments, boolean target) {
		Symbol sym = member(t, name);
		if (sym != null) {
			if (typeName) out().markStaticTypeAccess(here(), sym);
			else out().markRuntimeTypeAccess(here(), sym);
		}
		return use(sym, arguments, target);
	}

	/** A name: a member of a with statement's value, a handler's variable, Self, Result, or what the scopes hold. */
	private Type name(String name, List arguments, boolean target) {
		for (int i = withTypes.size() - 1; i >= 0; i--) {
			if (member((Type) withTypes.get(i), name) != null) return member((Type) withTypes.get(i), false, name, arguments, target);
		}
		if (handlerVariables.containsKey(name.toLowerCase())) return (Type) handlerVariables.get(name.toLowerCase());
		if (name.equalsIgnoreCase("self") && currentClass() != null) return currentClass();
		if (name.equalsIgnoreCase("result") && currentMethod() != null && !currentMethod().getType().isNilType()) return currentMethod().getType();
		Symbol sym = se.resolve(name);
		if (sym != null && sym.getScope() != null && sym.getScope().getCorrespondingSymbol() != null
				&& sym.getScope().getCorrespondingSymbol().isInstanceOf("ClassType")) {
			out().markSelfAccess(here(), sym);
		}
		if (sym == null || sym.isInstanceOf("UnknownSymbol")) {
			Scope unit = OPProjectManager.getProjectScope().getSubScope(name);
			if (unit != null && unit.getCorrespondingSymbol() != null) sym = unit.getCorrespondingSymbol();
		}
		return use(sym, arguments, target);
	}

	/** inherited [name]: the method of the ancestors; without a name, the current method with its parameters. */
	private Type inherited(AST node, List arguments) {
		ClassType c = currentClass();
		Method m = currentMethod();
		if (c == null || m == null) return null;
		String name = node.getFirstChild() != null ? node.getFirstChild().getText() : m.getName();
		if (arguments == null && node.getFirstChild() == null) {
			arguments = new Vector();
			for (Iterator it = m.getParameters().iterator(); it.hasNext();) arguments.add(((Attribute) it.next()).getType());
		}
		for (Iterator it = c.getSuperClasses().iterator(); it.hasNext();) {
			Type t = member((Type) it.next(), false, name, arguments, false);
			if (named != null) return t;
		}
		return null;
	}

	/** The type of a designator (a name, a member, a call, an index, a dereference); arguments: a call's. */
	private Type designator(AST e, List arguments, boolean target) {
		isType = false;
		named = null;
		unitNamed = null;
		AST first = e.getFirstChild();
		switch (e.getType()) {
		case IDENT:
			return name(e.getText(), arguments, target);
		case DOT: {
			Type t = designator(first, null, false);
			String name = first.getNextSibling().getText();
			if (unitNamed != null) {
				Scope unit = unitNamed;
				out().markUsesCompilationUnit(here(), unit.getName());
				try {
					return use(new ScopingEngine(OPProjectManager.getProjectScope(), unit).resolve(name), arguments, target);
				} catch (ScopingException ex) {
					return null;
				}
			}
			boolean typeName = isType;
			isType = false;
			return t == null ? null : member(t, typeName, name, arguments, target);
		}
		case FUNC_CALL: {
			List values = new Vector();
			for (AST a = first.getNextSibling(); a != null; a = a.getNextSibling()) values.add(value(a));
			Type t = designator(first, values, false);
			if (isType && t != null) {
				// T(x): a typecast
				out().markTypeCast(here(), t);
				isType = false;
			} else if (named == null && t != null && unwrap(t) != null && unwrap(t).isProceduralType()) {
				t = ((ProceduralType) unwrap(t)).getMethod().getType();
			}
			return t;
		}
		case TYPE_CAST: {
			Type t = designator(first, null, false);
			value(first.getNextSibling());
			if (t != null) out().markTypeCast(here(), t);
			isType = false;
			return t;
		}
		case ARRAY_INDEX: {
			for (AST a = first.getNextSibling(); a != null; a = a.getNextSibling()) value(a);
			Type t = first.getType() == STRING_LIT ? Type.getStringType() : designator(first, null, target);
			if (named != null && named.isProperty()) return t;
			for (AST a = first.getNextSibling(); a != null && t != null; a = a.getNextSibling()) {
				t = unwrap(t);
				if (t == null) return null;
				if (t.isStringType()) t = Type.getCharacterType();
				else if (t.getName().equals("<array>")) t = ((UserDefinedType) t).getBaseType();
				else return null;
			}
			return t;
		}
		case DEREF: {
			Type t = designator(first, null, target);
			return t != null && t.isPointerType() ? ((PointerType) t).getBaseType() : null;
		}
		case INHERITED:
			return inherited(e, arguments);
		default:
			return value(e);
		}
	}

	private Type type(AST e) {
		Type t = designator(e, null, false);
		return isType ? t : null;
	}

	/** The type of an expression; null when it is not known. */
	private Type value(AST e) {
		AST first = e.getFirstChild();
		switch (e.getType()) {
		case INT_LIT:
		case HEX_CONST:
			return Type.getIntegerType();
		case REAL_LIT:
			return Type.getRealType();
		case STRING_LIT:
			return Type.getStringType();
		case CHAR_LIT:
			return Type.getCharacterType();
		case NIL:
			return Type.getNilType();
		case EXPR:
			return value(first);
		case IS:
		case AS: {
			value(first);
			Type t = type(first.getNextSibling());
			if (t != null) out().markTypeCast(here(), t);
			return e.getType() == IS ? Type.getBooleanType() : t;
		}
		case IDENT:
		case DOT:
		case FUNC_CALL:
		case TYPE_CAST:
		case ARRAY_INDEX:
		case DEREF:
		case INHERITED:
			return designator(e, null, false);
		}
		Type a = first == null ? null : value(first);
		Type b = first == null || first.getNextSibling() == null ? null : value(first.getNextSibling());
		for (AST c = first == null ? null : first.getNextSibling(); c != null && c.getNextSibling() != null; c = c.getNextSibling()) value(c.getNextSibling());
		if (a == null || first.getNextSibling() != null && b == null) return null;
		switch (e.getType()) {
		case PLUS: return DelphiOperators.plus(a, b);
		case MINUS: return DelphiOperators.minus(a, b);
		case TIMES: return DelphiOperators.multiply(a, b);
		case DIVIDE: return DelphiOperators.divide(a, b);
		case DIV: case MOD: return DelphiOperators.integer(a, b);
		case AND: return DelphiOperators.and(a, b);
		case OR: return DelphiOperators.or(a, b);
		case XOR: return DelphiOperators.xor(a, b);
		case SHL: case SHR: return DelphiOperators.shift(a, b);
		case EQUALS: return DelphiOperators.equality(a, b);
		case NOT_EQUALS: return DelphiOperators.inEquality(a, b);
		case LT: return DelphiOperators.lesser(a, b);
		case LTE: return DelphiOperators.lesserOrEqual(a, b);
		case GT: return DelphiOperators.greater(a, b);
		case GTE: return DelphiOperators.greaterOrEqual(a, b);
		case IN: return DelphiOperators.inSet(a, b);
		case NOT: return DelphiOperators.not(a);
		case UNARY_MINUS: return DelphiOperators.unaryMinus(a);
		case UNARY_PLUS: return DelphiOperators.unaryPlus(a);
		case ADDR_OP: return DelphiOperators.addressOp(a);
		default: return null;
		}
	}

	/** A routine's implementation: its body's scope (made by the declarations pass), its nested routines, its statements. */
	private void routine(AST r) throws RecognitionException {
		AST name = r.getFirstChild().getType() == CLASS ? r.getFirstChild().getNextSibling() : r.getFirstChild();
		AST locals = null, body = null;
		for (AST c = name.getNextSibling(); c != null; c = c.getNextSibling()) {
			if (c.getType() == DECL_SECT) locals = c;
			if (c.getType() == BEGIN || c.getType() == ASM) body = c;
		}
		if (body == null) return;
		Scope target = here();
		if (name.getType() == DOT) {
			Symbol c = se.resolve(name.getFirstChild().getText());
			if (c != null && c.isInstanceOf("ClassType") && ((ClassType) c).getSubScope() != null) target = ((ClassType) c).getSubScope();
			name = name.getFirstChild().getNextSibling();
		}
		Scope scope = null;
		for (Iterator it = target.getChildScopes().iterator(); it.hasNext() && scope == null;) {
			Scope s = (Scope) it.next();
			if (s.isScopeOfMethod() && s.getCorrespondingSymbol().getName().equalsIgnoreCase(name.getText())
					&& s.getCorrespondingSymbol().getLine() == line(r)) scope = s;
		}
		if (scope == null) return;
		boolean other = target != here();
		if (other) change(target);
		change(scope);
		if (locals != null) declSections(locals);
		statement(body);
		leave();
		if (other) leave();
	}

	/** with e1, e2 do s: the members of e1 and e2 are names in s. */
	private void with(AST w) throws RecognitionException {
		int depth = withTypes.size();
		AST c = w.getFirstChild();
		for (; c != null && c.getType() != DO; c = c.getNextSibling()) withTypes.add(value(c));
		if (c != null && c.getNextSibling() != null) statement(c.getNextSibling());
		while (withTypes.size() > depth) withTypes.remove(withTypes.size() - 1);
	}

	/** on E: T do s: E is a T in s. */
	private void handler(AST on) throws RecognitionException {
		AST c = on.getFirstChild();
		String variable = null;
		if (c.getType() == COLON) {
			variable = c.getFirstChild().getText().toLowerCase();
			handlerVariables.put(variable, type(c.getFirstChild().getNextSibling()));
		} else {
			type(c);
		}
		if (c.getNextSibling() != null) statement(c.getNextSibling());
		if (variable != null) handlerVariables.remove(variable);
	}
}

/** The tree of the unit is handed on unchanged (the reference tree window shows it). */
goal
	{ returnAST = _t; }
	: #( PROGRAM n:IDENT { change(OPProjectManager.getProjectScope().getSubScope(n.getText())); } ( section )* ) { leave(); }
	| #( LIBRARY l:IDENT { change(OPProjectManager.getProjectScope().getSubScope(l.getText())); } ( section )* ) { leave(); }
	| #( UNIT u:IDENT { change(OPProjectManager.getProjectScope().getSubScope(u.getText())); } ( section )* ) { leave(); }
	| PACKAGE
	;

/** What the goal's sections hold: routines, the main program, initialization and finalization. */
section
	: declSections
	| #( INTERFACE ( . )* )
	| #( IMPLEMENTATION ( options { generateAmbigWarnings = false; } : USES )? ( declSections )? )
	| #( MAIN_PROGRAM ( statement )* )
	| #( INITIALIZATION ( statement )* )
	| #( FINALIZATION ( statement )* )
	| USES
	;

declSections
	: #( DECL_SECT
	     ( options { generateAmbigWarnings = false; } : p:PROC_DECL { routine(p); }
	     | f:FUNC_DECL { routine(f); }
	     | c:CONSTR_DECL { routine(c); }
	     | d:DESTR_DECL { routine(d); }
	     | .
	     )*
	   )
	;

statement
	: #( ASSIGN l:. r:. ) { value(r); designator(l, null, true); }
	| c:FUNC_CALL { value(c); }
	| #( COLON . ( statement )? )
	| #( IF i:. { value(i); } ( statement )? ( ELSE ( statement )? )? )
	| #( CASE s:. { value(s); } ( #( COLON #( EXPR_LIST ( . )* ) ( statement )? ) )* ( ELSE ( statement )* )? )
	| #( FOR v:. { value(v); } ( options { generateAmbigWarnings = false; } : IN n:. { value(n); } | a:. ( TO | DOWNTO ) b:. { value(a); value(b); } ) ( statement )? )
	| #( WHILE w:. { value(w); } ( statement )? )
	| #( REPEAT ( statement )* UNTIL u:. { value(u); } )
	| x:WITH { with(x); }
	| #( TRY ( statement )* ( #( FINALLY ( statement )* ) | #( EXCEPT ( o:ON { handler(o); } | ELSE | statement )* ) ) )
	| #( RAISE ( options { generateAmbigWarnings = false; } : AT | e:. { value(e); } )* )
	| #( GOTO . )
	| ASM
	| #( BEGIN ( statement )* )
	;
