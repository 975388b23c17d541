package de.fentaro.deadcode;

import de.fentaro.deadcode.graph.io.NodeFormatter;
import de.elronia.sissy.metamod.Function;

public class FunctionNodeFormatter extends NodeFormatter
{
  // labels Function nodes with their dot-separated long name,
  // other nodes with their string representation
  @Override
  public String getLabel(Object node)
  {
    String result = "";
    
    if (node instanceof Function)
    {
      result = Utils.getLongName((Function) node);
    }
    else
    {
      // A null node throws NullPointerException here, since instanceof is false for null.
      result = node.toString();
    }

    return result;
  }
}
