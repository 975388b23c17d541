/*
 * Builds a graph with one node per model class. addInheritance adds an edge from each direct
 * subclass to its superclass. addCalls lifts a CallGraph's edges to edges between the classes that
 * enclose the caller and callee members. Both are called after construction and can add to the
 * same graph.
 */
package de.fentaro.deadcode;

import de.fentaro.deadcode.graph.Edge;
import de.fentaro.deadcode.graph.Graph;
import de.elronia.sissy.metamod.Member;
import de.elronia.sissy.metamod.Root;

import java.util.Iterator;

public class ClassGraph extends Graph {

    private Root root;

    public ClassGraph(Root modelRoot) {
        this.root = modelRoot;
        initialize();
    }

    private void initialize() {
        Iterator it = root.getClasses().iterator();
        while(it.hasNext()) {
            de.elronia.sissy.metamod.Class cls = (de.elronia.sissy.metamod.Class) it.next();
            addNode(cls);
        }
    }

    public void addInheritance() {
        Iterator it = getNodes().iterator();
        while (it.hasNext()) {
            de.elronia.sissy.metamod.Class cls = (de.elronia.sissy.metamod.Class) it.next();
            Iterator subIt = cls.getDirectDescendants().iterator();
            while (subIt.hasNext()) {
                de.elronia.sissy.metamod.Class subclass = (de.elronia.sissy.metamod.Class) subIt.next();
                // Edges point upward: if B extends A, the edge is B→A.
                addEdge(subclass, cls);
            }
        }
    }

    public void addCalls(CallGraph callGraph) {
        Iterator it = callGraph.getEdges().iterator();
        while(it.hasNext()) {
            Edge edge = (Edge) it.next();
            de.elronia.sissy.metamod.Class srcClass = null;
            Object src = edge.getSourceNode();
            if (src instanceof Member) {
                Member m = (Member) src;
                srcClass = m.getSurroundingClass();
            }
            de.elronia.sissy.metamod.Class tgtClass = null;
            Object tgt = edge.getTargetNode();
            if (tgt instanceof Member) {
                Member m = (Member) tgt;
                tgtClass = m.getSurroundingClass();
            }
            // Calls whose source or target is not a Member, such as global functions or
            // pseudo-nodes, have no class and are skipped; calls inside one class (same reference)
            // add no self-edge.
            if (srcClass != null && tgtClass != null && srcClass != tgtClass) {
                addEdge(srcClass, tgtClass);
            }
        }
    }

}
