/*
 * Keeps an explicit set of marked graph nodes, each optionally with a text comment, and answers
 * the Marker queries from it. Nodes are accepted only if the graph already contains them when they
 * are added, so the set never holds nodes the graph did not know at that point.
 */
package de.fentaro.deadcode.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ListMarker extends Marker
{
  private HashSet nodes;
  private HashMap comments = new HashMap();
  
  /**
   * @param graph
   */
  public ListMarker(Graph graph)
  {
    super(graph);
    this.nodes = new HashSet();
  }
  
  /* (non-Javadoc)
   * @see de.fentaro.deadcode.graph.Marker#isMarked(java.lang.Object)
   */
  public boolean isMarked(Object node)
  {
    // Both conditions must hold: the node was added here and the graph still reports it.
    return this.nodes.contains(node) && this.graph.hasNode(node);
  }
  
  /**
   * @param node
   * @return the comment stored for the node, or null
   */
  public String getComment(Object node)
  {
    return (String) comments.get(node);
  }
  
  /**
   * @param node
   */
  public void addNode(Object node)
  {
    if (this.graph.hasNode(node))
    {
      this.nodes.add(node);
    }
  }
  
  /**
   * @param node
   * @param comment
   */
  public void addNode(Object node, String comment)
  {
    // A null comment is stored as well; re-adding a node through the one-argument overload keeps
    // any earlier comment.
    if (this.graph.hasNode(node))
    {
      this.nodes.add(node);
      this.comments.put(node, comment);
    }
  }
  
  /**
   * @param nodes
   */
  public void addNodes(Collection nodes)
  {
    Iterator it = nodes.iterator();
    while (it.hasNext())
    {
      Object node = it.next();
      this.addNode(node);
    }
  }
  
  /* (non-Javadoc)
   * @see de.fentaro.deadcode.graph.Marker#getNodes()
   */
  public List getNodes()
  {
    // A fresh copy in the hash set's iteration order, so callers may change it without affecting
    // the marker.
    ArrayList result = new ArrayList();
    Iterator it = this.nodes.iterator();
    while (it.hasNext())
    {
      Object node = it.next();
      result.add(node);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see de.fentaro.deadcode.graph.Marker#size()
   */
  public int size()
  {
    return this.nodes.size();
  }
}
