/*
 * Writes a symbol table as tab-separated fact lines: each line starts with an entity or relation
 * kind, followed by the qualified names of the things it links. writeHeader declares every kind
 * once, the mark* callbacks each write the facts for one declaration or reference, and
 * printAllScopeEntities walks a scope tree depth-first and sends each symbol to the matching
 * declaration callback. Names come from the three getFormattedString overloads, which join a
 * scope's full name with a symbol name. File names come from the compilation unit segment of a
 * qualifier. All writes go to the one PrintStream held in out, which setOutStream replaces.
 */
package de.elronia.delphi.output;

import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.ScopingEngine;
import de.elronia.delphi.symbols.ScopingException;
import de.elronia.delphi.symbols.SimpleSymbol;
import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.symbols.TypedSymbol;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.types.Type;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;

/**
 * This class is able to write output in the semi-relational format (SRF).
 */
public class SRFOutput extends IOPOutputImplementation implements IOPOutput {
    /**
     * Shared by every writer method; it is set by the constructor and replaced by setOutStream.
     */
    PrintStream out;

    /**
     * The field separator. Replace by space when debugging with a human.
     */
    public static String FIELD_SEP = "\t";

    /**
     * Used by getFormattedString(Scope) for a null scope, or for a root scope with no name; empty
     * until setRootScopeName is called.
     */
    private String rootScopeName = "";

    private String rootScopePath = Scope.ROOT_SCOPE_NAME + "." + rootScopeName;

    /**
     * Only the part after its last dot, "[unresolved]", is read; getFilenameForQualifier compares
     * lower-cased names against it.
     */
    private String unresolvedScopePath = rootScopePath + "[unresolved]";

    /**
     * Makes writeHeader idempotent for the lifetime of this instance.
     */
    private boolean headerWritten = false;

    /**
     * Initializes the SRF output.
     * 
     * <p>
     * This is an implementation of the interface {@link IOPOutput}
     * </p>
     * @param ostream
     *            the OutputStream to which the output will be printed
     */
    public SRFOutput(OutputStream ostream) {
	super();
	setOutStream(ostream);
    }

    /**
     * Hook for cleaning identifiers before they are written to the fact file;
     * currently returns the identifier unchanged.
     * 
     * @param ident
     *            the identifier to format
     * @return the formatted identifier
     */
    private String stringPreFormatter(String ident) {
	return ident;
    }

    /**
     * Writes one row naming the symbol when a Type or Attribute is unresolved. Null input,
     * resolved symbols and other kinds write nothing.
     */
    private void createSymbolIfUnresolved(Symbol sym) {
	if (sym == null)
	    return;
	if (sym.isInstanceOf("Type")) {
	    if (sym.isResolved() == false) {
		out.println("UnresolvedType" + FIELD_SEP
			+ getFormattedString(sym.getScope(), (Type) sym)

		);
	    }
	} else if (sym.isInstanceOf("Attribute")) {
	    // this deals with attributes
	    if (sym.isResolved() == false) {
		out.println("UnresolvedAtribute"
			+ FIELD_SEP
			+ getFormattedString(sym.getScope(), (Attribute) sym)

		);
	    }

	}
    }

