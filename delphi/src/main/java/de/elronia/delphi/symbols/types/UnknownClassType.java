/*
 * A class type that stands for an unresolved class and records the symbols that refer to it.
 * References accumulate through addReference in a lazily created vector and are read through
 * getReferences. getHtmlInfoString appends them as one HTML table row after the class type's own
 * info.
 */
package de.elronia.delphi.symbols.types;

import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.symbols.UnknownSymbol;
import de.elronia.delphi.types.Type;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class UnknownClassType extends ClassType implements UnknownSymbol {

	Vector references = null;

	/**
	 * Constructor for UnknownClassType.
	 * @param name
	 */
	public UnknownClassType(String name) {
		super(name);
	}

	/**
	 * Constructor for UnknownClassType.
	 * @param hash
	 */
	public UnknownClassType(int hash) {
		super(hash);
	}

	/**
	 * Constructor for UnknownClassType.
	 * @param t
	 */
	public UnknownClassType(Type t) {
		super(t);
	}
	/**
	 * Constructor for UnknownClassType.
	 * @param name
	 * @param ancestor
	 */
	public UnknownClassType(String name, ClassType ancestor) {
		super(name, ancestor);
	}

	public List getReferences() {
		// Before any reference is added, this returns a new empty vector, so adding to it changes
		// nothing stored. Afterwards it returns the live vector.
		if (references == null) {
			return new Vector();
		} else {
			return this.references;
		}
	}
	public void addReference(Symbol reference) {
		// The vector is created on the first reference; duplicates are kept as separate entries.
		if (this.references == null) {
			this.references = new Vector();
		}
		this.references.addElement(reference);
	}
	/**
	 * @see de.elronia.delphi.symbols.Symbol#getHtmlInfoString()
	 */
	public String getHtmlInfoString() {
		StringBuffer infoString = new StringBuffer(super.getHtmlInfoString());
		infoString.append("<tr>");
		infoString.append("<th>");
		infoString.append("References:");
		infoString.append("</th>");
		infoString.append("<td>");
		ListIterator li = this.getReferences().listIterator();
		Symbol sym;
		while (li.hasNext()) {
			sym = (Symbol) li.next();
			infoString.append(sym.getFullName());
			infoString.append(" {<i>" + sym.getClass() + "</i>}");
			// A line break goes only between entries, not after the last; with no references the
			// cell stays empty.
			if (li.hasNext()) {
				infoString.append("<br>");
			}
		}
		infoString.append("</td>");
		infoString.append("</tr>");

		return infoString.toString();
	}
    /* (non-Javadoc)
     * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
     */
    public String getSymbolTypeCheckerIdentifier() {
        return super.getSymbolTypeCheckerIdentifier() + "/UnknownSymbol//UnknownClassType/";
    }
}
