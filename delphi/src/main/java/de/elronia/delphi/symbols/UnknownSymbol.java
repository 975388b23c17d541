package de.elronia.delphi.symbols;

import java.util.List;

/**
 * Implementations add "/UnknownSymbol/" to their type checker identifier, so isInstanceOf can
 * detect them.
 */
public interface UnknownSymbol {
  
  /**
   * Add reference to this symbol. The reference is
   * usually another Symbol with a type or scope reference to this Symbol.
   */
  public void addReference(Symbol reference);
  
  /**
   * Get references to this Symbol. The reference is
   * usually another Symbol with a type or scope reference to this Symbol.
   */
  public List getReferences();

}
