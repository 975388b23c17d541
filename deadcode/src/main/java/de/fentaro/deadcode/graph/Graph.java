package de.fentaro.deadcode.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nodes are any objects, compared by equals and hashCode. Every node has an incoming and an
 * outgoing edge set. In an undirected graph each edge is stored in all four sets of its two ends.
 */
public class Graph implements Serializable
{
  /**
   * Container for all graph nodes.
   */
  private Set nodes;
  
  /**
   * Container for all graph edges.
   */
  private Set edges;
  
  /**
   * Mapping nodes -> set of attached incoming edges.
   */
  private Map incomingEdges;
  
  /** 
   * Mapping nodes -> set of attached outgoing edges.
   */
  private Map outgoingEdges;

  /**
   * is this a directed graph?
   */
  private boolean directed;
  
  /**
   * Together with the {@link GraphDependant} attribute seems to implement the Observer pattern. 
   */
  private Set dependentObjects;

  public Graph()
  {
    this.init(true);
  }

  /**
   * @param directed is this a directed graph?
   */
  public Graph(boolean directed)
  {
    this.init(directed);
  }

  /**
   * @param directed is this a directed graph?
   */
  protected void init(boolean directed)
  {
    this.edges = new HashSet();
    this.nodes = new HashSet();
    this.incomingEdges = new HashMap();
    this.outgoingEdges = new HashMap();
    this.directed = directed;
    this.dependentObjects = new HashSet();
  }

  /**
   * is this a directed graph?
   * @return boolean
   */
  public boolean isDirected()
  {
    return this.directed;
  }

  /**
   * creates a new node or just returns the name if the node already exists.
   * @param node  name of the node
   * @return name of the node
   */
  public Object addNode(Object node)
  {
    // Adding an existing node changes nothing and does not invalidate dependants. It returns the
    // given object, not the equal one already stored.
    if (this.hasNode(node))
    {
      return node;
    }
    else
    {
      this.nodes.add(node);
      // Both sets are created here, so the map lookups in addEdge and getEdge never return null
      // for a known node.
      this.incomingEdges.put(node, new HashSet());
      this.outgoingEdges.put(node, new HashSet());
      
      this.invalidateDependentObjects();
      
      return node;
    }
  }

