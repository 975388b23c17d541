/*
 * Labels a node with its toString result.
 */
package de.fentaro.deadcode.graph.io;

public class NodeFormatter {

	public NodeFormatter() {
		super();
	}

	public String getLabel(Object node) {
		return node.toString();
	}

}