    /**
     * Declares the column names of each entity and relation kind that the mark methods write. The
     * flag makes any call after the first a no-op, so callers may invoke it freely.
     */
    public void writeHeader() {
	if (headerWritten)
	    return;
	else
	    headerWritten = true;

	// Defining entity and relation types
	out.println("ENTITY-TYPE" + FIELD_SEP + "Class" + FIELD_SEP + "name"
		+ FIELD_SEP + "isAbstract" + FIELD_SEP + "isInterface"
		+ FIELD_SEP + "isFinal");
	out.println("ENTITY-TYPE" + FIELD_SEP + "Attribute" + FIELD_SEP
		+ "sourceName" + FIELD_SEP + "hasType" + FIELD_SEP
		+ "visibility");
	out.println("ENTITY-TYPE" + FIELD_SEP + "Method" + FIELD_SEP
		+ "sourceName" + FIELD_SEP + "unqualifiedName" + FIELD_SEP
		+ "totalLines" + FIELD_SEP + "commentLines" + FIELD_SEP
		+ "branches" + FIELD_SEP + "statements");
	out.println("ENTITY-TYPE" + FIELD_SEP + "CompilationUnit" + FIELD_SEP
		+ "name");
	out.println("ENTITY-TYPE" + FIELD_SEP + "File" + FIELD_SEP + "filename");
	out.println("ENTITY-TYPE" + FIELD_SEP + "UnresolvedType" + FIELD_SEP
		+ "name");
	out.println("RELATION-TYPE" + FIELD_SEP + "hasAttribute" + FIELD_SEP
		+ "sourceName" + FIELD_SEP + "targetName" + FIELD_SEP
		+ "visibility");
	out.println("RELATION-TYPE" + FIELD_SEP + "containsAttribute"
		+ FIELD_SEP + "sourceName" + FIELD_SEP + "targetName"
		+ FIELD_SEP + "visibility");
	out.println("RELATION-TYPE" + FIELD_SEP + "hasMethod" + FIELD_SEP
		+ "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "inheritsFrom" + FIELD_SEP
		+ "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "returns" + FIELD_SEP
		+ "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "calls" + FIELD_SEP
		+ "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "hasOverload" + FIELD_SEP
		+ "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "accesses" + FIELD_SEP
		+ "method" + FIELD_SEP + "class");
	out.println("RELATION-TYPE" + FIELD_SEP + "castsTo" + FIELD_SEP
		+ "class" + FIELD_SEP + "class");
	out.println("RELATION-TYPE" + FIELD_SEP + "usesCompilationUnit"
		+ FIELD_SEP + "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "containsGlobalClass"
		+ FIELD_SEP + "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "containsGlobalMethod"
		+ FIELD_SEP + "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "containsGlobalVariable"
		+ FIELD_SEP + "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "containsLocalVariable"
		+ FIELD_SEP + "sourceName" + FIELD_SEP + "targetName");
	out.println("RELATION-TYPE" + FIELD_SEP + "fileContainsClass"
		+ FIELD_SEP + "fileName" + FIELD_SEP + "className");
	out.println("RELATION-TYPE" + FIELD_SEP
		+ "fileContainsCompilationUnit" + FIELD_SEP + "fileName"
		+ FIELD_SEP + "unit");
	out.println("RELATION-TYPE" + FIELD_SEP + "hasParameter" + FIELD_SEP
		+ "methodName" + FIELD_SEP + "parameterType");

    }

    /**
     * Attribute references produce no fact line.
     */
    public void markAttributeReference(Scope location, Attribute v) {
    }

    /**
     * Writes an accesses row from the referring scope to the type's qualified name, unless the
     * type is the nil type. An unresolved type also gets its UnresolvedType row.
     */
    public void markTypeReference(Scope location, Type t) {

	String typeName = getFormattedString(t.getScope(), t);
	StackTraceElement[] stack = new RuntimeException().getStackTrace();
	boolean calledByReferencesParser = false;
	for (int i = 0; i < stack.length; i++) {
	    if (stack[i].toString().startsWith(
		    "de.elronia.delphi.parser.OPReferencesParser")) {
		calledByReferencesParser = true;
		break;
	    }
	}
	if (t.isNilType() == false) {
	    out.println("accesses" + FIELD_SEP + getFormattedString(location)
		    + FIELD_SEP + typeName);
	    createSymbolIfUnresolved(t);
	}
    }

    /**
     * One castsTo row per call, from the scope holding the cast to the target type.
     */
    public void markTypeCast(Scope location, Type t) {
	out.println("castsTo" + FIELD_SEP + getFormattedString(location)
		+ FIELD_SEP + getFormattedString(t.getScope(), t));
    }

    /**
     * One calls row per reference. For an overloaded target, the name carries its "/parameters"
     * suffix, so each overload is a distinct target.
     */
    public void markMethodReference(Scope source, Method f) {
	out.println("calls" + FIELD_SEP + getFormattedString(source)
		+ FIELD_SEP + getFormattedString(f.getScope(), f));
    }

