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

  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof UndirectedEdge)
    {
      Edge b = (UndirectedEdge) obj;
      if (this.sourceNode.equals(b.sourceNode) && this.targetNode.equals(b.targetNode))
      {
        result = true;
      }
      else
      if (this.sourceNode.equals(b.targetNode) && this.targetNode.equals(b.sourceNode))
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
