/*
 * Tests CallGraph, AbstractionFilter, the GML writer and the generic Graph on a model built in
 * memory rather than read from a database. The fields build that model in declaration order, each
 * helper hanging its new element on root or on a class. The constructor then links descendants,
 * overrides, calls and the property access. JUnit makes a new instance for each test, so elements
 * a test adds, such as extra constructors or the interface, never reach another test. Pseudo nodes
 * such as [init] are found by their simple names, since the graph creates them itself.
 */
package de.fentaro.deadcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elronia.sissy.metamod.Constructor;
import de.elronia.sissy.metamod.Destructor;
import de.elronia.sissy.metamod.Function;
import de.elronia.sissy.metamod.FunctionAccess;
import de.elronia.sissy.metamod.GlobalFunction;
import de.elronia.sissy.metamod.Member;
import de.elronia.sissy.metamod.Method;
import de.elronia.sissy.metamod.ModelElement;
import de.elronia.sissy.metamod.Position;
import de.elronia.sissy.metamod.Property;
import de.elronia.sissy.metamod.Root;
import de.elronia.sissy.metamod.SourceFile;
import de.elronia.sissy.metamod.StructuralAbstraction;
import de.elronia.sissy.metamod.VariableAccess;
import de.fentaro.deadcode.graph.Edge;
import de.fentaro.deadcode.graph.Graph;
import de.fentaro.deadcode.graph.ListMarker;
import de.fentaro.deadcode.graph.io.Graph2GMLWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The call graph over a small model: app.main -> app.helper -> lib.Base.Run, overridden in Derived and Grand. */
public class CallGraphTest {

    /**
     * Must come first: the initialisers below add every element to root while the object is being
     * built.
     */
    private final Root root = new Root();
    /**
     * lib has to exist before cls runs, since every class is put into lib.
     */
    private final de.elronia.sissy.metamod.Package app = pkg("app"), lib = pkg("lib");
    private final GlobalFunction main = global(app, "main"), helper = global(app, "helper"), unused = global(lib, "unused");
    private final de.elronia.sissy.metamod.Class base = cls("Base"), derived = cls("Derived"), grand = cls("Grand");
    private final Method run = member(base, new Method("Run")), getP = member(base, new Method("GetP")),
            run2 = member(derived, new Method("Run")), run3 = member(grand, new Method("Run"));

    CallGraphTest() {
        base.getDirectDescendants().add(derived);
        derived.getDirectDescendants().add(grand);
        // Grand.Run overrides Derived.Run, which overrides Base.Run, so a call to run reaches both
        // overriders only through two polymorphic steps.
        run2.setOverridenMember(run);
        run3.setOverridenMember(run2);
        main.getFunctionAccesses().add(new FunctionAccess(helper));
        helper.getFunctionAccesses().add(new FunctionAccess(run));
        Property p = new Property("P");
        p.setGetter(getP);
        main.getVariableAccesses().add(new VariableAccess(p));
    }

    @Test
    void reachesCalleesPropertyAccessorsAndOverridingMethods() {
        Destructor destroy = member(derived, new Destructor("Destroy"));
        CallGraph g = new CallGraph(root);
        // Without this step neither run2 nor run3 would be reachable, as the GML test shows.
        g.addPolymorphicCalls();
        g.setEntrySpec("^main$");
        g.computeReachableFunctions();
        assertEquals(Set.of(main, helper, getP, run, run2, run3), g.getReachableFunctions());
        // The destructor is dead because no finalizer pseudo node was added in this test; unused
        // has no caller at all.
        assertEquals(Set.of(unused, destroy), g.getDeadFunctions());
        assertEquals(Set.of(unused, destroy), g.getUncalledFunctions());
        // addMember put the destructor into the class's destructor list, so run2 stays the only
        // method.
        assertEquals(1, derived.getMethods().size()); // the model's own lists stay as they were
    }

    @Test
    void pseudoNodesCallWhatTheLanguageCallsImplicitly() {
        GlobalFunction init = global(app, "initialization"), fin = global(app, "finalization"), api = global(lib, "Exported");
        init.setUnitInitializer(true);
        fin.setUnitFinalizer(true);
        api.setPosition(new Position(new SourceFile("/src/api/Public.pas")));
        Constructor classCreate = member(base, new Constructor("ClassCreate"));
        classCreate.setStatic(true);
        member(base, new Constructor("Create"));
        Destructor destroy = member(base, new Destructor("Destroy"));
        run.setIntrospectable(true);
        de.elronia.sissy.metamod.Class intf = cls("IRunnable");
        intf.setInterface(true);
        Method intfRun = member(intf, new Method("Run"));

        CallGraph g = new CallGraph(root);
        g.addCallsToInitializers();
        g.addCallsToFinalizers();
        g.addCallsToDestructors();
        g.addCallsToIntrospectables();
        g.addCallsToClassMeths();
        g.addCallsToInterfaceMethods();
        g.addCallsToAPIFileMethods("api/");
        Map<String, Set<Object>> callees = new HashMap<>();
        for (Object o : g.getEdges()) {
            Edge e = (Edge) o;
            callees.computeIfAbsent(((Function) e.getSourceNode()).getSimpleName(), k -> new HashSet<>()).add(e.getTargetNode());
        }
        // Static constructors go to [init]; the plain Create constructor appears under none of the
        // checked pseudo nodes.
        assertEquals(Set.of(init, classCreate), callees.get("[init]"));
        // The only destructor of base joins the unit finalizer under [finalize].
        assertEquals(Set.of(fin, destroy), callees.get("[finalize]"));
        assertEquals(Set.of(run), callees.get("[introspect]"));
        assertEquals(Set.of(classCreate), callees.get("[classmeth]"));
        // Functions in files whose path matches api/ are attached to [interface] as well, next to
        // each interface method.
        assertEquals(Set.of(intfRun, api), callees.get("[interface]"));
        Set<Integer> ids = new HashSet<>();
        for (Object n : g.getNodes()) ids.add(((Function) n).getUniqueId());
        assertEquals(g.getNodes().size(), ids.size());
    }

