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

/**
 * Class to handle scopes (dynamical stack).
 */
public class ScopingEngine {
    /**
     * switch for debugging messages
     */
    static boolean DEBUG_SCOPE = false;
    static final boolean CACHE_SCOPES = DEBUG_SCOPE;

    /**
     * rootScope
     */
    private Scope rootScope = null;

    /**
     * current scope
     */
    private Scope currentScope = null;

    /**
     * Stack containing temporary scopes
     */
    public Stack scopeStack = new Stack();

    private boolean isInterface = false;

    /**
     * flags selecting where symbol resolution looks
     */
    public static final int QUALIFIED = 1;
    public static final int LOCAL = 2;
    public static final int PARENT = 4;
    public static final int INHERITED = 8;
    public static final int INTERFACEUSES = 16;
    public static final int IMPLEMENTATIONUSES = 32;
    public static final int UNRESOLVED = 64;
    public static final int ALL = 127;

    /**
     * Constructor to start with a new empty rootscope
     */
    public ScopingEngine() {
        newRootScope();
    }


    /**
     * Constructor to use another root-scope (e.g. CU1), now you are "in" that
     * scope
     */
    public ScopingEngine(Scope s) {
        scopeStack.push(s);
        if (CACHE_SCOPES) {
            this.rootScope = s;
            this.currentScope = s; // root scope is current scope too!
        }
    }

    /**
     * Constructor using anchor as root scope and changing into s (unless s is a root scope)
     */
    public ScopingEngine(Scope anchor, Scope s) throws ScopingException {
        scopeStack.push(anchor);
        if (CACHE_SCOPES) {
            this.rootScope = anchor;
            this.currentScope = anchor;
        }
        if (!s.isRootScope()) {
            changeScope(s);
        }
    }

    /**
     * returns the current scope
     */
    public Scope getCurrentScope() {
        if (CACHE_SCOPES && (this.currentScope != null)) {
            assert this.scopeStack.peek() == this.currentScope;
            return this.currentScope;
        }

        if (!scopeStack.isEmpty())
            return (Scope) scopeStack.peek();
        else
            return null;
    }

    /**
     * returns the bottom scope
     */
    public Scope getRootScope() {
        if (CACHE_SCOPES && (this.rootScope != null)) {
            return this.rootScope;
        }

        return (Scope) scopeStack.firstElement();
    }

    /**
     * creates a new root scope inside a scope stack, or returns the existing one if there is already one
     */
    private Scope newRootScope() {

        if (scopeStack == null || scopeStack.isEmpty()) //create new root scope
        {
            Scope res = new Scope(null, Scope.ROOT_SCOPE_NAME);
            scopeStack = new Stack();
            scopeStack.push(res);
            if (CACHE_SCOPES) {
                this.rootScope = res;
                this.currentScope = res; // root scope is current scope too!
            }

            if (DEBUG_SCOPE)
                OPDebug.debugPrintln(3, "# " + res.getName() + " (newRootScope) ---");

            return res;
        } else //root scope already present
        {
            return getRootScope();
        }
    }

    /**
     * creates a new scope if not there and changes to it.
     *
     * @param name the new scope's name
     */
    public Scope createNewScope(String name, int line) {
        Scope temp = createNewScope(name);
        temp.setSourceLine(line);

        return temp;
    }

    public Scope createNewScope(String name) {
        String fullname = Scope.calculateFullPath(getCurrentScope().getFullName(), name);   // create absolute name

        return createNewScopeAbs(fullname);
    }

