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
 * Model a scope. This is basically a list of variable to Symbol bindings.
 * Scopes can have nested scopes as children, where every subscope is a more
 * specific version (frame) of its parent scope. A subscope only stores new
 * bindings.
 */

public class Scope implements Serializable {

	private Scope parent = null;

	/**
	 * Keyed by Integer name hash; methods of one name share one MethodComposite entry.
	 */
	private Map symbolTable = null;

	private List childScopes = null;

	private String name = null;

	private String fullQualifiedName = null;

	private int sourceLine = -1;

	/* List of Calls to Methods in this Scope */
	private List methodCalls = null;

	public static String ROOT_SCOPE_NAME = "[root]"; // name of root scope

	public static String UNRESOLVED_SCOPE_NAME = "[Unresolved]"; // name of unresolved scope

	private static boolean unresolvedScope = false;

	/**
	 * Shared by every scope; keyed by the lower-cased full name, so a later scope with an equal
	 * name, ignoring case, replaces the earlier one.
	 */
	private static Map scopeCache = new HashMap();

	private Symbol correspondingSymbol;

	/**
	 * Static flag; a scope created after it is set only produces a warning.
	 */
	private static boolean isDeclarationAnalysisFinished = false;

	/**
	 * Create a new scope associated with the parent scope and the name given.
	 */
	public Scope(Scope parent, String name) {
		this(parent, name, -1);
	}

	/**
	 * Creates a new scope object with the specified name and parent scope and
	 * the line of code where the scope starts.
	 * 
	 * @param parent
	 *            set parent scope to this scope object
	 * @param name
	 *            the name of this scope
	 * @param sourceline
	 *            line of sourcecode where the scope starts
	 */
	public Scope(Scope parent, String name, int sourceline) {

		// Reads parent.getFullName(), so a late scope is assumed to have a parent.
		if (isDeclarationAnalysisFinished) {
			// debug
			OPDebug.debugPrintln(1, "WARNING! Scope " + parent.getFullName() + "."
					+ name + " created after declarationAnalysis.");
		}

		setParent(parent);
		setName(name);
		setSourceLine(sourceline);

		symbolTable = new HashMap();
		childScopes = new Vector();

		// The child registers itself, so every scope is reachable from its root.
		if (parent != null)
			parent.addChildScope(this);
		// Full names join with dots, e.g. parent "Unit1" and name "TFoo" give "Unit1.TFoo".
		if (parent != null)
			fullQualifiedName = parent.getFullName() + "." + name;
		else
			fullQualifiedName = name;

		// Must come after fullQualifiedName is set, because the cache key is the full name.
		scopeCache.put(getFullName().toLowerCase(), this);

	}

	/**
	 * Get the name of this scope.
	 * 
	 * @return The name of this scope.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the fullqualified name of this scope.
	 * 
	 * @return The full name of this scope.
	 */
	public String getFullName() {
		return fullQualifiedName;
	}

	/**
	 * Get the parent scope
	 * 
	 * @return Return the parent scope of this; null otherwise
	 */
	public Scope getParent() {
		return parent;
	}

	/**
	 * Modify the name of this scope.
	 * 
	 * @param scopeName
	 *            The new name of this scope
	 */
	private void setName(String scopeName) {
		name = scopeName;
	}

	/**
	 * Modify the parent scope of this.
	 * 
	 * @param scope
	 *            New parent for this scope.
	 */
	private void setParent(Scope scope) {
		parent = scope;
	}

	/**
	 * sets the line where the scope starts in the sourcecode
	 * 
	 * @param line
	 */
	public void setSourceLine(int line) {
		sourceLine = line;
	}

