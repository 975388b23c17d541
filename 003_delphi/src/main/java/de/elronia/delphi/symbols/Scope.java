package de.elronia.delphi.symbols;

import de.elronia.delphi.OPDebug;
import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.parser.debug.ScopeTree;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.Typed;
import de.elronia.delphi.types.Type;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A scope contains a table of every Symbol defined directly in this scope.
 * Also this scope is arranged in a Tree like structure. 
 * So a scope with subscopes is called parent of those.
 */

public class Scope implements Serializable {

	private Scope parent = null;
	private Map symbolTable = null;
	private List childScopes = null;
	private String name = null;
	private String fullQualifiedName = null;
	private int sourceLine = -1;
	private List methodCalls = null;

	public static String ROOT_SCOPE_NAME = "[root]";
	public static String UNRESOLVED_SCOPE_NAME = "[Unresolved]";
	private static boolean unresolvedScope = false;

	private static Map scopeCache = new HashMap(); // qualified name (lower case) to scope
	private Symbol correspondingSymbol;
	// Is set to true after finishing declaration analysis
	private static boolean isDeclarationAnalysisFinished = false;

	public Scope(Scope parent, String name) {
		this(parent, name, -1);
	}

	public Scope(Scope parent, String name, int sourceline) {
		if (isDeclarationAnalysisFinished) {
			OPDebug.debugPrintln(1, "WARNING! Scope " +
					parent.getFullName() + "." + name + " created after declarationAnalysis.");
		}

		setParent(parent);
		setName(name);
		setSourceLine(sourceline);
		symbolTable = new HashMap();
		childScopes = new Vector();

		if (parent != null) { parent.addChildScope(this); }

		if (parent != null) {
			fullQualifiedName = parent.getFullName() + "." + name;
		}
		else {
			fullQualifiedName = name;
		}

		//create link in the scope cache
		scopeCache.put(getFullName().toLowerCase(), this);
	}

	public String getName() { return name; }
	public String getFullName() { return fullQualifiedName; }
	public Scope getParent() { return parent; }

	/**
	 * Returns true if this Scope is an root scope in this project,
	 * that means, that this scope has no parent scope in this codebase.
	 */
	public boolean isRootScope() { return parent == null; }

	/**
	 * Returns true if this is the scope containing all unresolved symbols in this
	 * project.
	 */
	public boolean isUnresolvedScope() { return getName().equals(UNRESOLVED_SCOPE_NAME); }

	private void setName(String scopeName) { this.name = scopeName; }
	private void setParent(Scope scope) { this.parent = scope; }

	public void setSourceLine(int line) {
		this.sourceLine = line;
	}

	/**
	 * Add a symbol to this Scope. If a non-method symbol with the same
	 * name already exists, the existing symbol is kept.
	 * 
	 * @param symbol The Symbol which should be added.
	 * @return The symbol which is in the symbol table, or null on a conflict.
	 */
	public Symbol addSymbol(Symbol symbol) {
		assert (this.symbolTable != null);

		if (symbol == null) { return null; }

		// Special handling for method symbols
		if (symbol.isInstanceOf("Method")) {
			MethodComposite dm = null;
			if (!symbolTable.containsKey(new Integer(symbol.getNameHash()))) {
				// Create MethodComposite
				dm = new MethodComposite(symbol);
				dm.setScope(this);
				symbolTable.put(new Integer(dm.getNameHash()), dm);
			}
			else {
				// Name already in use
				Symbol existingSymbol = (Symbol) symbolTable.get(new Integer(symbol.getNameHash()));
				if (!(existingSymbol.isInstanceOf("MethodComposite"))) {
					// Use for a non-method symbol, name is already used
					OPDebug.debugPrintln(1,
							"Found conflicting symbol type in symbol table: " +
							symbol.getFullName());
					// Abort adding new symbol

					return null;
				}
				else {
					// Another method with the same name already exists, add it
					dm = (MethodComposite)existingSymbol;
				}
			}
			//Now check for redundant definition of symbol
			Iterator it = dm.getOverloadedMethods().iterator();
			while (it.hasNext()) {
				Method m = (Method)it.next();
				if (m.getNameWithParameters().equalsIgnoreCase(((Method)symbol).getNameWithParameters())) {
					// redundant method, e.g. a forward-referenced then later defined method
					return m;
				}
			}
			// Add as overloaded method
			symbol.setScope(this);
			dm.addOverloadedMethod((Method)symbol);
			return symbol;
		}
		else if (symbolTable.containsKey(new Integer(symbol.getNameHash()))) {
			// Symbol already exists. Return existing version.
			return getSymbol(symbol);
		}
		else {
			// Add symbol and set current scope as its scope.
			symbol.setScope(this);
			symbolTable.put(new Integer(symbol.getNameHash()), symbol);
			return getSymbol(symbol);
		}
	}