    /**
     * marks the declaration of an attribute (an instance for a class) or a
     * global type
     */
    public void markAttributeDeclaration(Scope location, Attribute v) {
	// A null type skips the Attribute row and the type-based relations, but the scope-based
	// containsAttribute row below can still be written.
	Type t = v.getType();
	if (t != null) {
	    if (v.isResolved()) {
		// Columns are the qualified attribute name, a "-" placeholder, the qualified type name and
		// the visibility text.
		out.println("Attribute" + FIELD_SEP
			+ getFormattedString(v.getScope(), v) + FIELD_SEP + "-"
			+ FIELD_SEP + getFormattedString(t.getScope(), t)
			+ FIELD_SEP + v.getVisibilityString());
	    } else {
		out.println("UnresolvedAttribute" + FIELD_SEP
			+ getFormattedString(v.getScope(), v) + FIELD_SEP + "-"
			+ FIELD_SEP + getFormattedString(t.getScope(), t)
			+ FIELD_SEP + v.getVisibilityString());
	    }
	    if (!t.isResolved())
		createSymbolIfUnresolved(t);
	}
	// The relation written depends on where the attribute lives: a root or unit scope gives a
	// global variable, a method scope gives a local variable, and any other scope gives a class
	// attribute.
	if (v.getScope() != null) {
	    if (v.getScope().isRootScope() || v.getScope().isCompilationUnit()) {
		if (t != null && t.getScope() != null) {
		    // The target is the variable's type name, not the variable's own name.
		    out.println("containsGlobalVariable" + FIELD_SEP
			    + getFormattedString(v.getScope()) + FIELD_SEP
			    + getFormattedString(t.getScope(), t));
		}
	    } else {
		// Method parameters are declared in the method's scope too, so they are filtered out to
		// avoid being listed as locals.
		if (v.getScope().isScopeOfMethod() && v.getType() != null) {
		    // local attribute
		    // ascertain this attribute is not a parameter of the method
		    // in supply
		    if (attributeIsParameter(v) == false) {
			out.println("containsLocalVariable" + FIELD_SEP
				+ getFormattedString(location) + FIELD_SEP
				+ getFormattedString(v.getType().getScope(), v
					.getType()));
		    }
		} else {
		    // Written even when the type is null; the source is the location passed in, not the
		    // attribute's scope.
		    out.println("containsAttribute" + FIELD_SEP
			    + getFormattedString(location) + FIELD_SEP
			    + getFormattedString(v.getScope(), v));
		    // The inner null check on t always finds t set here, because the outer condition
		    // already requires it.
		    if (t != null && attributeIsParameter(v) == false)
			out.println("hasAttribute" + FIELD_SEP
				+ getFormattedString(location) + FIELD_SEP
				+ getFormattedString(((t == null) ? null : t
					.getScope()), t));
		}
	    }
	    // Needs the attribute's scope to be non-null, unlike the earlier createSymbolIfUnresolved
	    // call.
	    if (t != null && t.isResolved() == false)
		out.println("UnresolvedType" + FIELD_SEP
			+ getFormattedString(((t == null) ? null : t.getScope()),
				t));
	}
    }

    /**
     * Writes a Class or UnresolvedType row, inheritsFrom rows, an optional fileContainsClass row
     * and, for top-level types, a containsGlobalClass row.
     */
    public void markTypeDeclaration(Scope location, Type t) {

	if (t.isResolved()) {
	    out.print("Class" + FIELD_SEP);
	    out.println(getFormattedString(t.getScope(), t));
	} else {
	    out.print("UnresolvedType" + FIELD_SEP);

	    out.println(getFormattedString(t.getScope(), t));
	}

	// Super classes that are null, unscoped or unresolved are skipped, so inheritsFrom only links
	// known types. The source name is built from location, not from t's own scope.
	if (t.isInstanceOf("ClassType")) {
	    Iterator superTypeIterator = ((ClassType) t).getSuperClasses()
		    .iterator();
	    while (superTypeIterator.hasNext()) {
		Type currentSuperType = (Type) superTypeIterator.next();
		if (currentSuperType != null
			&& currentSuperType.getScope() != null
			&& currentSuperType.isResolved()) {
		    out.println("inheritsFrom" + FIELD_SEP
			    + getFormattedString(location, t) + FIELD_SEP
			    + getFormattedString(currentSuperType.getScope(),
				    currentSuperType));
		}
	    }
	}

	// Filename
	if (t != null && t.getScope() != null
		&& t.getScope().getCompilationUnitScope() != null) {
	    // getFilenameForScope returns "" rather than null when no name can be derived, which is
	    // why length is tested.
	    String filename = getFilenameForScope(t.getScope()
		    .getCompilationUnitScope());
	    if (filename.length() > 0)
		out.println("fileContainsClass" + FIELD_SEP + filename
			+ FIELD_SEP + getFormattedString(t.getScope(), t));
	}

	if (t.getScope() != null
		&& (t.getScope().isCompilationUnit() || t.getScope()
			.isRootScope())) {

	    out.println("containsGlobalClass" + FIELD_SEP + getFormattedString(t.getScope())
		    + FIELD_SEP + getFormattedString(t.getScope(), t));
	}
    }

