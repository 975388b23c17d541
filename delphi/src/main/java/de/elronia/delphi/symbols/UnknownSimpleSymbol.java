/*
 * Simple symbol for a name not yet known, which collects the symbols pointing at it in a lazily
 * created Vector.
 */
package de.elronia.delphi.symbols;

import java.util.List;
import java.util.Vector;

public class UnknownSimpleSymbol 
  extends SimpleSymbol 
  implements UnknownSymbol {

  Vector references = null;
	
	/**
	 * Constructor for UnknownSimpleSymbol.
	 */
	public UnknownSimpleSymbol() {
		super();
	}

	public UnknownSimpleSymbol(int hash) {
		 super(hash);
	}

	public UnknownSimpleSymbol(String name) {
		super(name);
	}

	/**
	 * @see de.elronia.delphi.symbols.UnknownSymbol#addReference(Symbol)
	 */
	public void addReference(Symbol reference) {
    if (references == null) references = new Vector();
    references.addElement(reference);
  }
  
  /**
   * @see de.elronia.delphi.symbols.UnknownSymbol#getReferences()
   */
  public List getReferences() {
    // Before the first addReference this returns a new empty Vector, so additions to it are not
    // kept. After that it returns the live internal list.
    if (references == null) return new Vector();
    return references;
  }


	/**
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		// Adding /UnknownSymbol/ lets isInstanceOf("UnknownSymbol") hold here.
		return super.getSymbolTypeCheckerIdentifier() + "/UnknownSymbol//UnknownSimpleSymbol/";
	}

}