	/**
	 * Returns true, if this scope is the root scope.
	 */
	public boolean isRootScope() {
		if (parent == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true, if the scope is the unresolved scope.
	 */
	public boolean isUnresolvedScope() {

		// Compares by name only, so any scope with this name counts as the unresolved scope.
		return (getName().equals(UNRESOLVED_SCOPE_NAME));
	}

	/**
	 * Code to allow you to store bindings in a scope. Symbol object to bind to
	 * the symbol name. Adds a new symbol to the symbol table of this scope, if
	 * it is not already stored in this scope
	 * 
	 * @param symbol
	 *            The symbol that is to be added to this scope.
	 * @return A reference to the added symbol as it is known by this scope.
	 *         Returns null if the symbol can't be added (for example
	 *         conflicting symbols.
	 *  
	 */
	public Symbol addSymbol(Symbol symbol) {
		assert (symbolTable != null);
		if (symbol == null)
			return null;
		// Methods go into a MethodComposite so that overloads can share one name hash.
		if (symbol.isInstanceOf("Method")) {
			MethodComposite composite = null;
			if (!symbolTable.containsKey(new Integer(symbol.getNameHash()))) {
				composite = new MethodComposite(symbol);
				composite.setScope(this);
				symbolTable.put(new Integer(composite.getNameHash()), composite);
			} else {
				Symbol existingSymbol = (Symbol) symbolTable.get(new Integer(symbol
						.getNameHash()));
				// A non-method already holds this name, so the method is rejected with null.
				if (!existingSymbol.isInstanceOf("MethodComposite")) {
					OPDebug.debugPrintln(1,
							"Found conflicting symbol type in symbol table: "
									+ symbol.getFullName());
					return null;
				}
				composite = (MethodComposite) existingSymbol;
			}

			for (Iterator it = composite.getOverloadedMethods().iterator(); it.hasNext();) {
				Method m = (Method) it.next();
				// An equal signature, ignoring case, returns the stored method, and the new one
				// stays unscoped.
				if (m.getNameWithParameters().equalsIgnoreCase(
						((Method) symbol).getNameWithParameters()))

				return m;

			}

			symbol.setScope(this);
			composite.addOverloadedMethod((Method) symbol);
			return symbol;

		}

		// A name already present returns the stored symbol; the given one is neither stored nor
		// scoped.
		if (symbolTable.containsKey(new Integer(symbol.getNameHash()))) {
			return getSymbol(symbol);
		}

		symbol.setScope(this);
		symbolTable.put(new Integer(symbol.getNameHash()), symbol);
		return getSymbol(symbol);

	}

	/**
	 * Adds a new childscope to the scope. Can only be called by Scope objects
	 * using the scope's Constructor.
	 * 
	 * @param childScope
	 *            the scope to add
	 */

	protected void addChildScope(Scope childScope) {
		assert (childScopes != null);
		childScopes.add(childScope);
	}

	/**
	 * Returns a List of overloaded methods with the same name as the given
	 * method.
	 * 
	 * @param method
	 *            method to look for overloaded candidates.
	 * 
	 * @return all overloaded Methods matching the name of method.
	 *  
	 */

	public List getOverloadedMethods(Symbol method) {
		// the method name might consist of parameters and return value
		// we just need the name without that
		SimpleSymbol newSym = new SimpleSymbol();

		// Accepts signatures in getNameWithParameters form, e.g. "Add/Integer,String" is looked up
		// as "Add".
		int pos = method.getName().indexOf("/");
		if (pos != -1)
			newSym.setName(method.getName().substring(0, pos));
		else
			newSym.setName(method.getName());
		List results = new Vector();
		// iterate all symbols in symboltable and search for the right ones
		for (Iterator symbolIterator = this.getSymbols().iterator(); symbolIterator
				.hasNext();) {
			Symbol current = (Symbol) symbolIterator.next();
			// is the current symbol of type method and the name the same then
			// add
			// to results
			if (current.isMethod()) {
				if (current.getName().equalsIgnoreCase(newSym.getName()))
					results.add(current);
				else {
					// the current method might be an overloaded on, so we
					// should compare without the parameters...
					int currentPos = current.getName().indexOf("/");
					currentPos = (currentPos == -1 ? current.getName().length() : currentPos);
					if (newSym.getName().equalsIgnoreCase(
							current.getName().substring(0, currentPos)))
						results.add(current);

				}
			}
		}
		return results;
	}

	/**
	 * Returns the root scope for this scope.
	 */
	public Scope getRootScope() {
		// Walks parent links; a scope with no parent counts as root.
		if (this.isRootScope())
			return this;
		else {
			return this.getParent().getRootScope();
		}

	}

	/**
	 * returns the full path of relativePath calculated from the given base
	 * path
	 */

	public static String calculateFullPath(String basePath, String relativePath) {
		// Base tokens are copied up to the last matching relative token, then the rest is
		// appended. E.g. base "a.b.c" with "a.b" gives "a.b", and with "b.x" gives "a.b.c.x".
		StringTokenizer stBasePath = new StringTokenizer(basePath, ".");
		StringTokenizer stRelativePath = new StringTokenizer(relativePath,
				".");
		// Equal paths, ignoring case, return basePath unchanged.
		if (basePath.equalsIgnoreCase(relativePath))
			return basePath;

		List symPos = new Vector();
		String currentRelToken = null;
		if (stRelativePath.hasMoreTokens())
			currentRelToken = stRelativePath.nextToken();
		String newPath = null;
		while (stBasePath.hasMoreTokens()) {
			String currentBaseToken = stBasePath.nextToken();
			if (newPath == null)
				newPath = currentBaseToken;
			else
				newPath += "." + currentBaseToken;
			// Relative tokens must match in order, but base tokens between matches are skipped.
			if (currentBaseToken.equalsIgnoreCase(currentRelToken)) {
				if (!stRelativePath.hasMoreTokens())
					return newPath;
				currentRelToken = stRelativePath.nextToken();
			}
		}
		newPath = newPath + "." + currentRelToken;
		// add the remaining elements
		while (stRelativePath.hasMoreTokens())
			newPath = newPath + "." + stRelativePath.nextToken();

		return newPath;

	}

	/**
	 * Searches for a sub scope this scope using the given unqualified name
	 * 
	 * @param unqualifiedName
	 *            name to search for
	 * 
	 * */
	public Scope getSubScope(String unqualifiedName) {
		// Looks only at direct children; the first name match, ignoring case, wins.
		Scope current;
		for (Iterator li = childScopes.iterator(); li.hasNext();) {
			current = (Scope) li.next();
			if (current.getName().equalsIgnoreCase(unqualifiedName))
				return current;
		}
		return null;
	}

	/**
	 * Search for a direct Subscope recursivly. Stop search as soon as the first
	 * match occurs.
	 * 
	 * @param unqualifiedName
	 *            The scope name to look for.
	 * @return A reference to a scope, or null if no results were found.
	 */
	public Scope findSubScope(String unqualifiedName) {
		// Searches depth-first: a child's whole subtree is searched before the next sibling.
		Iterator childScopeIterator = this.getChildScopes().iterator();
		Scope hit = null;
		while (childScopeIterator.hasNext()) {
			Scope currentSubScope = (Scope) childScopeIterator.next();
			if (currentSubScope.getName().equalsIgnoreCase(unqualifiedName)) {
				hit = currentSubScope;
				break;
			} else {
				hit = currentSubScope.findSubScope(unqualifiedName);
				if (hit != null)
					break;
			}
		}
		return hit;
	}

	/**
	 * Searches for a sub scope to this scope using a partial qualified name. A
	 * partial qualified name is limitied relative to this scope. e.g.:
	 * 
	 * Scope ("file.TForm.TForm1"):
	 * 
	 * UnitForm getPartialSubScope("file.TForm.TForm1") -> UnitForm
	 * getPartialSubScope("TForm.TForm1") -> UnitForm getPartialSubScope("TForm")
	 * -> null getPartialSubScope("TForm1") -> null getPartialSubScope("file")
	 * -> null
	 * 
	 * @param partialQualifiedName
	 *            name to be searched
	 * @return null if no match is found, else the scope matching
	 */

	public Scope getPartialSubScope(String partialQualifiedName) {

		// A dotted name drops its first segment and is passed on to the children, as long as this
		// scope's name is part of the path.
		if (partialQualifiedName.indexOf(".") != -1) {
			String subScopeName = partialQualifiedName.substring(partialQualifiedName
					.indexOf(".") + 1);
			Scope current;
			ScopePath partialQualifiedPath;
			ScopePath thisPath;
			for (Iterator li = childScopes.iterator(); li.hasNext();) {
				current = (Scope) li.next();
				partialQualifiedPath = new ScopePath(partialQualifiedName);
				thisPath = new ScopePath(this.getName());
				if (thisPath.isPartOf(partialQualifiedPath)) {
					if (current.getPartialSubScope(subScopeName) != null) {
						return current.getPartialSubScope(subScopeName);
					}
				}
			}
			return null;

		} else {
			// An undotted name only matches this scope's own name, ignoring case.
			if (partialQualifiedName.equalsIgnoreCase(this.getName())) {
				return this;
			} else
				return null;
		}

	}

	/**
	 * Abolute lookup in the scope cache
	 * 
	 * @param qualifiedName
	 *            name of the scope to look for
	 * 
	 * @return ther requested scope, null, if none is found
	 *  
	 */

	public Scope getScope(String qualifiedName) {
		// Case-insensitive through the lower-cased key. The cache is static, so the result does
		// not depend on which scope is asked.
		return (Scope) scopeCache.get(qualifiedName.toLowerCase());
	}

	/**
	 * generates a String representation of the scope
	 * 
	 * @return String representation of the scope
	 */
	@Override
	public String toString() {
		String text = getFullName();
		if (text == null)
			text = "<null>";
		// E.g. "a.b, l.12"; -1 means no source line.
		if (sourceLine != -1)
			text += ", l." + sourceLine;
		return text;
	}

	/**
	 * recursivly prints all subscopes of this scope to System.out
	 */
	public void printAllSubScopes() {
		System.out.println("Scope: " + this.getFullName());
		if (this.getSymbols() != null) {
			Iterator symbolIterator = this.getSymbols().iterator();
			while (symbolIterator.hasNext()) {
				Symbol sym = (Symbol) symbolIterator.next();
				System.out.println(sym.toString());
			}
		}
		if (childScopes != null) {
			Iterator scopeIterator = childScopes.iterator();
			while (scopeIterator.hasNext()) {
				Scope scope = (Scope) scopeIterator.next();
				scope.printAllSubScopes();
			}
		}
		System.out.println("-------------------");
	}

	/**
	 * returns all direct Subscopes of this scope
	 * 
	 * @return List containing all direct subscopes
	 */
	public List getChildScopes() {
		return childScopes;

	}

	/**
	 * returns a Collection of all symbols currently stored in this scope
	 * 
	 * @return Collection of all symbols currently stored in this scope
	 */
	public Collection getSymbols() {

		// A fresh list each call with overloads flattened, so its size counts methods, not table
		// entries. Changing it does not change the table.
		Vector symbolList = new Vector();
		Symbol currentSymbol;
		for (Iterator symbolIterator = symbolTable.values().iterator(); symbolIterator
				.hasNext();) {
			currentSymbol = (Symbol) symbolIterator.next();
			if (currentSymbol.isInstanceOf("MethodComposite")) {
				Method currentMethod;
				for (Iterator overloadedMethodListIterator = ((MethodComposite) currentSymbol)
						.getOverloadedMethods().iterator(); overloadedMethodListIterator
						.hasNext();) {
					currentMethod = (Method) overloadedMethodListIterator.next();
					symbolList.add(currentMethod);
				}
			} else
				symbolList.add(currentSymbol);

		}

		return symbolList;

	}

	/**
	 * returns a String containing raw HTML Tags containing information on the
	 * current scope
	 * 
	 * @return an HTML string containing information on the scope
	 */
	public String getHtmlInfoString() {

		StringBuffer returnString = new StringBuffer();

		returnString.append("<tr><th>Name:</th>");
		returnString.append("<td>" + this.getName() + "</td></tr>");
		if (!isRootScope()) {
			returnString.append("<tr><th>Scope:</th>");
			returnString.append("<td>" + this.getParent().getFullName() + "</td></tr>");
		}
		returnString.append("<tr><th>direct Subscopes:</th>");
		returnString.append("<td>" + this.getChildScopes().size() + "</td></tr>");
		returnString.append("<tr><th>Symbols:</th>");

		returnString.append("<td>" + this.getSymbols().size() + "</td></tr>");
		returnString.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");

		if (!isRootScope()) {
			Symbol sym = getCorrespondingSymbol();
			if (sym != null) {
				returnString.append("<tr><th>Corresponds to:</th>");
				// Shows only the simple class name, e.g. "Method".
				returnString.append("<td>" + sym.getFullName() + " {"
						+ sym.getClass().getName().substring(
								sym.getClass().getName().lastIndexOf(".") + 1) + "}"
						+ "</td></tr>");

				returnString.append(sym.getHtmlInfoString());
			}

			if (this.getMethodCalls() != null) {

				returnString.append("<tr><th>Calls:</th>");
				returnString.append("<td>");
				for (Iterator li = getMethodCalls().iterator(); li.hasNext();)
					returnString.append(li.next() + ",");
				returnString.append("</td></tr>");
			}
		}
		return returnString.toString();
	}

	/**
	 * returns a boolean value which indicates whether this scope is the scope
	 * for a method or not
	 * 
	 * @return a boolean value which indicates whether this scope is the scope
	 *         for a method or not
	 */
	public boolean isScopeOfMethod() {

		Symbol sym = getCorrespondingSymbol();
		if (sym != null)
			return sym.isInstanceOf("Method");
		return false;
	}

	/**
	 * Counts the occurence of unresolved symbols in this scope.
	 * 
	 * @return An int with the Number of unresolved Symbols in this scope.
	 */
	public int countUnresolvedSymbols() {
		// Counts the root's unresolved child, not this scope; throws NullPointerException if the
		// root has none.
		return getUnresolvedScope().getSymbols().size();
	}

	/**
	 * Finds the unresolved scope of the root scope.
	 * 
	 * @return The unresolved scope of the current root scope.
	 */
	private Scope getUnresolvedScope() {
		return getRootScope().getSubScope(UNRESOLVED_SCOPE_NAME);
	}

	/**
	 * Forces the resolution of unresolved symbols in the unresolved scope
	 */
	public void processUnresolvedScope() {
		Scope unresolvedScope = this;

		// Only the project's unresolved scope is processed; any other scope returns at once.
		if (!unresolvedScope.equals(OPProjectManager.getUnresolvedScope()))
			// this scope is not the unresolved scope
			return;

		// copy symbol list from unresolved scope (to avoid modificaiton of
		// collection while iterating
		Vector symbolTableCopy = new Vector();
		// Works on a copy because symbols are removed from this scope inside the loop.
		symbolTableCopy.addAll(unresolvedScope.getSymbols());

		for (Iterator symbolTableIterator = symbolTableCopy.iterator(); symbolTableIterator
				.hasNext();) {
			Symbol currentUnresolvedSymbol = (Symbol) symbolTableIterator.next();
			if (currentUnresolvedSymbol.isInstanceOf("UnknownSymbol")) {
				// copy list from unknown symbol(reference of unknownSymbol will
				// be changed during following operations
				Vector referenceListCopy = new Vector();
				// References are removed as they resolve, so the loop runs over a copy.
				referenceListCopy.addAll(((UnknownSymbol) currentUnresolvedSymbol)
						.getReferences());

				for (Iterator referencesIterator = referenceListCopy.iterator(); referencesIterator
						.hasNext();) {
					Symbol currentReference = (Symbol) referencesIterator.next();
					if (currentReference.isInstanceOf("ClassType")) {
						// class types need different treatment
						ClassType currentClass = (ClassType) currentReference;

						for (ListIterator superTypeIterator = currentClass.getSuperClasses()
								.listIterator(); superTypeIterator.hasNext();) {
							ClassType currentSuperClass = (ClassType) superTypeIterator
									.next();
							// if Super class is unknown, than try to resolve
							if (currentSuperClass.isInstanceOf("UnknownClassType")
									&& currentSuperClass.getName().equalsIgnoreCase(
											currentUnresolvedSymbol.getName())) {
								if (currentClass.getScope() != null) {
									// is the referencing scope set
									Symbol resolvedSymbol = null;

									try {
										// The lookup starts from the referencing class's scope, so
										// names resolve as they would there.
										ScopingEngine se = new ScopingEngine(
												this.getRootScope(), currentClass.getScope());
										se.setInterface(currentReference.isInterfaceDeclaration());
										resolvedSymbol = se.resolve(currentSuperClass.getName());

									} catch (ScopingException e) {
										e.printStackTrace();
									}

									// resolved symbol found
									if (resolvedSymbol != null && resolvedSymbol.isInstanceOf("ClassType")
											&& !resolvedSymbol.isInstanceOf("UnknownSymbol")) {
										// substitute old symbol with resolved
										// symbol
										currentClass.replaceSuperClass(currentSuperClass,
												(ClassType) resolvedSymbol);
										// remove entry form unresolved symbols
										((UnknownSymbol) currentUnresolvedSymbol)
												.getReferences().remove(currentReference);
									}

								}
							}
						}
					} else if (currentReference.isInstanceOf("TypedSymbol")) {
						// it is essential to start the lookup from the
						// correct scope,
						Symbol resolvedSymbol = null;
						// which is set in the unknown reference
						if (currentReference.getScope() != null) {
							// this could be null
							try {
								ScopingEngine se = new ScopingEngine(this.getRootScope(),
										currentReference.getScope());
								se.setInterface(currentReference.isInterfaceDeclaration());
								// The unresolved symbol's type name is what the reference was
								// declared with.
								resolvedSymbol = se.resolve(((Typed) currentUnresolvedSymbol)
										.getType().getName());

							} catch (ScopingException e) {
								e.printStackTrace();
							}

							// Only a real, known Type is set; an unresolved result leaves the
							// reference pending for a later run.
							if ((currentReference.isInstanceOf("Typed"))
									&& (resolvedSymbol != null)
									&& resolvedSymbol.isInstanceOf("Type")
									&& !resolvedSymbol.isInstanceOf("UnknownSymbol")) {
								((Typed) currentReference)
										.setType((Type) resolvedSymbol);
								((UnknownSymbol) currentUnresolvedSymbol).getReferences()
										.remove(currentReference);
							}
						}

					}

				}
				// if references are empty, remove unresolved symbol
				if (((UnknownSymbol) currentUnresolvedSymbol).getReferences().isEmpty()) {

					if (!unresolvedScope.removeSymbol(currentUnresolvedSymbol)) {
						OPDebug.debugPrintln(2, "WARNING! Symbol '"
								+ currentUnresolvedSymbol
								+ "' could not be removed from Unresolved-Scope.");

					}

				}
			}
		}
	}

	/**
	 * Add a method call to this scope.
	 */
	public void addMethodCall(String methodCall) {
		// Created on first use, so getMethodCalls returns null while no call has been recorded.
		if (methodCalls == null)
			methodCalls = new Vector();
		methodCalls.add(methodCall);
	}

	/**
	 * Returns a List of all calls made to methods from within this scope.
	 */
	public List getMethodCalls() {
		return methodCalls;
	}

	public void show() {
		// debug
		ScopeTree scopeTree = new ScopeTree(this);
		scopeTree.setCloseAction(ScopeTree.DISPOSE_ON_CLOSE);
		scopeTree.display();
	}

	/**
	 * <p>
	 * Checks if the current Scope corresponds to the Scope of a compilation
	 * unit.
	 * </p>
	 * <p>
	 * A Scope coresponds to a compilation unit Scope, if: <br>
	 * <ul>
	 * <li>If it is not the root Scope</li>
	 * <li>Is not the unresolved Scope</li>
	 * <li>The parent is the root Scope</li>
	 * </ul>
	 * </p>
	 * 
	 * @return True if the Scope corresponds to the Scope of a compilation unit.
	 */
	public boolean isCompilationUnit() {
		// True only for direct children of the root, other than the project's unresolved scope.
		if (!isRootScope() && getParent() != null
				&& this != OPProjectManager.getUnresolvedScope()) {
			return getParent().isRootScope();
		}
		return false;
	}

	/**
	 * <p>
	 * Traverses the Scope hierarchy backwards looking for a CompilationUnit
	 * Scope. If it doesn't find any, returns null
	 * </p>
	 * 
	 * @return The Scope corresponding to the CompilationUnit Scope.
	 */
	public Scope getCompilationUnitScope() {
		// Walks up the parent links; the root and the scopes under the unresolved scope give null.
		if (isCompilationUnit()) {
			return this;
		} else {
			if (getParent() != null)
				return getParent().getCompilationUnitScope();
		}
		return null;
	}

	/**
	 * <p>
	 * If this scope is the Scope of a compilation unit, returns the
	 * corresponding compilation unit, looking for it on the parent. If no such
	 * unit can be found, null is returned.
	 * </p>
	 * 
	 * @return The corresponding unit if this is a compilation unit Scope or if
	 *         the current Scope has a compilation unit Scope as its parent. If
	 *         no such Scope is found, null is returned.
	 */
	public CompilationUnit getCompilationUnit() {
		// A unit scope looks for a CompilationUnit of its own name, ignoring case, among the
		// root's symbols. Deeper scopes ask their parent.
		if (!isRootScope() && getParent().isRootScope()) {
			for (Iterator parentSymbols = getParent().getSymbols().iterator(); parentSymbols
					.hasNext();) {
				Symbol sym = (Symbol) parentSymbols.next();
				if (sym.getName().equalsIgnoreCase(this.getName())
						&& sym.isInstanceOf("CompilationUnit")) {
					return (CompilationUnit) sym;
				}
			}
		} else if (!isRootScope() && !getParent().isRootScope()) {
			return getParent().getCompilationUnit();
		}
		return null;
	}

	/**
	 * <p>
	 * Maintenance operation to store a pointer back to the symbol this Scope
	 * corresponds to. This infrequently comes in handy, e.g.: For typedSymbols
	 * to determine their types.
	 * </p>
	 * 
	 * @param sourceSymbol
	 *            Symbol this scope corresponds to.
	 */
	public void setCorrespondingSymbol(Symbol sourceSymbol) {
		// Null is ignored and keeps the previous symbol.
		if (sourceSymbol == null)
			return;
		correspondingSymbol = sourceSymbol;
		// The back-link keeps both directions in step, e.g. CompilationUnit.getSubScope returns
		// this scope.
		if (sourceSymbol.isInstanceOf("SubScoped")) {
			// tell this symbol it has a scope
			((SubScoped) sourceSymbol).setSubScope(this);
		}
	}

	/**
	 * <p>
	 * Getter operation to retrieve a pointer back to the symbol this Scope
	 * corresponds to. This infrequently comes in handy, e.g.: For typedSymbols
	 * to determine their types.
	 * </p>
	 * 
	 * @return The symbol this Scope corresponds to. Null, if this Scope doesn't
	 *         correspond to any symbol.
	 */
	public Symbol getCorrespondingSymbol() {
		return correspondingSymbol;
	}

	/**
	 * searches the symbol tables of all subscopes recursively for the given
	 * symbol
	 * 
	 * @return the given symbol in a subscope
	 */
	public Symbol searchInSubscopes(Symbol sym) {
		// Depth-first: a child's own table is checked before its descendants, then the next
		// sibling.
		Scope current;
		for (Iterator li = getChildScopes().iterator(); li.hasNext();) {
			current = (Scope) li.next();
			if (current == null)
				continue;
			if (current.getSymbol(sym) != null)
				return current.getSymbol(sym);
			if (current.searchInSubscopes(sym) != null)
				return current.searchInSubscopes(sym);

		}
		return null;
	}

	/**
	 * Check if a symbol with this name exists in this scope.
	 * 
	 * @param symbol
	 *            The symbol to be checked.
	 */
	public boolean contains(Symbol symbol) {
		// Matches by name hash only, so any symbol of the same name counts.
		return symbolTable.containsKey(new Integer(symbol.getNameHash()));
	}

	/**
	 * Find symbol by its name.
	 * 
	 * @param name
	 *            Symbol name.
	 * @return The symbol that is retrieved or null, if no symbol with this name
	 *         exists in this scope.
	 */
	Symbol findSymbolByName(String name) {
		// Uses the hash from StringTabelle.findOrCreate, the same key the table uses.
		return (Symbol) symbolTable.get(new Integer(StringTabelle
				.findOrCreate(name)));
	}

	/**
	 * Removes a symbol from the scope.
	 * 
	 * @param symbolToRemove
	 *            The symbol to be removed.
	 * @return Returns true if the symbol has been removed or false if symbol
	 *         was not in the scope.
	 */
	public boolean removeSymbol(Symbol symbolToRemove) {
		// For a method name this removes the whole MethodComposite, with all its overloads.
		if (symbolTable.remove(new Integer(symbolToRemove.getNameHash())) != null) {
			return true;
		} else
			return false;
	}

	/**
	 * Retrieve the symbol for this scope/symbol table.
	 * 
	 * @param symbol
	 *            Symbol to retrieve from the scope.
	 */
	Symbol getSymbol(Symbol symbol) {
		// For a method this returns its MethodComposite, not the Method itself.
		if (symbolTable.containsKey(new Integer(symbol.getNameHash()))) {
			return (Symbol) symbolTable.get(new Integer(symbol.getNameHash()));
		} else
			return null;
	}

	/**
	 * Checks whether the symbol is stored in this scope and is an interface
	 * declaration.
	 * 
	 * @param symbol
	 *            Symbol to look for in the scope.
	 */
	public boolean interfaceContains(Symbol symbol) {

		if (contains(symbol)) {
			Symbol symbolInTable = getSymbol(symbol);
			if (symbolInTable.isInterfaceDeclaration()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <p>
	 * Counts all symbols contained in this Scope and its subscopes. Typed
	 * symbols whose type is not resolved are counted twice.
	 * </p>
	 * 
	 * @return The weighted number of symbols
	 */
	public int countAllSymbols() {
		// E.g. three symbols, one typed with an unresolved type, count as 4. Child scopes are
		// added recursively.
		int counter = 0;
		Iterator symbolTableIterator = this.getSymbols().iterator();
		while (symbolTableIterator.hasNext()) {
			Symbol currentSym = (Symbol) symbolTableIterator.next();
			if (currentSym.isInstanceOf("Typed")) {
				Type currentSymType = ((Typed) currentSym).getType();
				if (currentSymType != null && !currentSymType.isResolved()) {
					counter++;
				}

			}
			counter++;
		}
		for (Iterator childScopesIterator = childScopes.iterator(); childScopesIterator
				.hasNext();) {
			Scope scope = (Scope) childScopesIterator.next();
			counter += scope.countAllSymbols();
		}
		return counter;
	}

	public static boolean isDeclarationAnalysisFinished() {
		return isDeclarationAnalysisFinished;
	}

	public static void setDeclarationAnalysisFinished() {
		Scope.isDeclarationAnalysisFinished = true;
	}

	/**
	 * Starts a new analysis: the declaration analysis is not finished, and the scope cache keeps only the given scopes.
	 */
	public static void resetAnalysis(Collection keptScopes) {
		// Removing through the values view drops every cache entry whose scope is not in
		// keptScopes.
		scopeCache.values().retainAll(keptScopes);
		isDeclarationAnalysisFinished = false;
	}

}