	protected void addChildScope(Scope childScope){
		assert (childScopes != null);
		childScopes.add(childScope);
	}

	/**
	 * Returns a list of all overloaded methods for the name of the given
	 * Symbol.
	 */
	public java.util.List getOverloadedMethods(Symbol method) {
		SimpleSymbol newSym = new SimpleSymbol();
		int pos = method.getName().indexOf("/");
		if (pos != -1) {
			newSym.setName(method.getName().substring(0, pos));
		}
		else {
			newSym.setName(method.getName());
		}
		List results = new Vector();
		for (
			Iterator currentSymbolTable = this.getSymbols().iterator();
			currentSymbolTable.hasNext();
		) {
			Symbol current = (Symbol)currentSymbolTable.next();
			if (current.isMethod()) {
				if (current.getName().equalsIgnoreCase(newSym.getName())){
					results.add((Method) current);
				} else {
					int pos1 = current.getName().indexOf("/");
					pos1=(pos1==-1)?current.getName().length():pos1;
					if (newSym.getName().equalsIgnoreCase(
							current.getName().substring(0,pos1))){
						results.add((Method) current);
					}
				}
			}
		}
		return results;
	}

	/* path resolution methods for relative scope paths */

	public Scope getRootScope() {
		if (this.isRootScope())
			return this;
		else
			return this.getParent().getRootScope();
	}

	public static String calculateFullPath(String basePath, String relativePath) {
		StringTokenizer stBasePath = new StringTokenizer(basePath, ".");
		StringTokenizer stRelativePath = new StringTokenizer(relativePath, ".");
		/* Get path of name claim target */
		if (basePath.equalsIgnoreCase(relativePath)) return basePath;
		List basePathTokens = new Vector(); // stack
		/* try to find relative path in base path */

		String currentRelToken = null;
		if (stRelativePath.hasMoreTokens()) {
			currentRelToken = stRelativePath.nextToken();
		}
		String newPath = null;
		while (stBasePath.hasMoreTokens()) {
			String currentBaseToken = stBasePath.nextToken();
			if (newPath == null) newPath = currentBaseToken;
			else newPath = newPath + "." + currentBaseToken;
			if (currentBaseToken.equalsIgnoreCase(currentRelToken)) {
				if (stRelativePath.hasMoreTokens()) {
					currentRelToken = stRelativePath.nextToken();
				}
				else {
					/* remainder of relative path found */
					break;
				}
			}
		}
		newPath = newPath + "." + currentRelToken;
		while (stRelativePath.hasMoreTokens()) {
			newPath = newPath + "." + stRelativePath.nextToken();
		}
		return newPath;
	}

	/** Returns the direct subscope of this. The name can be given unqualified. */
	public Scope getSubScope(String unqualifiedName) {
		Iterator li = childScopes.iterator();
		while (li.hasNext()) {
			Scope current = (Scope) li.next();
			if (current.getName().equalsIgnoreCase(unqualifiedName)) return current;
		}
		return null;
	}

	/** Returns a (nth order) subscope if found, null otherwise (unlike getSubScope also searches deeper nesting) */
	public Scope findSubScope(String unqualifiedName) {

		Iterator childScopeIterator = this.getChildScopes().iterator();
		Scope hit = null;

		while (childScopeIterator.hasNext()) {
			Scope currentSubScope = (Scope) childScopeIterator.next();
			if (currentSubScope.getName().equalsIgnoreCase(unqualifiedName)) {
				hit = currentSubScope;
				break;
			} else {
				//search recursively
				hit = currentSubScope.findSubScope(unqualifiedName);
				if (hit != null) break;
			}
		}

		return hit;
	}

	/** Gets the unfinished scope from here recursively */
	public Scope getPartialSubScope(String partialQualifiedName) {

			if (partialQualifiedName.indexOf(".")!=-1) {
				String subScopeName = partialQualifiedName.substring(partialQualifiedName.indexOf(".")+1);
				Iterator li = childScopes.iterator();
				while (li.hasNext()) {
					Scope current = (Scope) li.next();
					// Lowest part of path must match and path must lead to current subtree
					ScopePath partialQualifiedPath = new ScopePath(partialQualifiedName);
					ScopePath thisPath = new ScopePath(this.getName());
					if ((thisPath.isPartOf(partialQualifiedPath)) && (current.getPartialSubScope(subScopeName) != null)) {
						return current.getPartialSubScope(subScopeName);
					}
				}
				return null;
			}
			else {
				if (partialQualifiedName.equalsIgnoreCase(this.getName())){
					return this;
				}
				else {
					return null;
				}
			}
	}

