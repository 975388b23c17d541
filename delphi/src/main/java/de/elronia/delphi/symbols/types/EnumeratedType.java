package de.elronia.delphi.symbols.types;

import de.elronia.delphi.symbols.Attribute;

import java.util.List;
import java.util.Vector;

public class EnumeratedType extends OrdinalType {

	private List elements = new Vector();
	private static int identCount = 0;

	/**
	 * Constructor for EnumeratedType. An enumeration has no name of its own.
	 */
	public EnumeratedType() {
		// The static counter gives the names {enum1}, {enum2}, ... in creation order across all
		// enumerations.
		super("{enum" + (++identCount) + "}");
	}

	public void addEnumerationElement(Attribute element) {
		elements.add(element);
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/EnumeratedType/";
	}
}
