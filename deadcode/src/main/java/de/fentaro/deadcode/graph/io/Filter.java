package de.fentaro.deadcode.graph.io;

import de.fentaro.deadcode.graph.Edge;

/**
 * Passes every node and edge. Subclasses that override containsNode also drop every edge touching
 * a rejected node.
 */
public class Filter {

	public Filter() {
		super();
	}

	public boolean containsNode(Object node) {
		return true;
	}

	/**
	 * An edge is contained if both of its end nodes are contained.
	 */
	public boolean containsEdge(Edge edge) {
		if (containsNode(edge.getSourceNode()) && containsNode(edge.getTargetNode())) {
			return true;
		}
		else {
			return false;
		}
	}

}