  /**
   * does the specified node exist in the graph?
   * 
   * @param node
   * @return true if the node exists
   */
  public boolean hasNode(Object node)
  {
    if (this.nodes.contains(node))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * @return Set (of Object)
   */
  public Set getNodes()
  {
    // Returns a new set; changing it does not change the graph.
    Iterator it = this.nodes.iterator();
    Set result = new HashSet();
    while (it.hasNext())
    {
      result.add(it.next());
    }
    return result;
  }

  /**
   * Adds an edge with value = 1.0 to the graph.
   * See {@link Graph#addEdge(Object, Object, double)}
   * @param src name of the source node
   * @param tgt name of the destination (target) node
   * @return the new edge
   */
  public Edge addEdge(Object src, Object tgt)
  {
    return this.addEdge(src,tgt,1.0f);
  }
  
  /**
   * Adds an edge with value value to the graph. If an edge from src to tgt
   * already exists, it gets replaced by a new one with the value value.
   * {@link Graph#newEdge(Object, Object, double)}
   * @param src name of the source node
   * @param tgt name of the destination (target) node
   * @param value of the edge
   * @return new edge
   */
  public Edge addEdge(Object src, Object tgt, double value)
  {
    // add unknown nodes
    src = this.addNode(src);
    tgt = this.addNode(tgt);

    // get target container.
    Set srcIns = (Set) this.incomingEdges.get(src);
    Set srcOuts = (Set) this.outgoingEdges.get(src);
    Set dstIns = (Set) this.incomingEdges.get(tgt);
    Set dstOuts = (Set) this.outgoingEdges.get(tgt);

    // remove old edge.
    Edge oldone = this.getEdge(src,tgt);
    // An existing edge is replaced, not updated. In an undirected graph it is found in either
    // orientation: adding (a,b) after (b,a) finds (b,a) among a's outgoing edges. It is then
    // removed from every set it was added to.
    if (oldone != null)
    {
      srcOuts.remove(oldone);
      dstIns.remove(oldone);
      this.edges.remove(oldone);
      if (!this.directed)
      {
        srcIns.remove(oldone);
        dstOuts.remove(oldone);
      }
    }

    // add edge
    Edge edge = newEdge(src,tgt,value);
    srcOuts.add(edge);
    dstIns.add(edge);
    this.edges.add(edge);
    // if undirected, add also the other direction.
    if (!this.directed)
    {
      srcIns.add(edge);
      dstOuts.add(edge);
    }
    
    // Dependants are invalidated on every call, even when an edge only replaces one with another
    // value.
    this.invalidateDependentObjects();
    
    return edge;
  }

  /**
   * Generates a new edge. The value of the edge is set to 1.0f
   * see {@link Graph#newEdge(Object, Object, double)}
   * @param src
   * @param tgt
   * @return Edge
   */
  private Edge newEdge(Object src, Object tgt)
  {
    return this.newEdge(src,tgt,1.0f);
  }

  /**
   * Generates a new edge. If the graph is directed the type
   * of the edge is Edge. If the graph is undirected the type is
   * UndirectedEdge.
   * @param src name of the source node
   * @param tgt name of the destination (target) node
   * @param value of the new edge
   * @return new edge
   */
  private Edge newEdge(Object src, Object tgt, double value)
  {
    if (this.isDirected())
    {
      return new Edge(src,tgt,value);
    }
    else
    {
      return new UndirectedEdge(src,tgt,value);
    }
  }

  /**
   * In a directed graph just an edge from src to tgt will return true but not
   * an edge from tgt to src.
   * @param src name of the starting node of the edge
   * @param tgt name of the target/destination node of the edge
   * @return does a edge from src to tgt exist?
   */
  boolean hasEdge(Object src, Object tgt)
  {
    return (this.getEdge(src,tgt) != null);
  }

  /**
   * returns null if the edge does not exist. Searches only from src to tgt.
   * @param src Name of the source of the desired edge
   * @param tgt Name of the target node of the desired edge
   * @return the edge which connects src to tgt or null if no such edge exists
   */
  Edge getEdge(Object src, Object tgt)
  {
    // This probe edge is used only for equals, so whether orientation matters follows the graph's
    // type. src must be a node; otherwise outs is null and the loop throws NullPointerException.
    Edge edge = this.newEdge(src,tgt);

    Set outs = (Set) this.outgoingEdges.get(src);
    // loop through all source elements and search for the edge
    Iterator it = outs.iterator();
    Edge found = null;
    while (it.hasNext())
    {
      found = (Edge) it.next();
      if (edge.equals(found))
      {
        return found;
      }
    }
    return null;
  }

  /**
   * @return Set
   */
  public Set getEdges()
  {
    Set result = new HashSet();
    Iterator it = this.edges.iterator();
    while (it.hasNext())
    {
      result.add(it.next());
    }
    return result;
  }
  
  /**
   * @return List
   */
  public List getSortedEdges()
  {
    List result = new ArrayList();
    Iterator it = this.edges.iterator();
    while (it.hasNext())
    {
      result.add(it.next());
    }
    // Highest value first. Ties follow the set's iteration order, which is not fixed.
    Collections.sort(result, new EdgeComparatorDescending());
    return result;
  }
  
  /**
   * Counts nodes, not edges.
   */
  public int size()
  {
    return nodes.size();
  }

  /**
   * @param node
   * @return outgoing edges of the specified node
   */
  public Set getOutgoingEdges(Object node)
  {
    // An unknown node gives null, not an empty set. So getAdjacentEdges and the methods built on
    // it require a node that is in the graph.
    if (!this.hasNode(node))
    {
      return null;
    }
    else
    {
      Set result = new HashSet();
      Iterator it = ((Set) (this.outgoingEdges.get(node))).iterator();
      while (it.hasNext())
      {
        result.add(it.next());
      }
      return result;
    }
  }

  /**
   * @param node
   * @return incoming edges of the specified node
   */
  public Set getIncomingEdges(Object node)
  {
    if (!this.hasNode(node))
    {
      return null;
    }
    else
    {
      Set result = new HashSet();
      Iterator it = ((Set) (this.incomingEdges.get(node))).iterator();
      while (it.hasNext())
      {
        result.add(it.next());
      }
      return result;
    }
  }
  
  /**
   * @param node
   * @return all adjacent edges of the specified node
   */
  public Set getAdjacentEdges(Object node)
  {
    // This is a set union: an undirected edge sits in both sets but counts once here, and so does
    // a self-loop.
    Set result = this.getIncomingEdges(node);
    result.addAll(this.getOutgoingEdges(node));
    return result;
  }
  
  /** 
   * Relies on {#getAdjacentEdges}
   * @param node
   * @return array of adjacent edges
   */
  public Object[] getEdgeArray(Object node)
  {
    return this.getAdjacentEdges(node).toArray();
  }
  
  /**
   * @param node
   * @return the average edge value (float) for node
   */
  public float getAverageEdgeValue(Object node)
  {
    // Averages over distinct adjacent edges, so values 1.0 and 3.0 give 2.0, and a node without
    // edges gives 0. The sum is a float, so double values lose precision.
    ArrayList adjacentEdges = new ArrayList(this.getAdjacentEdges(node));
    float sum = 0;
    for (int i = 0; i < adjacentEdges.size(); i++)
    {
      Edge e = (Edge) adjacentEdges.get(i);
      sum += e.getValue();
    }
    if (adjacentEdges.size() > 0)
    {
      return (sum/adjacentEdges.size());
    }
    else
    {
      return sum;
    }
  }
  
  /**
   * @return the maximum value of all edges in the graph
   */
  public double getMaxEdgeValue()
  {
    // Starts at 0, so an empty graph, or one whose edges are all negative, gives 0.0.
    double max = 0.0f;
    Iterator it = this.edges.iterator();
    while (it.hasNext())
    {
      Edge e = (Edge) it.next();
      if (max < e.getValue())
      {
        max = e.getValue();
      }
    }
    return max;
  }
  
  /**
   * @param node
   * @return the nearest neighbour node (highest value of all outgoing edges) for node
   */
  public Object getNearestNeighbor(Object node)
  {
    Set outEdges = this.getOutgoingEdges(node);
    Edge largest = null;
    Iterator it = outEdges.iterator();
    while (it.hasNext())
    {
      Edge e = (Edge) it.next();
      if (largest == null)
      {
        largest = e;
      }
      // Only a strictly larger value replaces the current edge, so among equal values the first in
      // iteration order wins.
      if (e.getValue() > largest.getValue())
      {
        largest = e;
      }
    }
    if (largest != null)
    {
      // An undirected edge may hold node as its target, so both ends are checked.
      if (largest.getSourceNode().equals(node))
      {
        return largest.getTargetNode();
      }
      else
      if (largest.getTargetNode().equals(node))
      {
        return largest.getSourceNode();
      }
    }
    return null;
  }
  
  /**
   * @return Set with Nodes to which no edges exist.
   */
  public Set getIsolatedNodes()
  {
    Iterator it = this.nodes.iterator();
    HashSet result = new HashSet();
    while (it.hasNext())
    {
      Object node = it.next();
      if (this.getAdjacentEdges(node).isEmpty())
      {
        result.add(node);
      }
    }
    return result;
  }
  
  public void invalidateDependentObjects()
  {
    // invalidate dependent objects
    Iterator it = this.dependentObjects.iterator();
    while (it.hasNext())
    {
      GraphDependant depObj = (GraphDependant) it.next();
      depObj.invalidate();
    }
  }

  /**
   * {@link GraphDependant}
   * @param dependentObject
   */
  public void registerDependentObject(GraphDependant dependentObject)
  {
    // Registering the same dependant twice has no extra effect.
    this.dependentObjects.add(dependentObject);
  }
  
  /**
   * @param dependentObject
   */
  public void deregisterDependentObject(GraphDependant dependentObject)
  {
    this.dependentObjects.remove(dependentObject);
  }

  /**
   * traverses this graph in depth-first order.
   * 
   * @param node the node to start from; yielded first by the iterator
   * @return the iterator.
   */
  public Iterator dfsGraphIterator(Object node)
  {
    return new DFSGraphIterator(this, node);
  }

  /**
   * @param directedEdges
   * @return the edges without duplicates, in their original order
   */
  protected static List removeDuplicates(ArrayList directedEdges)
  {
    // A quadratic equals-based scan that keeps the first occurrence. For undirected edges, (a,b)
    // and (b,a) count as duplicates.
    Edge edge;
    ArrayList result = new ArrayList(directedEdges.size());
    Iterator iter = directedEdges.iterator();
    boolean found = false;
    while (iter.hasNext())
    {
      found = false;
      edge = (Edge) iter.next();
      for (int j=0; j<result.size(); j++)
      {
        if (result.get(j).equals(edge))
        {
          found = true;
          break;
        }
      }
      if (!found)
      {
        result.add(edge);
      }
    }
    return result;
  }
}
