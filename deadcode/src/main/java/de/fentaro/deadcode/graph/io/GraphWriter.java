/*
 * Base for the graph writers: holds the graph, a node label formatter and a filter, with default
 * instances for each unless given, and leaves the output format to write.
 */
package de.fentaro.deadcode.graph.io;

import de.fentaro.deadcode.graph.Graph;

import java.io.PrintStream;

public abstract class GraphWriter {
	
	protected Graph graph;
	
	protected NodeFormatter formatter;
	
	protected Filter filter;	

	public GraphWriter(Graph gr) {
		graph = gr;
		formatter = new NodeFormatter();
		filter = new Filter();
	}
	
	public GraphWriter(Graph gr, NodeFormatter formatter) {
		graph = gr;
		this.formatter = formatter;
		filter = new Filter();
	}

	public void setFilter(Filter flt) {
		filter = flt;
	}
	
	public abstract void write(PrintStream ps);


}
