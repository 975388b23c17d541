/*
 * Base of the symbol hierarchy: it holds a name as a StringTabelle key, an owning Scope, resolved
 * and interface flags, a source line and a position element. Kind tests such as isType go through
 * SymbolTypeChecker, which matches against the slash-delimited identifier each subclass builds by
 * appending to super.getSymbolTypeCheckerIdentifier(). getFullName walks the scope chain and feeds
 * toString and the HTML info rows.
 */
package de.elronia.delphi.symbols;

import de.elronia.delphi.PositionElement;

import java.io.Serializable;

public abstract class Symbol implements Serializable {

	protected static final boolean DEBUG = false;

	/**
	 * could there be two incompatible objects with the same name ?
	 */
	protected int nameHash;
	private boolean interfaceDeclaration = false;
	protected Scope scope;
	/**
	 * Symbols count as resolved until setResolved(false) is called.
	 */
	protected boolean resolved = true;
	/**
	 * -1 means no line is known, and getHtmlInfoString then leaves out the Line row.
	 */
	protected int line = -1;
	protected PositionElement positionElement;
	
	/**
	 * Constructor for Symbol.
	 */
	public Symbol() {
		super();
	}
	public int getNameHash() {
		return nameHash;
	}

	protected void setName(String id) {
		// Only the case-insensitive key is kept, so getName may return a different capitalisation
		// than the one passed in.
		nameHash = StringTabelle.findOrCreate(id);
	}

	public String getName() {
		return StringTabelle.getText(getNameHash());
	}

	/**
	 * Recurses through Scope.getFullName. A symbol x with no scope gives "x", one directly in the
	 * root scope gives "[root].x", and deeper ones get the scope's full name plus ".x".
	 */
	public String getFullName() {
		String name = StringTabelle.getText(this.getNameHash());
		Scope scope = this.getScope();
		if (scope == null) return name;
		if (scope.isRootScope()) return "[root]." + name;
		return scope.getFullName() + "." + name;
	}

	public Scope getScope() {
		return scope;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public boolean isType() {
		// Matches "/Type/" in the identifier chain rather than doing a Java instanceof check.
		return isInstanceOf("Type");
	}

	public boolean isAttribute() {
		return isInstanceOf("Attribute");
	}

	public boolean isMethod() {
		return isInstanceOf("Method");
	}

	public boolean isProperty() {
		return isInstanceOf("Property");
	}

	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public String getHtmlInfoString() {
		StringBuffer returnString = new StringBuffer();

		returnString.append("<tr><th colspan=\"2\" align=\"center\">");
		// The first matching kind in this order wins, and Property is only tested inside the
		// attribute branch, so a property gets its label only if its identifier also contains
		// /Attribute/.
		if (isAttribute()) {
			if (isProperty()) {
				returnString.append("Property");
			}
			else {
			  returnString.append("Attribute");
			}
		}
		else if (isMethod()) {
			returnString.append("Method");
		}
		else if (isType()) {
			returnString.append("Type");
		}
		else if (isInstanceOf("CompilationUnit")) {
			returnString.append("CompilationUnit");
		}
		else {
			returnString.append("Symbol");
		}
		returnString.append("</th></tr>");
		
		returnString.append("<tr><th>Name:</th>");
		returnString.append("<td>" + this.getName() + "</td></tr>");
		
		returnString.append("<tr><th>Class:</th>");
		returnString.append("<td>" + this.getClass().getName() + "</td></tr>");

		if (this.getLine() != -1) {
			returnString.append("<tr><th>Line:</th>");
			returnString.append("<td>" + this.getLine() + "</td></tr>");
		}
		
		returnString.append("<tr><th>Scope:</th>");
		if (this.getScope() != null) {
			returnString.append("<td>" + this.getScope().getFullName() + "</td></tr>");
		} else {
			returnString.append("<td><b><i>null</i></b></td></tr>");
		}
		
		returnString.append("<tr><th>Resolved:</th>");
		returnString.append("<td>" + this.isResolved() + "</td></tr>");
		
		returnString.append("<tr><th>isInterfaceDeclaration()</th>");
		returnString.append("<td>" + this.isInterfaceDeclaration() + "</td></tr>");

		returnString.append("<tr><th>isAttribute()</th>");
		returnString.append("<td>" + this.isAttribute() + "</td></tr>");

		returnString.append("<tr><th>isType()</th>");
		returnString.append("<td>" + this.isType() + "</td></tr>");

		returnString.append("<tr><th>isMethod()</th>");
		returnString.append("<td>" + this.isMethod() + "</td></tr>");
		
		return returnString.toString();
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public String toString() {
		return getFullName() + ", l." + getLine();
	}

	public boolean isInterfaceDeclaration() {
		return interfaceDeclaration;
	}

	public void setInterfaceDeclaration(boolean interfaceDeclaration) {
		this.interfaceDeclaration = interfaceDeclaration;
	}

	public String getSymbolTypeCheckerIdentifier() {
		return "/Symbol/";
	}

	public boolean isInstanceOf(String className) {
    // SymbolTypeChecker caches the identifier per runtime class on first use, so a subclass's
    // identifier has to be a fixed string.
    return SymbolTypeChecker.isInstanceOf(this,className);
	}
	
	public PositionElement getPositionElement() {
        return this.positionElement;
    }
    
    public void setPositionElement(PositionElement positionElement) {
        this.positionElement = positionElement;
    }
}
