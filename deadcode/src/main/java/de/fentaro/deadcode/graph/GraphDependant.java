package de.fentaro.deadcode.graph;

/**
 * In general purpose, since Java does not allow multiple inheritance.
 * Invalidation algorithm. Notify yes/no, say if anything on the graph has changed on which this object depends on.
 * Since it has to traverse all graph objects, it cannot be notified of precise modifications. 
 */
public abstract class GraphDependant
{
  /**
   * Graph this object is dependant of. 
   */
  protected Graph graph;
  
  /**
   * Is this object still valid?
   */
  protected boolean isValid;
  
  /**
   * registers this object as a dependent object at a graph.
   * 
   * @param graph
   */
  GraphDependant(Graph graph)
  {
    super();
    this.graph = graph;
    // The constructor registers the object with the graph, and destroy() later removes it again.
    this.graph.registerDependentObject(this);
    // A new dependant always starts invalid; a subclass has to set isValid once its data is
    // computed.
    this.isValid = false;
  }
  
  /**
   * marks this object as invalid and deregisters it from the graph.
   */
  public void invalidate()
  {
    // Invalidating always ends in destroy(), so the object also leaves the graph's dependant list.
    this.isValid = false;
//??? THINK: the dependant objects are removed by destroy() from the list of the graph, 
//so that they cannot be destroyed twice. Problem if an object is invalidated, 
//if a new graph object is added and if then a new invocation of invalidate() 
//is done, the object would be invalidated but no more destroyed! GC will handle this?!
    this.destroy();
  }
  
  /**
   * @return is this object still valid?
   */
  public boolean isValid()
  {
    return this.isValid;
  }
  
  /**
   * @return the graph
   */
  public Graph getGraph()
  {
    return graph;
  }
  
  protected void destroy()
  {
    this.isValid = false;
    this.graph.deregisterDependentObject(this);
  }
}
