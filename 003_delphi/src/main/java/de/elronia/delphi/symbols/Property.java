package de.elronia.delphi.symbols;

import de.elronia.delphi.types.Type;

/**
 * A property symbol.
 */
public class Property extends Attribute {

	/** The getter method. if no getter exists the value is null. */
	ModifiedSymbol getter = null;

	/** The setter method. if no setter exists the value is null. */
	ModifiedSymbol setter = null;

	public Property(int nameHash) {
		super(nameHash);
	}

	public Property(int nameHash, Type type) {
		super(nameHash, type);
	}

	public Property(String name, Type type) {
		super(name, type);
	}

	public Object clone() {
		Property clone = new Property(nameHash, type);
		clone.setScope(getScope());
		clone.setLine(getLine());
		clone.setResolved(isResolved());
		clone.setVisibility(getVisibility());
		clone.setSetter(getSetter());
		clone.setGetter(getGetter());
		return clone;
	}


	/**
	 * Gets the getter method.
	 *
	 * @return the getter method.
	 */
	public ModifiedSymbol getGetter() {
		return getter;
	}

	/**
	 * Gets the setter method.
	 *
	 * @return the setter method.
	 */
	public ModifiedSymbol getSetter() {
		return setter;
	}

	public void setGetter(ModifiedSymbol getter) {
		this.getter = getter;
	}

	public void setSetter(ModifiedSymbol setter) {
		this.setter = setter;
	}
		
	public String getHtmlInfoString() {
		StringBuffer myHtmlInfo = new StringBuffer();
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


	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/Property/";
	}
	

}
