/*
 * Describes an anonymous record type. Each instance gets a generated name from a class-wide
 * counter and carries a packed flag. getHtmlInfoString renders an HTML table fragment with that
 * flag and the symbols of the record's scope.
 */
package de.elronia.delphi.symbols.types;

import de.elronia.delphi.symbols.Symbol;

import java.util.Iterator;

public class RecordType extends StructuredType implements Packed {

	    private boolean packed = false;
	private static int identCount = 0;
	/**
	 * Constructor for RecordType.
	 */
	public RecordType() {
		// The counter is static and pre-incremented, so names run {record1}, {record2} and so on
		// in construction order across all records.
		super("{record" + (++identCount) + "}");
	}
	
	/**
	 * @see de.elronia.delphi.symbols.types.Packed#isPacked()
	 */
	public boolean isPacked() {
		return packed;
	}

	public boolean setPacked(boolean packed) {
		this.packed = packed;
		// Returns the value just stored, so a caller can set and test the flag in one expression.
		return packed;
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/Packed//RecordType/";
	}
	/**
	 * @see de.elronia.delphi.symbols.Symbol#getHtmlInfoString()
	 */
	public String getHtmlInfoString() {
		StringBuffer returnString = new StringBuffer();
		returnString.append(super.getHtmlInfoString());

		returnString.append("<tr><th>" + "isPacked:" + "</th><td>" + this.isPacked() + "</td></tr>");
		// Without a scope, the field count and field rows are left out; with one, each symbol's
		// toString is listed, each followed by a line break.
		if (this.getCorrespondingScope() != null) {
			Iterator scopeListIterator = this.getCorrespondingScope().getSymbols().iterator();
			returnString.append("<tr><th>" + "Number of Fields:" + "</th><td>" + this.getCorrespondingScope().getSymbols().size() + "</td></tr>");
			returnString.append("<tr><th>" + "Fields:" + "</th><td>");
			while (scopeListIterator.hasNext()) {
				Symbol current = (Symbol) scopeListIterator.next();
				returnString.append(current.toString() + "<br>");
			}
			returnString.append("</td></tr>");
		}
		
		return returnString.toString();
	}
}
