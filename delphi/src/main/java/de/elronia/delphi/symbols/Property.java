package de.elronia.delphi.symbols;

import de.elronia.delphi.types.Type;

public class Property extends Attribute
/**
 *	This class stores all information for a property
 **/
{
	// getter and setter for property
	ModifiedSymbol	getter, setter;
	
	public Property(int nameHash) {
		super(nameHash);
		// A new property has no getter or setter until one is set.
		getter = setter = null;
	}
	
	public Property(int nameHash, Type type)
	{
		super(nameHash, type);
		getter = setter = null;
	}
	
	/**
	 * @param name Name der Property
	 * @param type Typ der Property
	 */
	public Property(String name, Type type)
	{
		super(name, type);
		getter = setter = null;
	}
	
	public Object clone() {
		// The copy shares the same getter and setter symbols instead of copying them; only scope,
		// line, resolved flag and visibility are carried over besides name hash and type.
		Property clone = new Property(nameHash, type);
		clone.setScope(this.getScope());
		clone.setLine(this.getLine());
		clone.setResolved(this.isResolved());
		clone.setVisibility(this.getVisibility());
		clone.setSetter(getSetter());
		clone.setGetter(getGetter());
		return clone;
	}
	
	public ModifiedSymbol getGetter() {
		return getter;
	}
	
	public ModifiedSymbol getSetter() {
		return setter;
	}
	
	public void setGetter(ModifiedSymbol value) {
		this.getter = value;
	}
	
	public void setSetter(ModifiedSymbol value) {
		this.setter = value;
	}
	
	/**
	 * 	Gibt alle visuell wichtigen informationen in strukturierter
	 * 	Form als String zurück. Hier: die getter und setter Methoden
	 * 	der Property.
	 * 
	 * 	@return	information about symbol in html-code
	 */
	public String getHtmlInfoString()
	{
	    StringBuffer myHtmlInfo = new StringBuffer();
	    // Rows appear only for accessors that are set and follow the parent's rows.
	    if (getGetter() != null) {
		    myHtmlInfo.append("<tr><th>Getter Method:</th>");
		    myHtmlInfo.append("<td>" + getGetter().getFullName() + "</td></tr>");
	    	}
	    if (getSetter() != null) {
		    myHtmlInfo.append("<tr><th>Setter Method:</th>");
		    myHtmlInfo.append("<td>" + getSetter().getFullName() + "</td></tr>");
	    	}		
    	return super.getHtmlInfoString() + myHtmlInfo.toString();
	}
	
	/**
	 *	@return	a String acts as an identifier of a class type
	 */
	public String getSymbolTypeCheckerIdentifier() {
		// Extends the parent identifier, so a property's identifier still begins with the
		// attribute's one.
		return super.getSymbolTypeCheckerIdentifier() + "/Property/";
	}

}