    public Scope createNewScopeAbs(String fullname) {

        Scope newScope = getRootScope().getScope(fullname); // now we have a fully specified scopename

        if (newScope == null) {
            //scope doesn't exist yet, go up in tree and build (if necessary)
            StringTokenizer st = new StringTokenizer(fullname, ".");
            String tempPath = "";
            Scope tempScope = getRootScope();
            Scope previousScope = null;

            String currentToken = st.nextToken();    // skip 'main'-scope
            tempPath = currentToken;

            while (st.hasMoreTokens()) {
                currentToken = st.nextToken();
                if (tempPath.length() == 0)
                    tempPath = currentToken;
                else
                    tempPath = tempPath + "." + currentToken;
                previousScope = tempScope;
                tempScope = getRootScope().getScope(tempPath);
                if (tempScope == null) {
                    tempScope = new Scope(previousScope, currentToken);
                    if (st.hasMoreTokens())
                        OPDebug.debugPrintln(1, "createNewScope: intermidiate scope created " + tempPath);
                }

            }

            newScope = tempScope;
        } else {
            scopeDebugPrint("# Scope exists");
        }

        scopeDebugPrint("# new Scope is: " + getCurrentScope().getFullName());

        assert (newScope != null);

        try {
            changeScope(newScope);
        } catch (ScopingException e) {
            e.printStackTrace();
        }

        return getCurrentScope();
    }

    /**
     * changes into the scope given, throws ScopingException, if we can't change into scope
     */
    public Scope changeScope(Scope s) throws ScopingException {
        if (s != null && s != getCurrentScope()) {
            if ((new Throwable().getStackTrace()[1]).getMethodName()
                    .equalsIgnoreCase("changeScope"))
                scopeDebugPrint("# change Scope FROM: " + getCurrentScope().getFullName() + " [invoked by method: "
                        + (new Throwable().getStackTrace()[2]).getMethodName() + "]");
            else
                scopeDebugPrint("# change Scope FROM: " + getCurrentScope().getFullName() + " [invoked by method: "
                        + (new Throwable().getStackTrace()[1]).getMethodName() + "]");

            scopeStack.push(s);

            if (CACHE_SCOPES) {
                this.currentScope = s;
            }
            scopeDebugPrint("#                TO: " + getCurrentScope().getFullName());

            return s;
        }

        if (s == null)
            throw new ScopingException("# can't change to scope 'null'");
        else
            throw new ScopingException("# unnecessary scope-change");
    }

    /**
     * overloaded method, tries to change to a scope given by its full name "name", or if this fails,
     * to a subscope of currentscope that matches the string.
     */
    public Scope changeScope(String name) throws ScopingException {
        Scope s = null;

        Scope cs = getCurrentScope();
        assert (name != null);

        if (name == null || name.length() == 0)
            throw new ScopingException("# failed to change scope (empty name)");
        else {
            Scope newScope = getRootScope().getScope(name);

            if (newScope == null) //could be a subscope name
            {
                newScope = getCurrentScope().getSubScope(name);
            }
            if (newScope != null) {
                s = changeScope(newScope);

                return s;
            } else
                throw new ScopeNotFoundException("Can't find scope '" + name + "'");
        }
    }

    /**
     * changes back from actual to previous scope
     */
    public Scope prevScope() throws ScopingException {
        String oldScopeName = "";

        if (DEBUG_SCOPE) {

            oldScopeName = getCurrentScope().getFullName();
//          informs about CU-level changing
            if (getCurrentScope().getParent() == getCurrentScope().getCompilationUnitScope())
                scopeDebugPrint("# returning      TO: scope of compilation-unit [invoked by method: "
                        + (new Throwable().getStackTrace()[1]).getMethodName() + "]");
            else
                scopeDebugPrint("#              FROM: " + oldScopeName + " [invoked by method: "
                        + (new Throwable().getStackTrace()[1]).getMethodName() + "]");
        }

        assert (getCurrentScope() != null) : "%%% SCOPING ERROR: Current Scope = null";
        if (DEBUG_SCOPE && (getCurrentScope().getParent() == null)) {
            getRootScope().show();
        }
        assert (getCurrentScope().isRootScope() || (getCurrentScope().getParent() != null)) : "%%% SCOPING ERROR: Parent Scope = null";
        assert (!scopeStack.empty()) : "%%% SCOPING ERROR: Scopestack is empty";

        if (scopeStack == null || scopeStack.empty())
            throw new ScopingException("Already in root-scope");
        else {
            scopeStack.pop();
            if (CACHE_SCOPES) {
                this.currentScope = (Scope) scopeStack.peek();
            }

            if (DEBUG_SCOPE) {
                scopeDebugPrint("# returning      TO: " + getCurrentScope().getFullName());
                scopeDebugPrint("");
            }

            return getCurrentScope();
        }
    }