	/** Get the scope for the given name (scope name must be qualified!) */
	public Scope getScope(String qualifiedName) {
		return (Scope)scopeCache.get(qualifiedName.toLowerCase());
	}


	public String toString() {
		String temp = getFullName();
		if (temp == null) {
			temp = "<null>";
		}
		if (sourceLine != -1) {
			temp += ", l." + sourceLine;
		}
		return temp;
	}

	public void printAllSubScopes() {
		System.out.println("Scope: " + this.getFullName());
		Iterator symbolIterator = null;
		if (this.getSymbols() != null) {
			symbolIterator = this.getSymbols().iterator();
			while (symbolIterator.hasNext()) {
				Symbol sym = (Symbol) symbolIterator.next();
				System.out.println(sym.toString());
			}
		}
		if (this.childScopes != null) {
			Iterator scopeIterator = this.childScopes.iterator();
			while (scopeIterator.hasNext()) {
				Scope scope = (Scope) scopeIterator.next();
				scope.printAllSubScopes();
			}
		}
		System.out.println("-------------------");
	}

	public List getChildScopes() {	return childScopes; }

	/** Returns a Collection of all Symbols in the given scope */
	public Collection getSymbols() {
		Collection symbolList = new Vector();
		Symbol currentSymbol = null;
		Iterator symbolIterator = symbolTable.values().iterator();
		while (symbolIterator.hasNext()) {
			currentSymbol = (Symbol) symbolIterator.next();
			if (currentSymbol.isInstanceOf("MethodComposite")) {
				Iterator overloadedMethodListIterator = ((MethodComposite)currentSymbol).getOverloadedMethods().iterator();
				while (overloadedMethodListIterator.hasNext()) {
					symbolList.add(overloadedMethodListIterator.next());
				}
			}
			else {
				symbolList.add(currentSymbol);
			}
		}
		return symbolList;
	}
	
	/**
	 * Gives a HTML string with information about this scope.
	 */
	public String getHtmlInfoString() {
		StringBuffer returnString = new StringBuffer();

		returnString.append("<tr><th>Name:</th>");
		returnString.append("<td>" + this.getName() + "</td></tr>");

		if (!this.isRootScope()) {
			returnString.append("<tr><th>Scope:</th>");
			returnString.append("<td>" + this.getParent().getFullName() + "</td></tr>");
		}

		returnString.append("<tr><th>direct Subscopes:</th>");
		returnString.append("<td>" + this.getChildScopes().size() + "</td></tr>");

		returnString.append("<tr><th>Symbols:</th>");
		returnString.append("<td>" + this.getSymbols().size() + "</td></tr>");

		returnString.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");

		if (!this.isRootScope()) {
			Symbol sym = this.getCorrespondingSymbol();
			if (sym != null) {
				// kind and type of symbol
				returnString.append("<tr><th>Corresponds to:</th>");
				returnString.append(
					"<td>" + sym.getFullName() + " {" +
					sym.getClass().getName().substring(sym.getClass().getName().lastIndexOf(".")+1) +
					"}" +
					"</td></tr>");
					// further information about this symbol
					returnString.append(sym.getHtmlInfoString());
			}
			
			if (this.getMethodCalls() != null) {
				returnString.append("<tr><th>Calls:</th>");
				returnString.append("<td>");
				Iterator li = this.getMethodCalls().iterator();
				while (li.hasNext()) {
					returnString.append((String)li.next() + ",");
				}
				returnString.append("</td></tr>");
			}
		}
		
		return returnString.toString();
	}
	
	/** 
	 * returns true if the scope is the scope of a method
	 */
	public boolean isScopeOfMethod (){
		Symbol sym = this.getCorrespondingSymbol();
		return (sym != null) ? sym.isInstanceOf("Method") : false;
	}
	
	/**
	 * Counts the number of symbols which are in the unresolved scope of the specified
	 * scope.
	 */
	public int countUnresolvedSymbols(){
		return this.getUnresolvedScope().getSymbols().size();
	}
	
	/**
	 * Returns the unresolved scope of the project to which this scope belongs.
	 */
	private Scope getUnresolvedScope() {
		return (getRootScope().getSubScope(UNRESOLVED_SCOPE_NAME));
	}
	
