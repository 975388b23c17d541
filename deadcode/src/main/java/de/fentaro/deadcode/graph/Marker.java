package de.fentaro.deadcode.graph;

import java.util.List;

/**
 * Abstract marking concept.
 */
public abstract class Marker
{
  /**
   * The graph this marker refers to.
   */
  protected Graph graph;
  
  /**
   * @param graph
   */
  public Marker(Graph graph)
  {
    super();
    // The graph is fixed here; only the private setGraph can replace it.
    this.graph = graph;
  }
  
  /**
   * @param node
   * @return is the node marked?
   */
  public abstract boolean isMarked(Object node);
  
  /**
   * @return List of all nodes which are marked?
   */
  public abstract List getNodes();
  
  /**
   * @return The number of marked nodes.
   */
  public abstract int size();
  
  /**
   * @return the graph this marker operates on.
   */
  public Graph getGraph()
  {
    return this.graph;
  }
  
  /**
   * @param graph the graph this marker should operate on.
   */
  private void setGraph(Graph graph)
  {
    this.graph = graph;
  }
}
