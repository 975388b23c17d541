/*
 * Writes the graph as tab-separated lines: two header lines declaring the entity keyword "node"
 * and the relation keyword "edge", then one "node<TAB>label" line per filtered node and one
 * "edge<TAB>source<TAB>target" line per filtered edge. Nodes and edges are identified only by
 * their formatter labels.
 */
package de.fentaro.deadcode.graph.io;

import de.fentaro.deadcode.graph.Edge;
import de.fentaro.deadcode.graph.Graph;

import java.io.PrintStream;
import java.util.Iterator;

public class Graph2SRFWriter extends GraphWriter {

	private final String Entity_KW = "node";

	private final String Relation_KW = "edge";

	private final String Delimiter = "\t";

	public Graph2SRFWriter(Graph gr) {
		super(gr);
	}

	public void write(PrintStream ps) {
		writeHeader(ps);
		writeNodes(ps);
		writeEdges(ps);
	}

	private void writeHeader(PrintStream ps) {
		ps.print("ENTITY_TYPE");
		ps.print(Delimiter);
		ps.println(Entity_KW);
		ps.print("RELATION_TYPE");
		ps.print(Delimiter);
		ps.println(Relation_KW);
	}

	private void writeNodes(PrintStream ps) {
		Object node;
		for (Iterator it = graph.getNodes().iterator(); it.hasNext();) {
			node = it.next();
			if (filter.containsNode(node)) {
				ps.print(Entity_KW);
				ps.print(Delimiter);
				ps.print(formatter.getLabel(node));
				ps.println();
			}
		}
	}

	private void writeEdges(PrintStream ps) {
		Edge edge;
		for (Iterator it = graph.getEdges().iterator(); it.hasNext();) {
			edge = (Edge) it.next();
			if (filter.containsEdge(edge)) {
				ps.print(Relation_KW);
				ps.print(Delimiter);
				// Endpoints are given by label rather than by number, so two nodes with the same
				// label cannot be told apart here.
				ps.print(formatter.getLabel(edge.getSourceNode()));
				ps.print(Delimiter);
				ps.print(formatter.getLabel(edge.getTargetNode()));
				ps.println();
			}
		}
	}

}