	/**
	 * Processes the unresolved scope of the current project.
	 * Goes through all the symbols that are in it and tries to resolve
	 * their references, if the referenced symbols are now known.
	 */
	public void processUnresolvedScope (){
		// check if this scope is the unresolved scope
		Scope unresolvedScope = this;
		if (!unresolvedScope.equals(OPProjectManager.getUnresolvedScope())){
			return;
		}
		
		// First, copy the symbolTable of the unresolved scope to avoid concurrent modification
		java.util.Vector symbolTableCopy = new Vector();
		symbolTableCopy.addAll(unresolvedScope.getSymbols());
		
		// process each symbol of the symbol table
		for(Iterator symbolTableIterator = symbolTableCopy.iterator();
		symbolTableIterator.hasNext();){
			Symbol currentUnresolvedSymbol = (Symbol)symbolTableIterator.next();
			if(currentUnresolvedSymbol.isInstanceOf("UnknownSymbol")){				
				// get a copy to avoid concurrent modification
				java.util.Vector referenceListCopy = new java.util.Vector();
				referenceListCopy.addAll(((UnknownSymbol)currentUnresolvedSymbol).getReferences());
				
				// go through all the references and try to resolve them
				for(Iterator referencesIterator = (referenceListCopy).iterator();
				referencesIterator.hasNext();){
					Symbol currentReference = (Symbol)referencesIterator.next();
					
					//Check if referenced symbol thats in the unresolved scope is a superclass
					if (currentReference.isInstanceOf("ClassType")){
						ClassType currentClass = (ClassType)currentReference;
						// super type iterator over all super types, since there can be more than one super class
						for(ListIterator superTypeIterator = currentClass.getSuperClasses().listIterator();
						superTypeIterator.hasNext();){
							ClassType currentSuperClass = (ClassType)superTypeIterator.next();
							
							if(currentSuperClass.isInstanceOf("UnknownClassType") && 
							(currentSuperClass.getName().equalsIgnoreCase(currentUnresolvedSymbol.getName())) && 
							(currentClass.getScope() != null)){
								
								Symbol s = null;
								try {
									 ScopingEngine se = new ScopingEngine(this.getRootScope(), currentClass.getScope());
									 se.setInterface(currentReference.isInterfaceDeclaration());
									 s = se.resolve(currentSuperClass.getName());									
								} catch (ScopingException e) {e.printStackTrace(); }
								if(s != null && s.isInstanceOf("ClassType") && !s.isInstanceOf("UnknownSymbol")) {
									currentClass.replaceSuperClass(currentSuperClass, (ClassType)s);
									((UnknownSymbol)currentUnresolvedSymbol).getReferences().remove(currentReference);
								}
							}
						}
					}
					else if (currentReference.isInstanceOf("TypedSymbol")) {
						Symbol resolvedSymbol = null;		
						if(currentReference.getScope() != null){
								try {
									ScopingEngine se = new ScopingEngine(this.getRootScope(), currentReference.getScope());
									se.setInterface(currentReference.isInterfaceDeclaration());
									resolvedSymbol = se.resolve(((Typed)currentUnresolvedSymbol).getType().getName());
								}catch(ScopingException e){e.printStackTrace();}
									
							if(currentReference.isInstanceOf("Typed") && 
							resolvedSymbol != null && 
							resolvedSymbol.isInstanceOf("Type") && 
							!resolvedSymbol.isInstanceOf("UnknownSymbol")){
								// the resolved symbol itself is set as the type
								((Typed)currentReference).setType((Type)resolvedSymbol);
								
								((UnknownSymbol)currentUnresolvedSymbol).getReferences().remove(currentReference);
							}
						}
					}
				}
				
				// now remove if list gets empty
				if(((UnknownSymbol)currentUnresolvedSymbol).getReferences().isEmpty()){
					// remove the symbol physically from the unresolved scope
					if(!unresolvedScope.removeSymbol(currentUnresolvedSymbol)){
						OPDebug.debugPrintln(2, "WARNING! Symbol '" + currentUnresolvedSymbol + "' could not be removed from Unresolved-Scope.");
					}
				}
			}
		}
	}
	
	/** Records a method call made from this scope. */
	public void addMethodCall(String m){
		if (methodCalls == null) methodCalls = new Vector();
		methodCalls.add(m);
	}
	
	public List getMethodCalls() { return methodCalls; }
	
	public void show() {
		ScopeTree scopeTree = new ScopeTree(this);
		scopeTree.setCloseAction(ScopeTree.DISPOSE_ON_CLOSE);
		scopeTree.display();	
	}
	
