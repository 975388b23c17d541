/*
 * Writes the graph in GML: a comment header, then a graph block with a directed flag, the filtered
 * nodes with shape and fill color, and the filtered edges. Nodes are referred to by numbers from a
 * NodeNumbering built fresh on each write call, and edges reuse those numbers for their source and
 * target. Markers added before write decide each node's shape and color, with light gray
 * rectangles as the default. The level field drives indentation and is changed as blocks are
 * opened and closed.
 */
package de.fentaro.deadcode.graph.io;

import de.fentaro.deadcode.graph.Edge;
import de.fentaro.deadcode.graph.Graph;
import de.fentaro.deadcode.graph.Marker;
import de.fentaro.deadcode.graph.NodeNumbering;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Graph2GMLWriter extends GraphWriter {

	private final String indent = "  ";

	private final String header = "# This file was written by ACT.";

	private final Color defaultColor = Color.LIGHT_GRAY;

	private final String defaultShape = "rectangle";

	private List markers;

	private Map markerColors;

	private Map markerShapes;

	/**
	 * Rebuilt at the start of each write; writeNodes and writeEdges read it, so they depend on
	 * write having run first.
	 */
	NodeNumbering numbering;

	/**
	 * Nesting depth used by getCurrentIndent; node, edge and graphics blocks raise it on opening
	 * and lower it before their closing bracket.
	 */
	private int level = 0;

	public Graph2GMLWriter(Graph gr) {
		super(gr);
		markers = new ArrayList();
		markerColors = new HashMap();
		markerShapes = new HashMap();
		level = 0;
	}

	public Graph2GMLWriter(Graph gr, NodeFormatter formatter) {
		super(gr, formatter);
		markers = new ArrayList();
		markerColors = new HashMap();
		markerShapes = new HashMap();
		level = 0;
	}

	/**
	 * Markers are checked in insertion order, so a later marker overrides earlier ones for a node
	 * both of them mark. Adding the same marker twice keeps one map entry per marker but lists it
	 * twice.
	 */
	public void addMarker(Marker marker, String shape, Color color) {
		markers.add(marker);
		markerShapes.put(marker, shape);
		markerColors.put(marker, color);
	}

	public void write(PrintStream ps) {
		numbering = new NodeNumbering(graph);
		writeGMLHeader(ps);
		writeGMLGraph(ps, "", graph.isDirected());
	}

	private void writeGMLHeader(PrintStream ps) {
		ps.println(header);
		ps.println();
	}

	private void writeGMLGraph(PrintStream ps, String label, boolean directed) {
		ps.println("graph [");
		ps.println();
		level++;
		if ((label != null) && (!label.equals(""))) {
			ps.println(getCurrentIndent() + "label \"" + label + "\"");
			ps.println();
		}
		if (directed) {
			ps.println(getCurrentIndent() + "directed 1");
		}
		else {
			ps.println(getCurrentIndent() + "directed 0");
		}
		ps.println();
		// If the numbering reports itself invalid, the graph block is written with its directed
		// flag but no nodes or edges.
		if (numbering.isValid()) {
			writeNodes(ps);
			writeEdges(ps);
		}
		ps.println("]");
	}

	private void writeNodes(PrintStream ps) {
		Object node;
		for (Iterator it = graph.getNodes().iterator(); it.hasNext();) {
			node = it.next();
			if (filter.containsNode(node)) {
				// Shape and color come from the markers, and the color is turned into a "#rrggbb"
				// string for the fill attribute.
				writeGMLNode(ps, numbering.getNumber(node), formatter.getLabel(node), getShape(node), getColorString(getColor(node)));
			}
		}
	}
	
	/**
	 * The last matching marker with a non-empty shape wins.
	 */
	private String getShape(Object node) {
		String result = defaultShape;
		Marker m;
		String shape;
		for (Iterator it = markers.iterator(); it.hasNext();) {
			m = (Marker) it.next();
			shape = (String) markerShapes.get(m);
			if (m.isMarked(node) && (shape != null) && (!shape.equals(""))) {
				result = shape;
			}
		}
		return result;

	}

	/**
	 * The last matching marker with a color wins.
	 */
	private Color getColor(Object node) {
		Color result = defaultColor;
		Marker m;
		Color color;
		for (Iterator it = markers.iterator(); it.hasNext();) {
			m = (Marker) it.next();
			color = (Color) markerColors.get(m);
			if (m.isMarked(node) && (color != null)) {
				result = color;
			}
		}
		return result;
	}

	private void writeGMLNode(PrintStream ps, int id, String label) {
		ps.println(getCurrentIndent() + "node [");
		level++;
		ps.print(getCurrentIndent() + "id ");
		ps.println(id);
		ps.println(getCurrentIndent() + "label \"" + label + "\"");
		level--;
		ps.println(getCurrentIndent() + "]");
		ps.println();
	}

	private void writeGMLNode(PrintStream ps, int id, String label, String shape, String color) {
		ps.println(getCurrentIndent() + "node [");
		level++;
		ps.print(getCurrentIndent() + "id ");
		ps.println(id);
		ps.println(getCurrentIndent() + "label \"" + label + "\"");
		writeGMLGraphics(ps, shape, color);
		level--;
		ps.println(getCurrentIndent() + "]");
		ps.println();
	}

	private void writeGMLGraphics(PrintStream ps, String shape, String color) {
		ps.println(getCurrentIndent() + "graphics [");
		level++;
		ps.println(getCurrentIndent() + "type \"" + shape + "\"");
		ps.println(getCurrentIndent() + "fill \"" + color + "\"");
		level--;
		ps.println(getCurrentIndent() + "]");
	}

	private void writeEdges(PrintStream ps) {
		Edge edge;

		for (Iterator it = graph.getEdges().iterator(); it.hasNext();) {
			edge = (Edge) it.next();
			if (filter.containsEdge(edge)) {
				// With containsEdge as defined in Filter, both end nodes pass containsNode, so
				// these ids belong to nodes that writeNodes has written.
				writeGMLEdge(ps, numbering.getNumber(edge.getSourceNode()), numbering.getNumber(edge.getTargetNode()));
			}
		}
	}

	private void writeGMLEdge(PrintStream ps, int srcId, int dstId) {
		ps.println(getCurrentIndent() + "edge [");
		level++;
		ps.print(getCurrentIndent() + "source ");
		ps.println(srcId);
		ps.print(getCurrentIndent() + "target ");
		ps.println(dstId);
		level--;
		ps.println(getCurrentIndent() + "]");
		ps.println();
	}

	/**
	 * Gives one indent unit more than level: level 0 yields two spaces, level 1 yields four.
	 */
	private String getCurrentIndent() {
		String result = "";
		for (int i = 0; i <= level; i++) {
			result = result + indent;
		}
		return result;
	}

	/**
	 * Formats a color as "#rrggbb".
	 */
	public static String getColorString(Color color) {
		// Example: a color with red 255, green 8 and blue 0 gives "#ff0800".
		return "#" + getHexString(color.getRed(), 2) + getHexString(color.getGreen(), 2) + getHexString(color.getBlue(), 2);
	}

	/**
	 * Hex representation of i, left-padded with zeros to at least width digits.
	 */
	private static String getHexString(int i, int width) {
		String result;

		result = Integer.toHexString(i);

		// Only pads and never cuts, so 10 becomes "0a" while 256 stays "100"; color components
		// from 0 to 255 always fit in two digits.
		while (result.length() < width) {
			result = "0" + result;
		}

		return result;
	}

}