    /**
     * The first row is built with print and finished by the metrics println below, so the two
     * steps must stay in this order to form one line.
     */
    public void markMethodDeclaration(Scope location, Method f) {
	if (f.isResolved()) {
	    out.print("Method" + FIELD_SEP + getFormattedString(f.getScope(), f)
		    + FIELD_SEP + "-" + FIELD_SEP + getFormattedString(f)
		    + FIELD_SEP + f.getVisibilityString());
	} else {
	    out.print("UnresolvedMethod" + FIELD_SEP
		    + getFormattedString(f.getScope(), f) + FIELD_SEP + "-"
		    + FIELD_SEP + getFormattedString(f) + FIELD_SEP
		    + f.getVisibilityString());
	}
	// Without code-block metrics, all four columns are written as 0.
	if (f.getCodeblockInfo() != null)
	    out.println(FIELD_SEP + f.getCodeblockInfo().getTotalLines()
		    + FIELD_SEP + f.getCodeblockInfo().getCommentLines()
		    + FIELD_SEP + f.getCodeblockInfo().getBranches()
		    + FIELD_SEP + f.getCodeblockInfo().getStatements());
	else
	    out.println(FIELD_SEP + "0" + FIELD_SEP + "0" + FIELD_SEP + "0"
		    + FIELD_SEP + "0");

	// Also writes a base Method row whose name is cut at the first '/', with zero metrics, and a
	// hasOverload row linking it to this overload. Example: "Root.U.TFoo.Add/Integer" gives
	// "Root.U.TFoo.Add". Each overload writes the base row again.
	if (f.isOverloaded()) {
	    String fullNameWithoutParameters = getFormattedString(
		    f.getScope(), f);
	    fullNameWithoutParameters = fullNameWithoutParameters.substring(0,
		    fullNameWithoutParameters.indexOf('/'));
	    out.print("Method" + FIELD_SEP + fullNameWithoutParameters);
	    String shortNameWithoutParams = getFormattedString(f);
	    shortNameWithoutParams = shortNameWithoutParams.substring(0,
		    shortNameWithoutParams.indexOf('/'));
	    out.print(FIELD_SEP + "-" + FIELD_SEP + shortNameWithoutParams);
	    out.println(FIELD_SEP + "0" + FIELD_SEP + "0" + FIELD_SEP + "0"
		    + FIELD_SEP + "0");
	    out.println("hasOverload" + FIELD_SEP + fullNameWithoutParameters
		    + FIELD_SEP + getFormattedString(f.getScope(), f));
	}

	// A method directly in a unit or the root scope is global; any other scope, including a null
	// one, gets hasMethod.
	if (f.getScope() != null
		&& (f.getScope().isCompilationUnit() || f.getScope()
			.isRootScope())) {
	    out.println("containsGlobalMethod" + FIELD_SEP
		    + getFormattedString(f.getScope()) + FIELD_SEP
		    + getFormattedString(f.getScope(), f));
	} else {
	    out.println("hasMethod" + FIELD_SEP
		    + getFormattedString(f.getScope()) + FIELD_SEP
		    + getFormattedString(f.getScope(), f));
	}

	// No returns row for a missing or nil return type, or when the category is 1.
	if (f.getType() != null && f.getType().isNilType() == false
		&& f.getCategory() != 1) {
	    out.println("returns" + FIELD_SEP + getFormattedString(f.getScope(), f)
		    + FIELD_SEP + getFormattedString(f.getType().getScope(), f.getType()));
	}

	// Only resolved methods list parameters. One hasParameter row is written per typed parameter
	// with a known type, naming the type and not the parameter.
	if (f.isResolved() && f.getParameters() != null) {
	    Iterator params = f.getParameters().iterator();
	    while (params.hasNext()) {
		Symbol currentParam = (Symbol) params.next();
		if (currentParam.isInstanceOf("TypedSymbol")) {
		    Type currentParamType = ((TypedSymbol) currentParam)
			    .getType();
		    if (currentParamType != null)
			out
				.println("hasParameter"
					+ FIELD_SEP
					+ getFormattedString(f.getScope(), f)
					+ FIELD_SEP
					+ getFormattedString(currentParamType
						.getScope(), currentParamType));
		}
	    }
	}
    }

