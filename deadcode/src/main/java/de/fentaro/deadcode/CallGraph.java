package de.fentaro.deadcode;

import de.fentaro.deadcode.graph.Edge;
import de.fentaro.deadcode.graph.Graph;
import de.elronia.sissy.metamod.Constructor;
import de.elronia.sissy.metamod.Destructor;
import de.elronia.sissy.metamod.Function;
import de.elronia.sissy.metamod.FunctionAccess;
import de.elronia.sissy.metamod.GlobalFunction;
import de.elronia.sissy.metamod.Member;
import de.elronia.sissy.metamod.Method;
import de.elronia.sissy.metamod.ModelElementList;
import de.elronia.sissy.metamod.NamedModelElement;
import de.elronia.sissy.metamod.Position;
import de.elronia.sissy.metamod.Property;
import de.elronia.sissy.metamod.Root;
import de.elronia.sissy.metamod.Variable;
import de.elronia.sissy.metamod.VariableAccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallGraph extends Graph {

    // Pseudo-nodes for treatment of initializers etc.
    private GlobalFunction initNode;
    private GlobalFunction finalizeNode;
    private GlobalFunction introspectNode;
    private GlobalFunction classMethNode;
    private GlobalFunction interfaceNode;

    private String entrySpec;

    /**
     * Null until computeReachableFunctions has run, and getDeadFunctions needs it.
     */
    private Set reachableFunctions;

    public CallGraph(Root modelRoot) {
        List functions = new ArrayList();
        Iterator funcIt = modelRoot.getGlobalFunctions().iterator();
        while (funcIt.hasNext()) {
            Function func = (Function) funcIt.next();
            functions.add(func);
        }
        Iterator classIt = modelRoot.getClasses().iterator();
        while (classIt.hasNext()) {
            de.elronia.sissy.metamod.Class cls = (de.elronia.sissy.metamod.Class) classIt.next();
            ModelElementList members = new ModelElementList();
            members.addAll(cls.getMethods());
            members.addAll(cls.getConstructors());
            members.addAll(cls.getDestructors());
            Iterator memberIt = members.iterator();
            while (memberIt.hasNext()) {
                Member meth = (Member) memberIt.next();
                functions.add(meth);
            }
        }

        funcIt = functions.iterator();
        while (funcIt.hasNext()) {
            Function func = (Function) funcIt.next();
            addNode(func);
            Iterator accIt = func.getFunctionAccesses().iterator();
            while (accIt.hasNext()) {
                FunctionAccess acc = (FunctionAccess) accIt.next();
                Function tgt = acc.getAccessedFunction();
                // Accesses whose target was not resolved add no edge.
                if (tgt != null) {
                    addEdge(func, tgt);
                }
            }

            // implicit calls through property variable accesses
            accIt = func.getVariableAccesses().iterator();
            while (accIt.hasNext()) {
                VariableAccess acc = (VariableAccess) accIt.next();
                Variable tgt = acc.getAccessedVariable();
                // A property access counts as a call to both its getter and its setter, whether it
                // reads or writes.
                if (tgt != null && tgt instanceof Property) {
                    Property prop = (Property) tgt;
                    Method getter = prop.getGetter();
                    if (getter != null) addEdge(func, getter);
                    Method setter = prop.getSetter();
                    if (setter != null) addEdge(func, setter);
                }
            }
        }

        // Setup pseudo-nodes
        initNode = new GlobalFunction("[init]");
        finalizeNode = new GlobalFunction("[finalize]");
        introspectNode = new GlobalFunction("[introspect]");
        classMethNode = new GlobalFunction("[classmeth]");
        interfaceNode = new GlobalFunction("[interface]");
    }

    /**
     * Adds calls across the inheritance hierarchy: if a class method is called,
     * an arc is added to all overriding implementations in descendant classes.
     */
    public void addPolymorphicCalls() {
        // Each overrider gets a copy of the callers its overridden member has at this moment.
        // Edges added to that member later are not copied, so this should run after the other add*
        // methods.
        Iterator it = getNodes().iterator();
        while(it.hasNext()) {
            Function f = (Function) it.next();
            if (f instanceof Member) {
                Member m = (Member) f;
                propagateCallsToDescendants(m);
            }
        }
    }


    /**
     * Determine all class members that override a given member as direct or indirect descendants.
     */
    public ModelElementList getAllDescendants(Member m) {
        // Global functions have no class, so null is returned here with a message.
        if (m.getSurroundingClass() == null) {
            System.err.println("getAllDescendants(): Surrounding class == null for : " + m.getSimpleName());
            return null;
        }

        de.elronia.sissy.metamod.Class scope = m.getSurroundingClass();
        ModelElementList subclasses = scope.getAllDescendants();
        if (subclasses == null) return null;

        ModelElementList result = new ModelElementList();
        Iterator clsIt = subclasses.iterator();
        while (clsIt.hasNext()) {
            de.elronia.sissy.metamod.Class cls = (de.elronia.sissy.metamod.Class) clsIt.next();
            ModelElementList members = new ModelElementList();
            members.addAll(cls.getMethods());
            members.addAll(cls.getConstructors());
            members.addAll(cls.getDestructors());
            Iterator memberIt = members.iterator();
            while (memberIt.hasNext()) {
                Member cand = (Member) memberIt.next();
                // Follows the whole chain of overridden members, so an override of an override
                // still counts as a descendant of m.
                if (cand.isOverride()) {
                    Member parent = cand.getOverridenMember();
                    while (parent != null) {
                        if (parent.equals(m)) {
                            result.add(cand);
                            break;
                        }
                        parent = parent.getOverridenMember();
                    }
                }
            }
        }

        // Null rather than an empty list; callers must check for null.
        if (result.isEmpty()) return null;
        return result;
    }

    /**
     * Adds edges from the pseudo-node "[introspect]" to all class/instance methods that are not explicitly
     * mentioned as called methods during a method call but that can be called indirectly with the method
     * call mechanism of the language. Such methods are typically invoked in automatically generated code
     * through introspection/reflection.
     */
    public void addCallsToIntrospectables() {
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (node instanceof Member) {
                Member m = (Member) node;
                if (m.isIntrospectable()) addEdge(introspectNode, m);
            }
        }
    }

    /**
     * Add "classmeth" calls to static methods.
     */
    public void addCallsToClassMeths() {
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (node instanceof Member) {
                Member m = (Member) node;
                if (m.isStatic()) addEdge(classMethNode, m);
            }
        }
    }

    /**
     * Add "init" calls to static initializers of LibraryUnits and
     * constructors that are static initializers of Classes.
     */
    public void addCallsToInitializers() {
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (node instanceof GlobalFunction) {
                GlobalFunction f = (GlobalFunction) node;
                if (f.isUnitInitializer()) addEdge(initNode, f);
            }
            if (node instanceof Constructor) {
                Constructor c = (Constructor) node;
                // Constructors are linked only when isInitializer is set, not all constructors.
                if (c.isInitializer()) addEdge(initNode, c);
            }
        }
    }

    /**
     * Add "finalize" calls to static finalizers of LibraryUnits.
     */
    public void addCallsToFinalizers() {
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (node instanceof GlobalFunction) {
                GlobalFunction f = (GlobalFunction) node;
                if (f.isUnitFinalizer()) addEdge(finalizeNode, f);
            }
        }
    }

    /**
     * Add "finalize" calls to destructors.
     */
    public void addCallsToDestructors() {
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (node instanceof Destructor) {
                Destructor d = (Destructor) node;
                addEdge(finalizeNode, d);
            }
        }
    }

    /**
     * Add calls to interface methods.
     */
    public void addCallsToInterfaceMethods() {
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (node instanceof Member) {
                Member m = (Member) node;
                de.elronia.sissy.metamod.Class cls = m.getSurroundingClass();
                if (cls != null && cls.isInterface()) {
                    addEdge(interfaceNode, m);
                }
            }
        }
    }

    /**
     * Add "interface" calls to all functions that are declared in files whose
     * name matches a regexp corresponding to the given String.
     *
     * @param apifiles_regexp regular expression matched against the source file path
     */
    public void addCallsToAPIFileMethods(String apifiles_regexp) {
        Pattern pat = Pattern.compile(apifiles_regexp);

        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (node instanceof Function) {
                Function f = (Function) node;
                Position pos = f.getPosition();
                if (pos != null) {
                    String filename = f.getPosition().getSourceFile().getPathName();
                    Matcher matcher = pat.matcher(filename);
                    // find accepts a match anywhere in the path. For example, "api/" selects every
                    // file whose path contains it.
                    if (matcher.find()) {
                        addEdge(interfaceNode, f);
                    }
                }
            }
        }
    }

    /**
     * Adds edges to all overriding implementations in descendant classes.
     *
     * @param m the class method for which calls to subclass methods are to be propagated.
     */
    public void propagateCallsToDescendants(Member m) {
        ModelElementList descendants = getAllDescendants(m);
        if (descendants == null) return;

        Iterator descIt = descendants.iterator();
        while (descIt.hasNext()) {
            Object desc = descIt.next();
            if (desc instanceof Function) {
                copyIncomingEdges(m, desc);
            }
        }
    }

    /**
     * Copies all incoming edges from node n1 to node n2, i.e. adds edges from each
     * node that has an edge to n1 to node n2.
     *
     * @param n1 the source of edges to copy
     * @param n2 the target of edges to copy
     */
    public void copyIncomingEdges(Object n1, Object n2) {
        // Nothing is copied unless both nodes are already in the graph.
        if (!hasNode(n1) || !hasNode(n2)) return;

        Iterator edgeIt = getIncomingEdges(n1).iterator();
        while (edgeIt.hasNext()) {
            Edge edge = (Edge) edgeIt.next();
            // Keeps each edge's value on the copy.
            addEdge(edge.getSourceNode(), n2, edge.getValue());
        }
    }


    public void setEntrySpec(String entrySpec) {
        this.entrySpec = entrySpec;
    }

    public void computeReachableFunctions() {
        // Requires setEntrySpec first. Since find matches anywhere in the simple name, "main" also
        // marks "domain" as an entry.
        Pattern pat = Pattern.compile(entrySpec);

        reachableFunctions = new HashSet();

        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Function f = (Function) it.next();
            Matcher matcher = pat.matcher(f.getSimpleName());
            if (matcher.find()) {
                Iterator nodeIt = dfsGraphIterator(f);
                while (nodeIt.hasNext()) {
                    Function r = (Function) nodeIt.next();
                    reachableFunctions.add(r);
                }
            }
        }
    }

    public Set getReachableFunctions() {return reachableFunctions;}

    public Set getDeadFunctions() {
        Set result = new HashSet();
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            NamedModelElement elem = (NamedModelElement) it.next();
            // Dead means not reachable from any entry, including functions called only by other
            // dead functions.
            if (!reachableFunctions.contains(elem)) result.add(elem);
        }
        return result;
    }

    public Set getUncalledFunctions() {
        Pattern pat = Pattern.compile(entrySpec);
        Set result = new HashSet();
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            Function f = (Function) it.next();
            Matcher matcher = pat.matcher(f.getSimpleName());
            // Unlike getDeadFunctions, this keeps only functions with no caller at all. If only A
            // calls B and nothing calls A, A is uncalled while both are dead.
            if (!matcher.find() && (getIncomingEdges(f) == null || getIncomingEdges(f).isEmpty())) {
                result.add(f);
            }
        }
        return result;
    }

}