    @Test
    void abstractionFilterKeepsElementsInMatchingPackagesAndAbstractions() {
        StructuralAbstraction frontend = new StructuralAbstraction("Frontend");
        frontend.getModelElements().add(app);
        root.getStructuralAbstractions().add(frontend);
        // The name matches package lib regardless of case, and all classes belong to lib, so run3
        // in Grand is kept.
        AbstractionFilter byPackage = new AbstractionFilter("LIB", root);
        assertTrue(byPackage.containsNode(unused));
        assertTrue(byPackage.containsNode(run3));
        assertFalse(byPackage.containsNode(main));
        assertFalse(byPackage.containsNode(new GlobalFunction("[init]")));
        // A comma-separated list whose quoted, lower-case part still selects the Frontend
        // abstraction, which holds package app.
        AbstractionFilter byAbstraction = new AbstractionFilter("x, 'front'", root);
        assertTrue(byAbstraction.containsNode(main));
        assertFalse(byAbstraction.containsNode(run));
    }

    @Test
    void gmlColoursReachableNodesAndWritesEachEdge() {
        CallGraph g = new CallGraph(root);
        // No polymorphic calls are added, so Derived.Run and Grand.Run stay unreached and grey.
        g.setEntrySpec("main");
        g.computeReachableFunctions();
        Graph2GMLWriter writer = new Graph2GMLWriter(g, new FunctionNodeFormatter());
        ListMarker marker = new ListMarker(g);
        marker.addNodes(g.getReachableFunctions());
        // Marked nodes get Color.GREEN, written as #00ff00; unmarked ones keep the fill #c0c0c0.
        writer.addMarker(marker, null, Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(new PrintStream(out));
        assertEquals(Set.of("app.main #00ff00", "app.helper #00ff00", "lib.Base.Run #00ff00", "lib.Base.GetP #00ff00",
                "lib.unused #c0c0c0", "lib.Derived.Run #c0c0c0", "lib.Grand.Run #c0c0c0",
                "app.main > app.helper", "app.helper > lib.Base.Run", "app.main > lib.Base.GetP"), gml(out.toString()));
    }

    @Test
    void depthFirstOnAnUndirectedGraphFollowsEdgesBothWays() {
        Graph g = new Graph(false);
        g.addEdge("a", "b");
        g.addEdge("b", "c");
        Set<Object> visited = new HashSet<>();
        // The edges were added as a to b and b to c, yet the walk starting at c still reaches a.
        g.dfsGraphIterator("c").forEachRemaining(visited::add);
        assertEquals(Set.of("a", "b", "c"), visited);
    }

    /** The GML's nodes as "label fill" and its edges as "label > label". */
    public static Set<String> gml(String text) {
        // Node ids map to labels so the edge pass, which sees only ids, can name both ends; that
        // pass must run after all nodes are read.
        Map<String, String> labels = new HashMap<>();
        Set<String> result = new HashSet<>();
        // Only nodes drawn as rectangles are matched, and each (.*) cannot cross a line end, so
        // label and fill must each sit on one line.
        Matcher m = Pattern.compile("id (\\d+)\\s+label \"(.*)\"\\s+graphics \\[\\s+type \"rectangle\"\\s+fill \"(.*)\"").matcher(text);
        while (m.find()) {
            labels.put(m.group(1), m.group(2));
            result.add(m.group(2) + " " + m.group(3));
        }
        m = Pattern.compile("source (\\d+)\\s+target (\\d+)").matcher(text);
        while (m.find()) result.add(labels.get(m.group(1)) + " > " + labels.get(m.group(2)));
        return result;
    }

    private de.elronia.sissy.metamod.Package pkg(String name) {
        de.elronia.sissy.metamod.Package p = new de.elronia.sissy.metamod.Package(name);
        p.setParent(root);
        root.getPackages().add(p);
        return p;
    }

    /**
     * Every global function is listed in root, whatever package it is put in.
     */
    private GlobalFunction global(ModelElement parent, String name) {
        GlobalFunction f = new GlobalFunction(name);
        f.setParent(parent);
        root.getGlobalFunctions().add(f);
        return f;
    }

    private de.elronia.sissy.metamod.Class cls(String name) {
        de.elronia.sissy.metamod.Class c = new de.elronia.sissy.metamod.Class(name);
        c.setParent(lib);
        root.getClasses().add(c);
        return c;
    }

    /**
     * Returns its argument with its own type, so field initialisers keep Method, Constructor or
     * Destructor; addMember decides which of the class's lists it joins.
     */
    private static <T extends Member> T member(de.elronia.sissy.metamod.Class c, T m) {
        c.addMember(m);
        return m;
    }
}