    /**
     * Writes nothing and leaves the stream open; the owner of the underlying stream remains
     * responsible for it.
     */
    public void close() {
    }

    /**
     * Returns "" for a null symbol. A symbol in the root scope ignores the scope argument and
     * becomes ROOT_SCOPE_NAME plus "." plus its bare name, with no overload suffix. Otherwise the
     * scope name, a dot if that name is non-empty, and the symbol's formatted name are joined.
     */
    private String getFormattedString(Scope scope, SimpleSymbol sym) {
	String formatted = "";
	if (sym != null) {
	    if (sym.getScope() == null || sym.getScope().isRootScope() == false) {
		formatted = getFormattedString(scope);
		if (formatted.length() > 0)
		    formatted += ".";
		formatted += getFormattedString(sym);
	    } else {
		formatted = Scope.ROOT_SCOPE_NAME + "." + sym.getName();
	    }
	}
	return stringPreFormatter(formatted);
    }

    private String getFormattedString(Scope scope) {
	String formatted = "";
	// A null scope, or an unnamed root, maps to rootScopeName; every other scope uses its full
	// name.
	if (scope == null || (scope.isRootScope() && scope.getName() == null))
	    formatted = rootScopeName;
	else
	    formatted = scope.getFullName();
	return stringPreFormatter(formatted);
    }

    private String getFormattedString(SimpleSymbol sym) {
	StringBuffer formatted = new StringBuffer(stringPreFormatter(sym.getName()));
	// Overloaded methods get "/" plus their parameter list so that overloads stay distinguishable.
	if (sym.isMethod() && ((Method) sym).isOverloaded())
	    formatted.append("/" + ((Method) sym).parameterListToString());
	return formatted.toString();
    }

    /**
     * Each call wraps the given stream in a new PrintStream; later writes go only to the newest
     * one.
     */
    public void setOutStream(OutputStream stream) {
	this.out = new PrintStream(stream);
    }

    /**
     * Also overwrites rootScopePath; unresolvedScopePath keeps the value computed at construction.
     */
    public void setRootScopeName(String rootScopeName) {
	this.rootScopeName = rootScopeName;
	this.rootScopePath = rootScopeName + ".";

    }

    /**
     * The File and fileContainsCompilationUnit rows are written only when getFilenameForQualifier
     * yields a name.
     */
    public void markNewCompilationUnit(String name) {
	out.println("CompilationUnit" + FIELD_SEP + name);
	if(getFilenameForQualifier(name) != null) {
	out.println("File" + FIELD_SEP
		+ getFilenameForQualifier(name));

	out.println(
		"fileContainsCompilationUnit" + FIELD_SEP
			+ getFilenameForQualifier(name) +
			FIELD_SEP + name);
	}
    }

    public void markUsesCompilationUnit(Scope location, String name) {
	out.println("usesCompilationUnit" + FIELD_SEP
		+ getFormattedString(location) + FIELD_SEP + name);
    }

    /**
     * Ignores null and any symbol that is not a SimpleSymbol. A symbol matching several kinds is
     * written once per matching kind.
     */
    private void markSymbol(Symbol sym) {
	if (sym== null)
	    return;
        if(sym.isInstanceOf("SimpleSymbol")){
        if (sym.isInstanceOf("Attribute")) {
	    markAttributeDeclaration(sym.getScope(), (Attribute) sym);
	}
	if (sym.isInstanceOf("Method")) {

	    markMethodDeclaration(sym.getScope(), (Method) sym);
	}
	if (sym.isInstanceOf("Type")) {
	    
	    markTypeDeclaration(sym.getScope(), (Type) sym);

	}}
    }

