package de.elronia.delphi.symbols;

import de.elronia.delphi.OPDebug;
import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.types.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class ScopingEngine {
	
	static  boolean DEBUG_SCOPE 	= false;
	/**
	 * This is evaluated once, when the class loads and DEBUG_SCOPE is still false, so it stays
	 * false. A later setScopeDebugging call does not turn caching on, and every lookup reads the
	 * stack.
	 */
	final static boolean CACHE_SCOPES = DEBUG_SCOPE & true;
	
	/**Cache of the scope hierarchy's root scope*/
	private Scope rootScope = null;
	/**Cache of the scope hierarchy's current scope*/
	private Scope currentScope = null;
	
	/**true if the current project compilation unit is an interface*/
	private boolean isInterface = false;
	
	/**a stack with scopes*/
	public Stack scopeStack = new Stack();
	
	/**
	 * Bit flags for internalResolveSymbol, combined with OR. ALL sets all seven.
	 */
	public static final int QUALIFIED = 0x01, LOCAL = 0x02, PARENT = 0x04, INHERITED = 0x08, INTERFACEUSES = 0x10, IMPLEMENTATIONUSES = 0x20, UNRESOLVED = 0x40, ALL = 0x7f;
	
	
	/**
	 * Creates a scoping engine with a newly created global root-scope.
	 */
	public ScopingEngine() {
		newRootScope();
	}
	
	
	/**
	 * Constructor that uses a predefined rootscope. 
	 * 
	 * @param theRootScope the root-scope to use
	 */
	public ScopingEngine(Scope theRootScope) {
		// The bottom element of scopeStack is always the root, and getRootScope reads it with
		// firstElement.
		scopeStack.push(theRootScope);
		
		if (CACHE_SCOPES){
			rootScope = currentScope = theRootScope;
		}
	}
	
	
	/**
	 * Constructor that allows to specify a pre-initialized 
	 * root- and current-scope. 
	 * @param theRootScope the root-scope to use
	 * @param theCurrentScope the current-scope to use (must be a subscope 
	 * of the rootscope)
	 */
	public ScopingEngine(Scope theRootScope, Scope theCurrentScope) throws ScopingException {
		scopeStack.push(theRootScope);
		
		if (CACHE_SCOPES){
			rootScope = currentScope = theRootScope;
		}

		// A root current scope is not pushed, because changeScope rejects a change to the scope
		// already on top.
		if (!theCurrentScope.isRootScope()) {
			changeScope(theCurrentScope);
		}
	}
	
	/*
	 * Access-Methods
	 */
	
	public Scope getCurrentScope() {
		// Returns null once prevScope has emptied the stack.
		if (CACHE_SCOPES && currentScope!=null){
			assert(scopeStack.peek()==currentScope);
			return currentScope;
		} else {
			if (!scopeStack.isEmpty()) {
				return (Scope) scopeStack.peek();
			} else {
				return null;
			}
		}	
	}
	
	/**
	 * @return Returns the rootScope.
	 */
	public Scope getRootScope() {
		if (CACHE_SCOPES && rootScope!=null){
			return rootScope;
		} else {
			return (Scope)scopeStack.firstElement();
		}
	}
	
	/*
	 * Behaviour-Methods
	 */
	
	
	/**
	 * creates a new scope at the root-level and pushes that newly created scope to the 
	 * scope-stack
	 * @return the newly created scope
	 */
	private Scope newRootScope() {
		// A root is built only when the stack is empty. Otherwise the existing root is returned
		// and nothing is pushed.
		if (scopeStack == null || scopeStack.isEmpty()) {
				
			Scope newScope = new Scope(null, Scope.ROOT_SCOPE_NAME);
			scopeStack = new Stack();
			scopeStack.push(newScope);
			
			if (CACHE_SCOPES){
				rootScope = currentScope = newScope;
			}
			
			if (DEBUG_SCOPE) {
				OPDebug.debugPrintln(3, "# " + newScope.getName() + " (newRootScope) ---");
			}
	
			return newScope;
			
		} else {
			return getRootScope();
		}
	}
	
	/**
	 * creates a new scope (or uses a existing one) with the 
	 * given name and line, pushes this scope on the scope-stack
	 * @param name the name (for debugging) of the new scope
	 * @param line the beginning line in the source-file of the new scope
	 * @return returns the created scope
	 */
	public Scope createNewScope(String name, int line) {
		Scope newScope = createNewScope(name);
		newScope.setSourceLine(line);
		return newScope;
	}
	
	/**
	 * creates a new scope (or uses a existing one) with the 
	 * given name, pushes this scope on the scope-stack
	 * @param name the name (for debugging) of the new scope
	 * @return returns the created scope
	 */
	public Scope createNewScope(String name) {
		// The name is appended to the current scope's full path, so the new scope is nested in the
		// current one.
		return createNewScopeAbs(Scope.calculateFullPath(getCurrentScope().getFullName(), name));
	}
	
	/**
	 * The scope is pushed whether it was found or created, so each call needs a matching
	 * prevScope.
	 */
	public Scope createNewScopeAbs(String fullname) {
		Scope newScope = getRootScope().getScope(fullname);
		
		if (newScope == null) {
	
			StringTokenizer st = new StringTokenizer(fullname, ".");
			String tempPath = "";
			
			Scope tempScope = getRootScope();
			Scope previousScope = null;
			
			// The first token is taken to name the root and is never looked up. An empty or
			// all-dot fullname makes nextToken throw NoSuchElementException.
			String currentToken = st.nextToken();
			
			tempPath = currentToken;
			
			while (st.hasMoreTokens()) {
				
				currentToken = st.nextToken();
				
				if (tempPath.length()==0){
					tempPath = currentToken;
				} else {
					tempPath += "." + currentToken;
				}
				
				previousScope = tempScope;
				
				// Each prefix is looked up from the root, and a missing one is created under the
				// scope of the previous prefix. Example: "root.a.b" with only the root present
				// creates a, then b under a.
				tempScope = getRootScope().getScope(tempPath);
				if (tempScope == null) {
					
					tempScope = new Scope(previousScope, currentToken);
					if (st.hasMoreTokens()) OPDebug.debugPrintln(1, "createNewScope: intermidiate scope created " +tempPath);
				}
			}
			newScope = tempScope;
		} else {
			scopeDebugPrint("# Scope exists");
		}	
	
		scopeDebugPrint("# new Scope is: " + getCurrentScope().getFullName());
		
		assert(newScope!=null);
		
		// If newScope is already current, changeScope throws. The trace is printed and the current
		// scope is returned without a second push.
		try {
			changeScope(newScope);
		} catch (ScopingException e) {
			e.printStackTrace();
		}
		return getCurrentScope();
	}
	
	public Scope changeScope(Scope newScope) throws ScopingException {

		// Rejects null and a change to the scope already on top, so the stack never holds the same
		// scope twice in a row.
		if (newScope == null || newScope == getCurrentScope())
			if (newScope==null){
				throw new ScopingException("# can't change to scope 'null'");
			} else {
				throw new ScopingException("# unnecessary scope-change");
			}
		
		
		// When the call comes through changeScope(String), frame 1 is that overload, so frame 2
		// names the real caller. Both Throwables are built on every call, since only
		// scopeDebugPrint checks DEBUG_SCOPE.
		if ((new Throwable()).getStackTrace()[1].getMethodName().equalsIgnoreCase("changeScope")) {
			scopeDebugPrint("# change Scope FROM: " + getCurrentScope().getFullName() + " [invoked by method: " + new Throwable().getStackTrace()[2].getMethodName() + "]");
		} else {
			scopeDebugPrint("# change Scope FROM: " + getCurrentScope().getFullName() + " [invoked by method: " + new Throwable().getStackTrace()[1].getMethodName() + "]");
		}
		
		//* new Scope exists: change to new scope (+ push onto scopeStack)
		scopeStack.push(newScope);
		
		if (CACHE_SCOPES){
			currentScope = newScope;
		}
		
		scopeDebugPrint("#                TO: " + getCurrentScope().getFullName());
		
		return newScope;

	}
	
	public Scope changeScope(String scopeName) throws ScopingException {
		Scope scope = null;
		Scope newScope = null;

		assert(scopeName != null);
		if (scopeName == null || scopeName.length() == 0) {
			throw new ScopingException("# failed to change scope (empty name)");
		} else {
			
			// An absolute lookup from the root is tried first. Only if that fails is the name
			// taken as a direct subscope of the current scope.
			newScope = getRootScope().getScope(scopeName);
			
			if (newScope == null) {
				
				newScope = getCurrentScope().getSubScope(scopeName);
			}
				
			if (newScope != null) {
				scope = changeScope(newScope);
			} else {
				throw new ScopeNotFoundException("Can't find scope '" + scopeName + "'");
			}
		}
		
		return scope;	
	}
	
	public Scope prevScope() throws ScopingException {

		String oldScopeName = "";

		if (DEBUG_SCOPE) {
			oldScopeName = getCurrentScope().getFullName();
			
			// if returning to scope of compilation unit
			if (getCurrentScope().getParent()==getCurrentScope().getCompilationUnitScope()) {
				// we know that we're returning to the scope of compilation-unit!
				scopeDebugPrint("# returning      TO: scope of compilation-unit " + "[invoked by method: " + new Throwable().getStackTrace()[1].getMethodName() + "]");
			} else {

				scopeDebugPrint("#              FROM: " + oldScopeName + " [invoked by method: " + new Throwable().getStackTrace()[1].getMethodName() + "]");
			}
		}
		
		assert(getCurrentScope() != null) : "%%% SCOPING ERROR: Current Scope = null";
		if (DEBUG_SCOPE && (getCurrentScope().getParent() == null)) getRootScope().show();

		assert(getCurrentScope().isRootScope() || getCurrentScope().getParent() != null) : "%%% SCOPING ERROR: Parent Scope = null";
		
		assert(!scopeStack.empty()) : "%%% SCOPING ERROR: Scopestack is empty";
		
		// The root is popped like any other scope. With assertions off, popping it empties the
		// stack and null is returned; only a further call throws "Already in root-scope".
		if (!(scopeStack == null || scopeStack.empty())){
			
			scopeStack.pop();

			if (CACHE_SCOPES){
				currentScope = (Scope) scopeStack.peek();
			}

			if (DEBUG_SCOPE) {
				scopeDebugPrint("# returning      TO: " + getCurrentScope().getFullName());

				scopeDebugPrint("");
			}
		} else {
			throw new ScopingException("Already in root-scope");
		}
		
		
		return getCurrentScope();	
	}
	
	/**
	 * Get the Method met from the current scope or the overloaded MethodComposite using the parameters from the func.
	 * 
	 * If no method at all can be found 'null' is returned.
	 * @param met
	 * @return the Method object found or 'null' if none is found
	 */
	public Method resolveMethod(Method met) {
		
		if (met==null){
			return null;
		}
		
		Symbol sym = resolve(met.getName());
		
		if (sym!=null){
			if (sym.isInstanceOf("Method"))
			{
				return (Method)sym;
				
			} else if(sym.isInstanceOf("MethodComposite"))
			{
				// resolve already unwraps a composite holding one method, so this branch sees two
				// or more overloads and leaves the choice by parameters to met.
				return met.getMethodForThisCall(this);
			}
		}
		return null;
	}
	
	public Attribute resolveAttribute(String name) {
		if (name==null) {
			return null;
		}
		
		Symbol sym = resolve(name);
		
		// if no symbol exists for name at all we are done
		if (sym!=null && sym.isInstanceOf("Attribute"))
		{
			return (Attribute)sym;
		}
		return null;
	}
	
	public Type resolveType(String name) {
		if (name==null) {
			return null;
		}
		
		Symbol sym = resolve(name);
		
		// if no symbol exists for name at all we are done
		if (sym!=null && sym.isInstanceOf("Type"))
		{
			return (Type)sym;
		}
		return null;
	}
	
	/**
	 * resolves a (fully qualified) attribute-name to an Attribute-object
	 * Note: Since Attribute extend Symbol we could also use the prior function resolve()
	 * @param ident the fully qualified attribute-name
	 * @return an Attribute-object or 'null'
	 */
	public Attribute getAttributeDeclaration(String ident) {
		String qualIdent = ident;
		String path = null;
		String name = null;
		final String DOT = ".";
	
		if (ident==null || ident.length()==0) 
			// well, there wasn't an identifier available, so we return null
			return null;
		
		
		// Split at the last dot. Example: "a.b.x" gives path "a.b" and name "x"; a bare "x" gives
		// the current scope's full path and name "x".
		if (qualIdent.indexOf(DOT) == -1) {
			
			// Symbol is unqualified: scope is not in the symbol's name
			name = qualIdent;
			// ScopePath is the current ScopePath
			path = getCurrentScope().getFullName();
			if (path.length() > 0) {
				qualIdent = path + DOT + qualIdent;
			} else {
				path = "";
			}
			
		} else {
		
			// symbol is qualified: we have to cut off the last qualifier
			name = ident.substring(ident.lastIndexOf(DOT)+1, ident.length());
			path = ident.substring(0, ident.lastIndexOf(DOT));
		}
		
		// get rootscope
		Scope declScope = getRootScope();
		if (declScope == null) {OPDebug.debugPrintln(6, "can't get declarations-scope");}
		
		// scope where the actual resolving takes place
		Scope pathScope = null;
		
		/* the path we search in: will be initially the path the user 
		 * provides but extended with the current scope-path when 
		 * we find a missing fragment in the path
		 */
		String tempPath = path;
		
		if (path.length() > 0) {
			
			// A path that does not start with the current scope's full name is taken as relative
			// to it. Example: current "root.u" and path "c" give "root.u.c". The test is a plain,
			// case-sensitive string prefix.
			if (path.startsWith(getCurrentScope().getFullName()) == false) {
				
				// if path is not begins with this-qualifier
				tempPath = getCurrentScope().getFullName() + "." + path;
			}
			pathScope = declScope.getScope(tempPath);
			
		} else {
			
			// path.length is 0
			pathScope = declScope;
		}
		

		if (pathScope == null) {OPDebug.debugPrintln(6, "AttributeDecl: can't get scope for path '" + tempPath + "'");}
		
		
		Symbol sym =null;
		if (pathScope!=null) {
			try {
				// A temporary engine placed at pathScope resolves with all flags, including
				// parents and uses lists, without touching this engine's stack.
				sym = new ScopingEngine(getRootScope(), pathScope).resolve(name);
			} catch (ScopingException e) {
				e.printStackTrace();
			}
		} 

		// check if we found the attribute...
		if (sym!=null && sym.isInstanceOf("Attribute")) {
			return (Attribute) sym;
		}
		
		// if we reach this point, we couldn't find the attributes
		return null;
	}
		
	/**
	 * resolves a (fully qualified) method-call to a Method.
	 * @param ident the fully qualified method-call
	 * @return a Method-object or 'null'
	 */
	public Method getMethodDeclaration(String ident) {

		String qualIdent = ident;
		String path = null;
		String name = null;
		final String DOT = ".";
		
		if (ident==null || ident.length()==0) {
			// well, there wasn't an identifier available, so we return null
			return null;
		}
		
		if (qualIdent.indexOf(DOT) == -1) {
			
			// Symbol is unqualified: scope is not in the symbol's name
			name = qualIdent;
			// ScopePath is the current ScopePath
			path = getCurrentScope().getFullName();
			if (path.length() > 0) {
				qualIdent = path + DOT + qualIdent;
			} else {
				path = "";
			}
			
		} else {
		
			// symbol is qualified: we have to cut off the last qualifier
			name = ident.substring(ident.lastIndexOf(DOT)+1, ident.length());
			path = ident.substring(0, ident.lastIndexOf(DOT));
		}
		
		// get rootscope
		Scope declScope = getRootScope();
		if (declScope == null) {OPDebug.debugPrintln(6, "can't get declarations-scope");}
		
		// scope where the actual resolving takes place
		Scope pathScope = null;
		/* the path we search in: will be initially the path the user 
		* provides but extended with the current scope-path when 
		* we find a missing fragment in the path
		*/
		String tempPath = path;
		
		if (path.length() > 0) {
			
			if (path.startsWith(getCurrentScope().getFullName()) == false) {
				
				// if path is not begins with this-qualifier
				tempPath = getCurrentScope().getFullName() + "." + path;
			}
			pathScope = declScope.getScope(tempPath);
			
		} else {
			
			// path.length is 0
			pathScope = declScope;
		}
		
  
		if (pathScope == null) {OPDebug.debugPrintln(6, "MethodDecl: can't get scope for path '" + tempPath + "'");}
		
		Symbol sym =null;
		
		if (pathScope!=null) {

			try {
				sym = new ScopingEngine(getRootScope(), pathScope).resolve(name);
			} catch (ScopingException e) {
				e.printStackTrace();
			}

			if (sym == null) {
				// Fallbacks run in this order: the first overload declared in pathScope, then any
				// subscope of the current scope.
				List methods = pathScope.getOverloadedMethods(new SimpleSymbol(name));
				if (!methods.isEmpty()) {
					// result not empty: take first element
					sym = (Method)methods.get(0);
				}
			}
		
			if (sym == null) {
				// we look in _all_ subscopes (just a try)
				sym = getCurrentScope().searchInSubscopes(new SimpleSymbol(name));	
			}
	
			if (sym == null) {
				// retry the resolution in the path scope
				try {
					sym = new ScopingEngine(getRootScope(), pathScope).resolve(name);
				} catch (ScopingException e) {
					e.printStackTrace();
				}
			}
		
		}
		// check if we found the method
		if (sym!=null && sym.isInstanceOf("Method")) {
			
			return (Method)sym;

		} else {
			// if we reach this point, we couldn't find the method
			return null;
		}
	}

	/**
	 * Returns the first compatible overload in list order, and null when there are no overloads or
	 * none fits.
	 */
	public Method getCompatibleMethod(Method m) {
		// return the first method overloading m in the current scope that is compatible with m
		List overloadedMethods = getCurrentScope().getOverloadedMethods(m);
		if (!overloadedMethods.isEmpty()){
			ListIterator candidates = overloadedMethods.listIterator();
	
			while (candidates.hasNext()){
				Method current = ((Method)candidates.next());
				
				if (current.isCompatible(m)) {
					return current;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	public Type getTypeDeclaration(String ident) {

		String qualIdent = ident;
		String path = null;
		String name = null;
		final String DOT = ".";
			
		if (ident==null || ident.length()==0) {
			// well, there wasn't an identifier available, so we return null
			return null;
		}
		
		if (qualIdent.indexOf(DOT) == -1) {
			
			// Symbol is unqualified: scope is not in the symbol's name
			name = qualIdent;
			// ScopePath is the current ScopePath
			path = getCurrentScope().getFullName();
			if (path.length() > 0) {
				qualIdent = path + DOT + qualIdent;
			} else {
				path = "";
			}
			
		} else {
		
			// symbol is qualified: we have to cut off the last qualifier
			name = ident.substring(ident.lastIndexOf(DOT)+1, ident.length());
			path = ident.substring(0, ident.lastIndexOf(DOT));
		}
		
		// get rootscope
		Scope declScope = getRootScope();
		if (declScope == null) {OPDebug.debugPrintln(6, "can't get declarations-scope");}
		
		// scope where the actual resolving takes place
		Scope pathScope = null;
		
		/* the path we search in: will be initially the path the user 
		* provides but extended with the current scope-path when 
		* we find a missing fragment in the path
		*/
		String tempPath = path;
		
		if (path.length() > 0) {
			
			if (path.startsWith(getCurrentScope().getFullName()) == false) {
				
				// if path is not begins with this-qualifier
				tempPath = getCurrentScope().getFullName() + "." + path;
			}
			pathScope = declScope.getScope(tempPath);
			
		} else {
			
			// path.length is 0
			pathScope = declScope;
		}
		
  
		if (pathScope == null) {OPDebug.debugPrintln(6, "TypeDecl:can't get scope for path '" + tempPath + "'");}
		
		
		Symbol sym =null;
		
		if (pathScope!=null) {

			try {
				sym = new ScopingEngine(getRootScope(), pathScope).resolve(name);
			} catch (ScopingException e) {
				e.printStackTrace();
			}
		
		} // only if pathScope is not null
		
		// check if we found a type
		if (sym!=null && sym.isInstanceOf("Type")) {
			
			return (Type)sym;
		} else { // name is not a Type-name

			return null;
		}
	}

	public void scopeDebugPrint(String message) {
		if (DEBUG_SCOPE) {
		
			StringBuffer indent = new StringBuffer(); 
			
			// One " + " per stack element, so the nesting depth shows in the output.
			for (int i = 0; i<scopeStack.size(); i++) {
				indent.append(" + ");
			}
			
			OPDebug.debugPrint(3, indent.toString() + message);
			OPDebug.debugPrintln(3, "");
		}
	}
	
	/**
	 * Sets the debugging flag for the ScopingEngine. If this option is 
	 * selected debugging output about Scope-change-operations is produced.
	 * @param debugging true if debug output should be generated
	 */
	public static void setScopeDebugging(boolean debugging) {
		// This is static, so it affects every engine. CACHE_SCOPES does not change with it.
		DEBUG_SCOPE = debugging;
	}

	/**
	 * Looks for a given qualified or unqualified symbol in the current scope and all its
	 * superscopes. If a class type is encountered in the scope hierarchy also its superclasses 
	 * are searched. Moreover it is also possible to specify whether the parent
	 * compilation unit's interface and implementation uses-lists should be searched as well.
	 * <p>
	 * If a (qualified) symbol is instantiated from a Symbol-based class, e.g. getName() on
	 * a Scope or a ClassType, it should be possible to call <code>s.resolve(getName())</code>
	 * instead of <code>s.getCurrentScope().findSymbolByName(getName())</code>. The former
	 * implementation also looks in the superclasses and the parent compilation units uses-lists 
	 * if that is necessary.
	 * <p>
	 * Resolving in parent scopes is done by creating new scoping engines (without
	 * root scope modification) for each entered scope.
	 * <p>
	 * In case of overloaded methods as result will not be a real Method object but a 
	 * MethodComposite symbol containing a list of different method objects. 
	 * 
	 * @param name the full or simple name of a symbol to be resolved
	 * @param where a numeric constant specifying lookup levels and methods to be used
	 * @return the symbol class object or null if no declaration for the symbol could be found
	 * @see de.elronia.delphi.symbols.types.ClassType
	 * @see de.elronia.delphi.symbols.CompilationUnit
	 * @see de.elronia.delphi.symbols.ModifiedSymbol
	 */
	private Symbol internalResolveSymbol(String name, int where) {
		Scope scope = null, tmpScope = null;
		Symbol res = null, tmpRes = null, currentSymbol = null;
		ArrayList methods = new ArrayList();
		ArrayList signatures = new ArrayList();
		
		// Only names containing a dot take this branch. The symbol is then looked up in the prefix
		// scope alone, with no parent, inherited or uses-list search.
		if (((where & QUALIFIED) != 0) && (name.indexOf(".") != -1)) {
            
			/* we have a qualified symbol name */
			scope = findScopeByName(name.substring(0, name.lastIndexOf(".")));
			if (scope!=null){
				return scope.findSymbolByName(name.substring(name.lastIndexOf(".") + 1));
			} else {
				OPDebug.debugPrintln(1, "internalResolveSymbol: findScopeByName() returned null for qualified symbol " + name);	
				return null;
			}
		} else {
			/* symbol is not qualified or not to be looked up in qualifying scope */

			scope = getCurrentScope();
		
			if (scope != null) {
				if ((where & LOCAL) != 0) {
					// Without LOCAL, res stays null. A non-method hit returns at once, while
					// methods are collected so that overloads from superclasses and used units can
					// be added.
					res = scope.findSymbolByName(name);
				}
				
				if (res != null) {
					if (res.isInstanceOf("MethodComposite")) {
						Iterator it = ((MethodComposite)res).getOverloadedMethods().iterator();
						while (it.hasNext()) {
							Method met = (Method)it.next();
							methods.add(met);
							signatures.add(met.getNameWithParameters());
						}
					} else	{
						return res;
					}
				}
				
				currentSymbol = scope.getCorrespondingSymbol();
				
				if (currentSymbol != null) {
					if (currentSymbol.isInstanceOf("ClassType") && ((where & INHERITED) != 0)) {
						// The list grows while the index walks it, so all ancestors are visited
						// level by level, nearest first, with no check for a class seen twice.
						ArrayList tmpList = new ArrayList(((ClassType)currentSymbol).getSuperClasses());
						for (int i = 0; i < tmpList.size(); i++) {
							ClassType tmpCls = (ClassType)tmpList.get(i);
							tmpList.addAll(tmpCls.getSuperClasses());
							tmpScope = tmpCls.getCorrespondingScope();
							if (tmpScope != null) {
								tmpRes = tmpScope.findSymbolByName(name);
								if (tmpRes != null) {
									if (tmpRes.isInstanceOf("MethodComposite")) {
										Iterator it = ((MethodComposite)tmpRes).getOverloadedMethods().iterator();
										while (it.hasNext()) {
											Method tmpMet = (Method)it.next();
											// The signature list keeps the nearest declaration of
											// each signature, so an overridden ancestor method is
											// left out.
											if (tmpMet.isVisibleFrom((ClassType)currentSymbol) && (!signatures.contains(tmpMet.getNameWithParameters()))) {
												methods.add(tmpMet);
												signatures.add(tmpMet.getNameWithParameters());
											}
										}
									} else {
										// res is non-null here only when the local hit was a
										// method composite. An ancestor's non-method symbol then
										// conflicts and is skipped.
										if (res == null) {
											if (tmpRes.isInstanceOf("ModifiedSymbol")) {
												if (((ModifiedSymbol)tmpRes).isVisibleFrom((ClassType)currentSymbol)) {
													return tmpRes;
												}
											} else {
												return tmpRes;
											}
										} else {
											OPDebug.debugPrintln(1, "internalResolveSymbol: superclass " + tmpCls.getFullName() + " contains a conflicting symbol type for " + name);
										}
									}
								}
							} else {
								OPDebug.debugPrintln(1, "internalResolveSymbol: getCorrespondingScope() on class " + tmpCls.getFullName() + " returned null");
							}
						}
					} else if (currentSymbol.isInstanceOf("CompilationUnit")) {
						// From used units only interface declarations count. Implementation uses
						// are skipped while the engine is marked as interface.
						if ((where & INTERFACEUSES) != 0) {
							Iterator it = ((CompilationUnit)currentSymbol).getInterfaceUsesList().iterator();
							while (it.hasNext()) {
								tmpScope = (Scope)it.next();
								tmpRes = tmpScope.findSymbolByName(name);
								if (tmpRes != null) {
									if (tmpRes.isInstanceOf("MethodComposite")) {
										Iterator it2 = ((MethodComposite)tmpRes).getOverloadedMethods().iterator();
										while (it2.hasNext()) {
											Method tmpMet = (Method)it2.next();
											if ((tmpMet.isInterfaceDeclaration()) && (!signatures.contains(tmpMet.getNameWithParameters()))) {
												methods.add(tmpMet);
												signatures.add(tmpMet.getNameWithParameters());
											}
										}
									} else {
										if (res == null) {
											if (tmpRes.isInterfaceDeclaration()) {
												return tmpRes;
											}
										} else {
											OPDebug.debugPrintln(1, "internalResolveSymbol: unit " + tmpScope.getFullName() + " contains a conflicting symbol type for " + name);
										}
									}
								}
							}
						}
						if (!isInterface() && (where & IMPLEMENTATIONUSES) != 0) {
							Iterator it = ((CompilationUnit)currentSymbol).getImplementationUsesList().iterator();
							while (it.hasNext()) {
								tmpScope = (Scope)it.next();
								tmpRes = tmpScope.findSymbolByName(name);
								if (tmpRes != null) {
									if (tmpRes.isInstanceOf("MethodComposite")) {
										Iterator it2 = ((MethodComposite)tmpRes).getOverloadedMethods().iterator();
										while (it2.hasNext()) {
											Method tmpMet = (Method)it2.next();
											if ((tmpMet.isInterfaceDeclaration()) && (!signatures.contains(tmpMet.getNameWithParameters()))) {
												methods.add(tmpMet);
												signatures.add(tmpMet.getNameWithParameters());
											}
										}
									} else {
										if (res == null) {
											if (tmpRes.isInterfaceDeclaration()) {
												return tmpRes;
											}
										} else {
											OPDebug.debugPrintln(1, "internalResolveSymbol: unit " + tmpScope.getFullName() + " contains a conflicting symbol type for " + name);
										}
									}
								}
							}
						}
					}
				} else {
					if ((scope.isRootScope() == false) && (!scope.isUnresolvedScope())) {
						OPDebug.debugPrintln(1, "internalResolveSymbol: Scope.getCorrespondingSymbol() returned null for scope " + scope.getFullName());						
					}
				}
				// Collected methods are returned before the parent step, so methods found here
				// hide any with the same name in enclosing scopes.
				if (methods.size() > 0) {
					MethodComposite tmpComp = new MethodComposite(name);
					tmpComp.addOverloadedMethods(methods);
					return tmpComp;
				}
				// Each level is searched by a new engine on the parent scope, with the same flags
				// and interface mode. When a parent exists, its result is returned even if null,
				// so the unresolved scope is reached only from a scope without a parent or when
				// PARENT is off.
				if ((where & PARENT) != 0) {
					scope = scope.getParent();
					if (scope != null) {
						try {
							ScopingEngine se = new ScopingEngine(getRootScope(), scope);
							se.setInterface(isInterface());
							return se.internalResolveSymbol(name, where);
						} catch (ScopingException ex) {
							//nothing to do, return null later
						}
					}
				}
				if (((where & UNRESOLVED) != 0)) {
					scope = OPProjectManager.getUnresolvedScope();
					if (scope != null) {
						return scope.findSymbolByName(name);
					}
				}
				return null;
			} else {
				OPDebug.debugPrintln(1, "internalResolveSymbol: getCurrentScope() returned null for unqualified symbol " + name);
				return null;
			}
		}
	}
	
	/**
	 * This method looks up a given name in the superclasses of the class types
	 * enclosing the current scope and its superscopes, without the local declarations
	 * of these scopes.
	 * @param name
	 * @return the resolved Symbol object 
	 * @see ScopingEngine#internalResolveSymbol
	 */
	public Symbol resolveInheritedSymbol(String name){
		// LOCAL and both uses-list flags are left out, so each scope's own declarations are
		// skipped. Only superclasses, qualified names and the unresolved scope are searched, and a
		// single-method composite is unwrapped.
		Symbol res = internalResolveSymbol(name, QUALIFIED | PARENT | INHERITED | UNRESOLVED);
		if (res != null) {
			if (res.isInstanceOf("MethodComposite")) {
				if (((MethodComposite)res).getOverloadedMethods().size() == 1) {
					Iterator it = ((MethodComposite)res).getOverloadedMethods().iterator();
					if (it.hasNext()) {
						return (Symbol)it.next();
					} else {
						return res;
					}
				} else {
					return res;
				}
			} else {
				return res;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * This method looks up a given name in all scopes of the whole scope
	 * hierarchy.
	 * @param name
	 * @return the resolved Symbol object 
	 * @see ScopingEngine#internalResolveSymbol
	 */ 
	public Symbol resolve(String name) {
		// A composite with one method is unwrapped to that method, and an empty one gives null.
		// Two or more methods come back as the composite.
		Symbol res = internalResolveSymbol(name, ALL);
		if (res != null) {
			if (res.isInstanceOf("MethodComposite")) {
				if (((MethodComposite)res).getOverloadedMethods().size() > 1) {
					return res;
				} else {
					Iterator it = ((MethodComposite)res).getOverloadedMethods().iterator();
					if (it.hasNext()) {
						return (Symbol)it.next();
					} else {
						return null;
					}
				}
			} else {
				return res;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Method for resolving a given symbol representation in all scopes
	 * of the whole scope hierarchy. If the <code>Symbol</code> object is a 
	 * <code>Method</code> that cannot be resolved by its name then it 
	 * will also match if a <code>resolveMethod</code>-search with this method object
	 * as argument delivers a result.
	 * @param sym a <code>Symbol</code> object
	 * @return the resolved <code>Symbol</code> object or <code>null</code> 	 
	 */
	public Symbol resolve(Symbol sym) {
		Symbol res;
		
		if (sym == null) {
			return null;
		}
		
		// Name lookup comes first. resolveMethod is tried only for a Method with no name hit.
		res = resolve(sym.getName());
		if ((res == null) && (sym.isInstanceOf("Method"))) {
			res = resolveMethod((Method)sym);
		}
		
		return res;
	}
	
	public boolean isInterface()
	{
		return this.isInterface;
	}
	
	public void setInterface(boolean isInterface)
	{
		this.isInterface = isInterface;
	}	
	
	public Scope findScopeByName(String scopePath) {
		
		Scope baseScope = getCurrentScope();
		
		// A path led by the root name, in any case, is absolute from the root. A bare root name
		// gives null.
		Vector scopePathVector = ScopePath.parsePath(scopePath); 
		if (scopePathVector.size() == 0) return null;
		
		else if (((String)scopePathVector.firstElement()).equalsIgnoreCase(Scope.ROOT_SCOPE_NAME)) {
		
			if (scopePathVector.size() < 2) return null;
			
			String relativePath = (String)scopePathVector.elementAt(1);
			for (int i = 2; i < scopePathVector.size(); i++)
			{
				relativePath += ("." + scopePathVector.elementAt(i));
			}
			return findSubScopeByName(getRootScope(), relativePath);
				
		} else if (scopePathVector.size() > 1) {
		
			// A multi-element relative path is first walked down from the current scope.
			Vector baseScopePathVector = ScopePath.parsePath(baseScope.getFullName());
			int i = 0;
			Scope currentLoopScope = baseScope;
		
			do
			{
				currentLoopScope = findSubScopeByName (currentLoopScope, (String)scopePathVector.elementAt(i));
				i++;
			} while (i < scopePathVector.size() && currentLoopScope != null);
			if (currentLoopScope != null) return currentLoopScope;
	
			// Otherwise the path may overlap the tail of the current path. Example: current
			// "root.u.C" and path "C.m" give shiftPos 2 and the merged path "root.u.C.m", which is
			// then looked up again. Elements are compared with equals here, so case matters,
			// unlike the root-name test.
			int shiftPos = baseScopePathVector.lastIndexOf(scopePathVector.elementAt(0));
			boolean matches = true;
			if (shiftPos < baseScopePathVector.size() - 1) {
				int j = 1;
				for (; j < baseScopePathVector.size() - shiftPos; j++)
				{
					if (j >= scopePathVector.size() || !baseScopePathVector.elementAt(shiftPos + j).equals(scopePathVector.elementAt(j))) matches = false;
				}
			}
			if (matches) {
			
				String mergedPath = baseScope.getFullName();
				for (int j = baseScopePathVector.size() - shiftPos; j < scopePathVector.size(); j++)
				{
					mergedPath += ("." + scopePathVector.elementAt(j));
				}
				return findScopeByName(mergedPath);
			} else return null;
		
		} else {
		    
			// A single element is looked up only as a direct subscope of the current scope.
			return findSubScopeByName(getCurrentScope(), (String)scopePathVector.elementAt(0));
		}
	}
	
	/**
	 * Finds a scope with a specified path relative to the base scope.
	 */
	private Scope findSubScopeByName(Scope baseScope, String relativeScopePath) {
		Scope currentLoopScope = null;
		Vector scopePathVector = ScopePath.parsePath(relativeScopePath);
		
		if (scopePathVector.size() == 0) return null;

		currentLoopScope = baseScope;
		
		// Stops at the first missing element and returns null. baseScope must not be null.
		for (int i = 0; i < scopePathVector.size(); i++) {
			currentLoopScope = currentLoopScope.getSubScope((String)scopePathVector.elementAt(i));
			if (currentLoopScope == null) break;
		}
		
		return currentLoopScope;
	}	
	
}
