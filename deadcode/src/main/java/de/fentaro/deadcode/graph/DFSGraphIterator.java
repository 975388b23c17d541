package de.fentaro.deadcode.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * implements a depth-first traversal through the graph.
 */
public class DFSGraphIterator implements Iterator
{
  private Graph graph;
  /**
   * Nodes are marked when pushed, not when popped, so each node is yielded at most once even if
   * several paths reach it.
   */
  private Set visitedNodes;
  private List stack;

  /**
   * @param graph the graph to traverse
   * @param start the node to start from; yielded first if it exists in the graph
   */
  public DFSGraphIterator(Graph graph, Object start)
  {
    this.graph = graph;
    this.visitedNodes = new HashSet();
    this.stack = new ArrayList();
    // A start node that is not in the graph gives an empty iterator.
    if (graph.hasNode(start))
    {
      this.stack.add(0, start);
      this.visitedNodes.add(start);
    }
  }

  /* (non-Javadoc)
   * @see java.util.Iterator#hasNext()
   */
  public boolean hasNext()
  {
    if (this.stack.isEmpty())
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /* (non-Javadoc)
   * @see java.util.Iterator#next()
   */
  public Object next()
  {
    if (this.stack.isEmpty())
    {
      // Returns null instead of throwing once the traversal is exhausted.
      return null;
    }
    else
    {
      // pop
      Object current = this.stack.get(0);
      this.stack.remove(0);
      // fetch neighbours
      Iterator it = this.graph.getOutgoingEdges(current).iterator();
      while (it.hasNext())
      {
        Edge edge = (Edge) it.next();
        Object neighbour = edge.getTargetNode();
        if (neighbour.equals(current))
        {
          // an undirected edge may be stored the other way round
          neighbour = edge.getSourceNode();
        }
        if (!visitedNodes.contains(neighbour))
        {
          // push onto stack
          this.stack.add(0, neighbour);
          this.visitedNodes.add(neighbour);
        }
      }
      return current;
    }
  }

  /* (non-Javadoc)
   * @see java.util.Iterator#remove()
   */
  public void remove()
  {
  }
}