    /**
     * Depth-first: this scope's unit row first, then its own symbols, then each child scope
     * recursively, so a unit's facts follow its CompilationUnit row.
     */
    public void printAllScopeEntities(Scope scope) {
	if (scope.isRootScope() == false) {
	// For a scope directly under the root, a unit row is written when its symbol is a
	// CompilationUnit, or when it is an unresolved scope holding symbols. Deeper scopes write no
	// unit row.
	if (scope.getParent().isRootScope())
	    if (scope.getCorrespondingSymbol() != null
		    && scope.getCorrespondingSymbol().isInstanceOf(
			    "CompilationUnit")) {
		markNewCompilationUnit(scope.getFullName());
	    } else if ((scope.isUnresolvedScope()
		    && scope.getSymbols().size() > 0)) {
		markNewCompilationUnit( scope.getFullName());
	    }
	}
	    else {
		// Only the root scope reaches this branch.
		printCommentLine("dumping declarations");
		markNewCompilationUnit(scope.getFullName());}
	    	
	
		 
	Iterator symbolIterator = scope.getSymbols().iterator();
	while (symbolIterator.hasNext()) {
	    markSymbol((Symbol) symbolIterator.next());
	}

	Iterator scopeIterator = scope.getChildScopes().iterator();
	while (scopeIterator.hasNext()) {
	    printAllScopeEntities((Scope) scopeIterator.next());
	}
    }

    /**
     * Lines starting with "% " carry free text instead of facts.
     */
    public void printCommentLine(String comment) {
	out.println("% " + comment);
    }

    private String getFilenameForScope(Scope scope) {
	if (scope != null
		&& getFilenameForQualifier(scope.getFullName()) != null)
	    return getFilenameForQualifier(scope.getFullName());
	else
	    return "";
    }

    /**
     * Takes the segment after the first dot as the unit name and asks OPProjectManager for its
     * file. Failing that, it appends ".pas" to the unit name, or to the whole qualifier if it has
     * no dot. Example: "Root.Unit1.TFoo" gives "Unit1", and with no registered file "Unit1.pas"
     * then "Unit1_PAS".
     */
    private String getFilenameForQualifier(String scopeQualifier) {
	String unitName = null;
	String name = scopeQualifier;
	String filename = null;
	// Null, the bare root name and the unresolved container under the root (compared
	// case-insensitively) have no file.
	if (scopeQualifier == null
		|| scopeQualifier.equalsIgnoreCase(Scope.ROOT_SCOPE_NAME)
		|| scopeQualifier
			.equalsIgnoreCase(Scope.ROOT_SCOPE_NAME
				+ ".[Unresolved]")) {
	    return null;
	}

	if (name.indexOf(".") != -1) {
	    unitName = name.substring(name.indexOf(".") + 1);
	    if (unitName.indexOf(".") != -1)
		unitName = unitName.substring(0, unitName.indexOf("."));
	}

	if (unitName != null
		&& OPProjectManager.getFilenameForCompilationUnit(unitName) != null) {
	    filename = OPProjectManager
		    .getFilenameForCompilationUnit(unitName);
	}
	if (filename == null) {
	    // Names ending in "[unresolved]" get no fallback and stay null.
	    if (unitName != null
		    && !unitName.toLowerCase().endsWith(
			    unresolvedScopePath.substring(unresolvedScopePath
				    .lastIndexOf(".") + 1)))
		filename = unitName + ".pas";
	    else if (name != null
		    && !name.toLowerCase().endsWith(
			    unresolvedScopePath.substring(unresolvedScopePath
				    .lastIndexOf(".") + 1)))
		filename = name + ".pas";
	}
	// A trailing lower-case ".pas" is rewritten to "_PAS"; other extensions and ".PAS" are left
	// unchanged.
	if (filename != null)
	    filename = filename.replaceFirst("\\.pas$", "_PAS");
	return (filename);
    }

    /**
     * Resolves the method scope's full name from its parent scope to find the owning Method, then
     * checks whether that method's parameter list contains this attribute. Any other scope, or a
     * name that does not resolve to a method, yields false.
     */
    private boolean attributeIsParameter(Attribute attr) {
	boolean isParameter = false;
	// ascertain this attribute is not a parameter of the method
	// in supply
	if (attr.getScope() != null
		&& attr.getScope().isScopeOfMethod()
		&& attr.getScope().getParent() != null) {
	    Symbol sym = attr.getScope().getCorrespondingSymbol();
	    ScopingEngine engine = null;
	    try {
		engine = new ScopingEngine(attr.getScope().getRootScope(), attr
			.getScope().getParent());
	    } catch (ScopingException e) {
		// A failure to build the engine is rethrown unchecked, so it aborts the whole output call.
		throw new RuntimeException(e);
			}
	    sym = engine.resolve(attr.getScope().getFullName());

	    if (sym != null && sym.isInstanceOf("Method")) {
		return ((Method) sym).getParameters().contains(attr);
	    }

	}
	return isParameter;

    }
}
