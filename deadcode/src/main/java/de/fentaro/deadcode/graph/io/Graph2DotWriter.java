/*
 * Writes the graph's edges as an undirected DOT graph: a "graph G {" line, one labelled line per
 * edge that passes the filter and the weight threshold, then a closing brace. Nodes appear only
 * through their edges, quoted with the formatter's labels.
 */
package de.fentaro.deadcode.graph.io;

import de.fentaro.deadcode.graph.Edge;
import de.fentaro.deadcode.graph.Graph;

import java.io.PrintStream;
import java.util.Iterator;

public class Graph2DotWriter extends GraphWriter {
	
	private float edgeThreshold = 0f;


	public Graph2DotWriter(Graph gr) {
		super(gr);
	}

	public Graph2DotWriter(Graph gr, float edgeThreshold) {
		super(gr);
		this.edgeThreshold = edgeThreshold; 
	}

	public void write(PrintStream ps) {
		writeHeader(ps);
		writeEdges(ps);
		writeFooter(ps);
	}

	protected void writeHeader(PrintStream ps) {
		ps.println("graph G {");
	}

	protected void writeFooter(PrintStream ps) {
		ps.println("}");
	}

	protected void writeEdges(PrintStream ps) {
		Edge edge;

		for (Iterator it = graph.getEdges().iterator(); it.hasNext();) {
			edge = (Edge) it.next();
			// The comparison is strict, so with the default threshold of 0 an edge whose value is
			// 0 is left out.
			if (filter.containsEdge(edge) && (edge.getValue() > edgeThreshold)) {
				ps.print("\"" + formatter.getLabel(edge.getSourceNode()) + "\"");
				ps.print(" -- ");
				ps.print("\"" + formatter.getLabel(edge.getTargetNode()) + "\"");
				ps.print(" [label=\"" + edge.getValue() + "\" ]");
				ps.println();
			}
		}
	}

}
