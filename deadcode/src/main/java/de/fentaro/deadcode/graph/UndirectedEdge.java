/*
 * Edge variant for undirected graphs whose equality ignores direction, so Graph.getEdge finds an
 * edge stored as (b, a) when probed with (a, b).
 */
package de.fentaro.deadcode.graph;

public class UndirectedEdge extends Edge
{
  public UndirectedEdge(Object src, Object tgt)
  {
    super(src,tgt);
  }

  public UndirectedEdge(Object src, Object tgt, double value)
  {
    super(src,tgt,value);
  }

  /**
   * Only another UndirectedEdge can be equal; a plain Edge with the same nodes compares false.
   */
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof UndirectedEdge)
    {
      Edge other = (UndirectedEdge) obj;
      if (this.sourceNode.equals(other.sourceNode) && this.targetNode.equals(other.targetNode))
      {
        result = true;
      }
      else
      if (this.sourceNode.equals(other.targetNode) && this.targetNode.equals(other.sourceNode))
      {
        result = true;
      }
    }
    return result;
  }

  public String toString()
  {
    return "(" + this.sourceNode.toString() + ", " + this.targetNode.toString() + ", " + value + ")";
  }
}
