package de.fentaro.deadcode.graph;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Numbers the nodes of a graph consecutively, starting with 1.
 */
public class NodeNumbering extends GraphDependant
{
  private HashMap numbers;
  private Object[] nodes;

  /**
   * @param graph
   */
  public NodeNumbering(Graph graph)
  {
    super(graph);
    this.numbers = new HashMap();
    // The array has one slot more than there are nodes, so numbers 1..n index it directly and slot
    // 0 stays null. Three nodes give length 4.
    this.nodes = new Object[graph.size() + 1];
    int no = 1;
    // Numbers follow the set's iteration order and are fixed at construction.
    Iterator it = graph.getNodes().iterator();
    while (it.hasNext())
    {
      Object node = it.next();
      this.numbers.put(node, new Integer(no));
      this.nodes[no] = node;
      no++;
    }
    this.isValid = true;
  }
  
  /**
   * @param node
   * @return the number of the specified node
   */
  public int getNumber(Object node)
  {
    // An unknown node throws NullPointerException on unboxing.
    return ((Integer) this.numbers.get(node)).intValue();
  }
  
  /**The node to the specified number. Returns null if no
   * node exists with the desired number.
   * 
   * @param number
   * @return node object
   */
  public Object getNode(int number)
  {
    // 0 and numbers past the last node give null. A negative number throws
    // ArrayIndexOutOfBoundsException.
    if (number < nodes.length)
    {
      return nodes[number];
    }
    return null;
  }
}