	public boolean isCompilationUnit(){
		//If this scope has no parent it is the root scope
		//Since the root scope is also the parent of all direct child scopes
		//by counter evidence, if this scope has a parent and this parent is 
		//a rootscope, this scope is a compilationUnit
		//The unresolved scope is no unit
		if (!this.isRootScope()&& this.getParent() != null && this != OPProjectManager.getUnresolvedScope()){
			return this.getParent().isRootScope();
		}else{
			return false;			
		}		
	}
	
	public Scope getCompilationUnitScope(){
		//Walks up the parents until the compilation unit scope is found
		if(this.isCompilationUnit()){
			return this;
		}else{
			if (this.getParent()!=null)
				return this.getParent().getCompilationUnitScope();
			else
				return null;
		}
	}
	
	/**
	 * 
	 * @return The compilation unit symbol this scope belongs to, or null if none is found.
	 */
	public CompilationUnit getCompilationUnit(){
		if (!this.isRootScope() && this.getParent().isRootScope()){
			// the parent scope of this means that this is a codeunit
			for (Iterator parentSymbols = this.getParent().getSymbols().iterator();
			parentSymbols.hasNext();){
				Symbol sym = (Symbol)parentSymbols.next();
				if (	sym.getName().equalsIgnoreCase(this.getName())&&
						sym.isInstanceOf("CompilationUnit")){
					return (CompilationUnit)sym;
				}
			}
			return null;
		}else if (!this.isRootScope() && !this.getParent().isRootScope()) {
			return this.getParent().getCompilationUnit();
		}else{
			return null;
		}
	}
	
	public void setCorrespondingSymbol(Symbol sym){
		if (sym==null) return;
		this.correspondingSymbol = sym;
		if (sym.isInstanceOf("SubScoped")) ((SubScoped) sym).setSubScope(this);
	}
	
	public Symbol getCorrespondingSymbol(){
		return this.correspondingSymbol;
	}
	
	public Symbol searchInSubscopes(Symbol sym){
		for(Iterator li = this.getChildScopes().iterator(); li.hasNext();){
			Scope current = (Scope)li.next();
			if (current == null) continue;
			if (current.getSymbol(sym) != null) return current.getSymbol(sym);
			if (current.searchInSubscopes(sym) != null) return current.searchInSubscopes(sym);
		}
		return null;
	}

	/**
	 * Checks whether a symbol with the name of the given symbol is already
	 * in the symbol table.
	 * @return boolean
	 */
	public boolean contains(Symbol symbol){
		return this.symbolTable.containsKey(new Integer(symbol.getNameHash()));
	}

	Symbol findSymbolByName(String name){
		return (Symbol) symbolTable.get(new Integer(StringTabelle.findOrCreate(name)));
	}

	public boolean removeSymbol(Symbol symbolToRemove){
		return (this.symbolTable.remove(new Integer(symbolToRemove.getNameHash())) != null) ? true : false;
	}
	Symbol getSymbol(Symbol symbol){
		if(this.symbolTable.containsKey(new Integer(symbol.getNameHash())) == true){
			return (Symbol) this.symbolTable.get(new Integer(symbol.getNameHash()));
		}
		return null;
	}
	
	/**
	 * Returns true if the symbol table contains the symbol and it is an interface declaration.
	 */
	public boolean interfaceContains(Symbol symbol){
		return (this.contains(symbol) && this.getSymbol(symbol).isInterfaceDeclaration());
	}
	
	/**
	 * Counts all symbols in this scope and its subscopes (recursively).
	 * Overloaded methods are counted individually; typed symbols whose
	 * type is not resolved are counted twice.
	 * 
	 * @return
	 * The number of symbols in this scope and its subscopes
	 */
	public int countAllSymbols() {
		int counter= 0;
		for (Iterator symbolTableIterator = this.getSymbols().iterator(); symbolTableIterator.hasNext();) {
			Symbol currentSym = (Symbol)symbolTableIterator.next();			
			if(currentSym.isInstanceOf("Typed")){
				Type currentSymType = ((Typed)currentSym).getType();
				if(currentSymType != null && !currentSymType.isResolved()){
					counter++;
				}
			}
			counter++;
		}
		//recursive call
		for (Iterator childScopesIterator = this.childScopes.iterator(); childScopesIterator.hasNext();) {
			Scope s = (Scope)childScopesIterator.next();			
			counter += s.countAllSymbols();
		}
		return counter;
	}

	/** Returns if the declaration analysis is finished */
	public static boolean isDeclarationAnalysisFinished() {
		return isDeclarationAnalysisFinished;
	}

	/** 
	 * Marks the declaration analysis as finished.
	 * Call after declaration analysis.
	 */
	public static void setDeclarationAnalysisFinished() {
		Scope.isDeclarationAnalysisFinished = true;
	}	
}