    /**
     * resolves the given method
     */
    public Method resolveMethod(Method m) {
        if (m == null) {
            return null;
        }

        // resolve symbol
        Symbol s = resolve(m.getName());

        if (s != null) {
            if (s.isInstanceOf("Method")) {
                return (Method) s;
            } else if (s.isInstanceOf("MethodComposite")) {
                return m.getMethodForThisCall(this);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public Attribute resolveAttribute(String name) {
        if (name == null)
            return null;
        Symbol s = resolve(name);
        if ((s != null) && (s.isInstanceOf("Attribute")))
            return (Attribute) s;
        else
            return null;
    }

    public Type resolveType(String name) {
        if (name == null)
            return null;
        Symbol s = resolve(name);
        if ((s != null) && (s.isInstanceOf("Type")))
            return (Type) s;
        else
            return null;
    }

    public Attribute getAttributeDeclaration(String ident) {
        String qualIdent = ident;
        String path = null;
        String name = null;
        final String DOT = ".";

        if (ident == null || ident.length() == 0)
            return null;

        // Beschreibung 1.Fall:
        /**
         * - ident ist nicht qualifiziert --> ident ist attribut   --> path = currentScope
         */
        if (qualIdent.indexOf(DOT) == -1) {
            name = qualIdent;
            path = getCurrentScope().getFullName();
            if (path.length() > 0)
                qualIdent = path + DOT + qualIdent;    // make fully qualified name
            else
                path = "";    // make path == String, not null
        } else {
            /**
             * - ident ist qualifiziert
             *      -> path = [alles bis letzten '.'] , name = [alles nach letztem Punkt]
             */
            name = ident.substring(ident.lastIndexOf(DOT) + 1, ident.length());
            path = ident.substring(0, ident.lastIndexOf(DOT));
        }

        Scope decl = getRootScope(); // get declarations scope
        if (decl == null)
            OPDebug.debugPrintln(6, "can't get declarations-scope");

        Scope pathScope = null;

        String tempPath = path;
        // merge writePath with fullPath of current scope
        if (path.length() > 0) {
            if (!path.startsWith(getCurrentScope().getFullName()))
                tempPath = getCurrentScope().getFullName() + "." + path;
            pathScope = decl.getScope(tempPath);
        } else
            pathScope = decl;

        if (pathScope == null)
            OPDebug.debugPrintln(6, "AttributeDecl: can't get scope for path '" + tempPath + "'");

        Symbol s = null;
        if (pathScope != null) {
            try {
                s = new ScopingEngine(getRootScope(), pathScope).resolve(name);
            } catch (ScopingException e) {
                e.printStackTrace();
            }
        }
        if ((s != null) && (s.isInstanceOf("Attribute")))
            return (Attribute) s;
        else
            return null;
    }

    public Method getMethodDeclaration(String ident) {
        String qualIdent = ident;
        String path = null;
        String name = null;
        final String DOT = ".";

        if (ident == null || ident.length() == 0)
            return null;

        // Beschreibung 1.Fall:
        /**
         * - ident ist nicht qualifiziert --> ident ist attribut   --> path = currentScope
         */
        if (qualIdent.indexOf(DOT) == -1) {
            name = qualIdent;
            path = getCurrentScope().getFullName();
            if (path.length() > 0)
                qualIdent = path + DOT + qualIdent;    // make fully qualified name
            else
                path = "";    // make path == String, not null
        } else {
            /**
             * - ident ist qualifiziert
             *      -> path = [alles bis letzten '.'] , name = [alles nach letztem Punkt]
             */
            name = ident.substring(ident.lastIndexOf(DOT) + 1, ident.length());
            path = ident.substring(0, ident.lastIndexOf(DOT));
        }

        Scope decl = getRootScope(); // get declarations scope
        if (decl == null)
            OPDebug.debugPrintln(6, "can't get declarations-scope");

        Scope pathScope = null;

        // merge writePath with fullPath of current scope
        String tempPath = path;
        if (path.length() > 0) {
            if (!path.startsWith(getCurrentScope().getFullName()))
                tempPath = getCurrentScope().getFullName() + "." + path;
            pathScope = decl.getScope(tempPath);
        } else
            pathScope = decl;

        if (pathScope == null)
            OPDebug.debugPrintln(6, "MethodDecl: can't get scope for path '" + tempPath + "'");

        Symbol s = null;
        if (pathScope != null) {

            try {
                s = new ScopingEngine(getRootScope(), pathScope).resolve(name);
            } catch (ScopingException e) {
                e.printStackTrace();
            }

            // ==========================================================================
            // trying to find overloaded Method
            if (s == null) {
                List methods = pathScope.getOverloadedMethods(new SimpleSymbol(name));
                if (!methods.isEmpty())
                    s = (Method) methods.get(0);
            }
            if (s == null)
                s = getCurrentScope().searchInSubscopes(new SimpleSymbol(name));
            if (s == null) {
                try {
                    s = new ScopingEngine(getRootScope(), pathScope).resolve(name);
                } catch (ScopingException e) {
                    e.printStackTrace();
                }
            }
            // ==========================================================================

            if ((s != null) && (s.isInstanceOf("Method")))
                return (Method) s;
            else
                return null;
        } else
            return null;
    }

    /**
     * returns first compatible overloaded method for given method.
     */
    public Method getCompatibleMethod(Method m) {
        List overloadedMethods = getCurrentScope().getOverloadedMethods(m);

        if (!overloadedMethods.isEmpty()) {
            ListIterator candidates = overloadedMethods.listIterator();
            Method current;
            while (candidates.hasNext()) {
                current = (Method) candidates.next();
                if (current.isCompatible(m)) {
                    return current;
                }
            }
        }

        return null;
    }

    public Type getTypeDeclaration(String ident) {
        String qualIdent = ident;
        String path = null;
        String name = null;
        final String DOT = ".";

        if (ident == null || ident.length() == 0)
            return null;

        // Beschreibung 1.Fall:

        if (qualIdent.indexOf(DOT) == -1) {
            name = qualIdent;
            path = getCurrentScope().getFullName();
            if (path.length() > 0)
                qualIdent = path + DOT + qualIdent;    // make fully qualified name
            else
                path = "";    // make path == String, not null
        } else {
            /**
             * - ident ist qualifiziert
             *      -> path = [alles bis letzten '.'] , name = [alles nach letztem Punkt]
             */
            name = ident.substring(ident.lastIndexOf(DOT) + 1, ident.length());
            path = ident.substring(0, ident.lastIndexOf(DOT));
        }

        Scope decl = getRootScope(); // get declarations scope
        if (decl == null)
            OPDebug.debugPrintln(6, "can't get declarations-scope");

        Scope pathScope = null;
        // merge writePath with fullPath of current scope
        String tempPath = path;
        if (path.length() > 0) {
            if (!path.startsWith(getCurrentScope().getFullName()))
                tempPath = getCurrentScope().getFullName() + "." + path;
            pathScope = decl.getScope(tempPath);
        } else
            pathScope = decl;

        if (pathScope == null)
            OPDebug.debugPrintln(6, "TypeDecl:can't get scope for path '" + tempPath + "'");

        Symbol s = null;
        if (pathScope != null) {
            try {
                s = new ScopingEngine(getRootScope(), pathScope).resolve(name);
            } catch (ScopingException e) {
                e.printStackTrace();
            }
        }


        if ((s != null) && (s.isInstanceOf("Type")))
            return (Type) s;
        else
            return null;
    }

    public void scopeDebugPrint(String msg) {
        if (DEBUG_SCOPE)
        {
            StringBuffer indent = new StringBuffer();

            for (int i = 0; i < scopeStack.size(); i++) {
                indent.append(" + ");
            }

            OPDebug.debugPrint(3, "" + indent.toString() + msg);
            OPDebug.debugPrintln(3, "");
        }
    }

    public static void setScopeDebugging(boolean b) {
        DEBUG_SCOPE = b;
    }

    /**
     * internal symbol resolution
     */

    private Symbol internalResolveSymbol(String name, int which) {
        // working variables
        Scope scope = null;
        Symbol res = null;
        ArrayList methods = new ArrayList();
        ArrayList signatures = new ArrayList();

        if ((which & QUALIFIED) != 0 && name.indexOf(".") != -1) {
            scope = findScopeByName(name.substring(0, name.lastIndexOf(".")));
            if (scope != null)
                return scope.findSymbolByName(name.substring(name.lastIndexOf(".") + 1));
            else {
                OPDebug.debugPrintln(1, "internalResolveSymbol: findScopeByName() returned null for qualified symbol " + name);
                return null;
            }
        }

        scope = getCurrentScope();

        if (scope != null) {
            // first look it up in the current scope
            if ((which & LOCAL) != 0) {
                res = scope.findSymbolByName(name);
            }
            if (res != null) {
                if (!res.isInstanceOf("MethodComposite")) {
                    return res;
                } else // got a methodcomposite
                {
                    // add all found methods to array
                    Iterator it = ((MethodComposite) res).getOverloadedMethods().iterator();
                    while (it.hasNext()) {
                        Method met = (Method) it.next();
                        methods.add(met);
                        signatures.add(met.getNameWithParameters());
                    }
                }
            }

            // not found or methodcomposite ... look in superclass/interfaceuses list if a class scope
            Symbol currentSymbol = scope.getCorrespondingSymbol();

            if (currentSymbol != null) {
                if (currentSymbol.isInstanceOf("ClassType") && (which & INHERITED) != 0) {
                    ArrayList tmpList = new ArrayList(((ClassType) currentSymbol).getSuperClasses());
                    for (int i = 0; i < tmpList.size(); i++) {
                        ClassType tmpCls = (ClassType) tmpList.get(i);
                        tmpList.addAll(tmpCls.getSuperClasses());
                        Scope tmpScope = tmpCls.getCorrespondingScope();
                        if (tmpScope != null) {
                            Symbol tmpRes = tmpScope.findSymbolByName(name);
                            if (tmpRes != null) // symbol in superclass
                            {
                                if (tmpRes.isInstanceOf("MethodComposite")) // superclass symbol is methodcomposite
                                {
                                    // add all found methods to array if visible
                                    Iterator it = ((MethodComposite) tmpRes).getOverloadedMethods().iterator();
                                    while (it.hasNext()) {
                                        Method tmpMet = (Method) it.next();
                                        if (tmpMet.isVisibleFrom((ClassType) currentSymbol) && !signatures.contains(tmpMet.getNameWithParameters())) {
                                            methods.add(tmpMet);
                                            signatures.add(tmpMet.getNameWithParameters());
                                        }
                                    }
                                } else if (res == null) // no symbol from local scope
                                {
                                    if (!tmpRes.isInstanceOf("ModifiedSymbol")) {
                                        return tmpRes;
                                    }

                                    if (((ModifiedSymbol) tmpRes).isVisibleFrom((ClassType) currentSymbol)) {
                                        return tmpRes;
                                    }
                                } else
                                {
                                    OPDebug.debugPrintln(1, "internalResolveSymbol: superclass " + tmpCls.getFullName() + " contains a conflicting symbol type for " + name);
                                }
                            }
                        } else {
                            OPDebug.debugPrintln(1, "internalResolveSymbol: getCorrespondingScope() on class " + tmpCls.getFullName() + " returned null");
                        }
                    }
                } else if (currentSymbol.isInstanceOf("CompilationUnit")) // look in implementation / interfaceuses
                {
                    if ((which & INTERFACEUSES) != 0) {
                        Iterator it = ((CompilationUnit) currentSymbol).getInterfaceUsesList().iterator();
                        while (it.hasNext()) {
                            Scope tmpScope = (Scope) it.next();
                            Symbol tmpRes = tmpScope.findSymbolByName(name);
                            if (tmpRes != null) {
                                if (!tmpRes.isInstanceOf("MethodComposite")) {
                                    if (res == null) {
                                        if (tmpRes.isInterfaceDeclaration())
                                            return tmpRes;
                                    } else {
                                        OPDebug.debugPrintln(1, "internalResolveSymbol: unit " + tmpScope.getFullName() + " contains a conflicting symbol type for " + name);
                                    }
                                } else // got a methodcomposite
                                {
                                    // add all found methods to array
                                    Iterator it2 = ((MethodComposite) tmpRes).getOverloadedMethods().iterator();
                                    while (it2.hasNext()) {
                                        Method tmpMet = (Method) it2.next();
                                        if (tmpMet.isInterfaceDeclaration() && !signatures.contains(tmpMet.getNameWithParameters())) {
                                            methods.add(tmpMet);
                                            signatures.add(tmpMet.getNameWithParameters());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (!isInterface() && ((which & IMPLEMENTATIONUSES) != 0)) {
                        Iterator it = ((CompilationUnit) currentSymbol).getImplementationUsesList().iterator();
                        while (it.hasNext()) {
                            Scope tmpScope = (Scope) it.next();
                            Symbol tmpRes = tmpScope.findSymbolByName(name);
                            if (tmpRes != null) {
                                if (!tmpRes.isInstanceOf("MethodComposite")) {
                                    if (res == null) {
                                        if (tmpRes.isInterfaceDeclaration())
                                            return tmpRes;
                                    } else {
                                        OPDebug.debugPrintln(1, "internalResolveSymbol: unit " + tmpScope.getFullName() + " contains a conflicting symbol type for " + name);
                                    }
                                } else // got a methodcomposite
                                {
                                    // add all found methods to array
                                    Iterator it2 = ((MethodComposite) tmpRes).getOverloadedMethods().iterator();
                                    while (it2.hasNext()) {
                                        Method tmpMet = (Method) it2.next();
                                        if (tmpMet.isInterfaceDeclaration() && !signatures.contains(tmpMet.getNameWithParameters())) {
                                            methods.add(tmpMet);
                                            signatures.add(tmpMet.getNameWithParameters());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (!scope.isRootScope() && !scope.isUnresolvedScope()) {
                OPDebug.debugPrintln(1, "internalResolveSymbol: Scope.getCorrespondingSymbol() returned null for scope " + scope.getFullName());
            }

            if (methods.size() > 0) {
                MethodComposite tmpComp = new MethodComposite(name);
                tmpComp.addOverloadedMethods(methods);
                return tmpComp;
            }

            // go up the scope tree
            if ((which & PARENT) != 0) {
                scope = scope.getParent();
                if (scope != null) {
                    try {
                        ScopingEngine se = new ScopingEngine(getRootScope(), scope);
                        return se.internalResolveSymbol(name, which);
                    } catch (ScopingException e) {
                        /* ignore */
                    }
                }
            }

            // check if unresolved symbol
            if ((which & UNRESOLVED) != 0) {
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


    /**
     * symbol resolution considering inheritance etc.
     */
    public Symbol resolveInheritedSymbol(String name) {
        Symbol res = internalResolveSymbol(name, QUALIFIED | INHERITED | PARENT | UNRESOLVED);
        if (res != null && res.isInstanceOf("MethodComposite")) {
            if (((MethodComposite) res).getOverloadedMethods().size() == 1) {
                Iterator it = ((MethodComposite) res).getOverloadedMethods().iterator();
                if (it.hasNext()) {
                    return (Symbol) it.next();
                }
            }
        }

        return res;
    }

    /**
     * all kinds of symbol resolution
     */
    public Symbol resolve(String name) {
        Symbol res = internalResolveSymbol(name, QUALIFIED | INHERITED | LOCAL | PARENT | INTERFACEUSES | IMPLEMENTATIONUSES | UNRESOLVED);
        if (res != null && res.isInstanceOf("MethodComposite")) {
            if (((MethodComposite) res).getOverloadedMethods().size() > 1) {
                return res;
            } else {
                Iterator it = ((MethodComposite) res).getOverloadedMethods().iterator();
                if (it.hasNext()) {
                    return (Symbol) it.next();
                }
            }
        } else {
            return res;
        }

        return null;
    }


    /**
     * resolves the given symbol by name, falling back to method resolution for methods
     */
    public Symbol resolve(Symbol s) {
        // no symbol given, rather silly
        if (s == null) {
            return null;
        }

        Symbol res = resolve(s.getName());
        if (res == null && s.isInstanceOf("Method")) {
            res = resolveMethod((Method) s);
        }
        return res;
    }

    public boolean isInterface() {
        return isInterface;
    }

    public void setInterface(boolean b) {
        isInterface = b;
    }

    public Scope findScopeByName(String scopePath) {
        Scope baseScope = getCurrentScope();

        /**
         * Structure of get-scope-algorithm
         * ================================
         *
         * step 1: transform scopePath to scopePath-Vector
         *
         * if <scopePath> starts with the root scope name, the rest of the path is
         * resolved starting from the root scope.
         *
         * otherwise <scopePath> is taken relative to <baseScope> (the current scope);
         * if that fails, it is merged with the path of <baseScope> and looked up again.
         *
         * returns the selected scope, or null, if the scope can't be found.
         */


        Vector scopePathVector = ScopePath.parsePath(scopePath);

        if (scopePathVector.size() == 0)
            return null;    // hmm, no valid string

        if ((((String) scopePathVector.firstElement()).equalsIgnoreCase(Scope.ROOT_SCOPE_NAME))) {
            if (scopePathVector.size() < 2)
                return null;
            String relativePath = (String) scopePathVector.elementAt(1);    // skip ROOT
            for (int i = 2; i < scopePathVector.size(); i++)                    // merge the rest
            {
                relativePath = relativePath + "." + (String) scopePathVector.elementAt(i);
            }
            // find scope beginning from root
            return findSubScopeByName(getRootScope(), relativePath);
        }


        if (scopePathVector.size() > 1) // qualified path
        {
            Vector baseScopePathVector = ScopePath.parsePath(baseScope.getFullName());

            // try to find by deeping in branch
            int i = 0;
            Scope currentLoopScope = baseScope;

            do {
                currentLoopScope = findSubScopeByName(currentLoopScope, (String) scopePathVector.elementAt(i));
                i++;
            } while (i < scopePathVector.size() && currentLoopScope != null);

            if (currentLoopScope != null)
                return currentLoopScope;

            // too deep ... else, try to find by the merge-mechanism
            int shiftPos = baseScopePathVector.lastIndexOf(scopePathVector.elementAt(0));
            boolean matches = true;

            if (shiftPos < baseScopePathVector.size() - 1) {
                int j = 1;
                for (; i < baseScopePathVector.size() - shiftPos; i++)
                    if (!baseScopePathVector.elementAt(shiftPos + i).equals(scopePathVector.elementAt(i)))
                        matches = false;
            }


            if (!matches)
                return null;

            String mergedPath = baseScope.getFullName();

            for (int j = baseScopePathVector.size() - shiftPos; j < scopePathVector.size(); j++)
                mergedPath += "." + (String) scopePathVector.elementAt(j);

            return findScopeByName(mergedPath);

        } else    // only key
        {
            // fast algo for using local parts
            return findSubScopeByName(getCurrentScope(), (String) scopePathVector.elementAt(0));
        }
    }

    /**
     * Searches for the best effort, JUST FOR THE SUBSCOPE given.
     * No tricks with "it was a little bit to long ...".
     */
    private Scope findSubScopeByName(Scope baseScope, String relativeScopePath) {
        Vector scopePathVector = ScopePath.parsePath(relativeScopePath);

        if (scopePathVector.size() == 0)
            return null;    // hmm, no valid string

        Scope currentLoopScope = baseScope;

        for (int i = 0; i < scopePathVector.size(); i++) {
            currentLoopScope = currentLoopScope.getSubScope((String) scopePathVector.elementAt(i));
            if (currentLoopScope == null)
                return null;
        }
        return currentLoopScope;
    }

}
