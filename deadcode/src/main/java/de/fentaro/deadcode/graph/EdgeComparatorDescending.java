package de.fentaro.deadcode.graph;

import java.util.Comparator;

/**
 * Orders edges by their value, the largest first.
 */
public class EdgeComparatorDescending implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    // Passing o2 first reverses the order, so values 3.0 and 1.0 sort as 3.0, 1.0.
    return Double.compare(((Edge) o2).getValue(), ((Edge) o1).getValue());
  }
}
