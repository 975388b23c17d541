/*
 * Represents a weighted link from a source node object to a target node object, as built by
 * Graph.newEdge for directed graphs. Two edges are equal when source and target match, whatever
 * their values.
 */
package de.fentaro.deadcode.graph;

import java.io.Serializable;

/**
 * directional edge
 */
public class Edge implements Serializable
{
  protected double value;
  protected Object sourceNode;
  protected Object targetNode;

  public Edge(Object src, Object tgt)
  {
    this.sourceNode = src;
    this.targetNode = tgt;
    this.value = 1.0f;
  }

  public Edge(Object src, Object tgt, double value)
  {
    this.sourceNode = src;
    this.targetNode = tgt;
    this.value = value;
  }

  public String toString()
  {
    return "(" + this.sourceNode.toString() + " -> " + this.targetNode.toString() + ", " + value + ")";
  }

  /**
   * The value is not compared, so Graph.getEdge can find an existing edge by probing with a fresh
   * default-valued edge.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof Edge)
    {
      Edge other = (Edge) obj;
      if (this.sourceNode.equals(other.sourceNode) && this.targetNode.equals(other.targetNode))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Summing gives (a, b) and (b, a) the same hash, keeping it consistent with UndirectedEdge's
   * reversed equality.
   */
  public int hashCode()
  {
    return this.sourceNode.hashCode() + this.targetNode.hashCode();
  }

  public void setTargetNode(Object tgt)
  {
    this.targetNode = tgt;
  }

  public Object getTargetNode()
  {
    return this.targetNode;
  }

  public void setSourceNode(Object src)
  {
    this.sourceNode = src;
  }

  public Object getSourceNode()
  {
    return this.sourceNode;
  }

  public void setValue(float value)
  {
    this.value = value;
  }

  public double getValue()
  {
    return this.value;
  }
}
