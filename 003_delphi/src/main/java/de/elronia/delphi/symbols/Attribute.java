package de.elronia.delphi.symbols;

import de.elronia.delphi.types.Type;

/**
 * Class representing a variable attribute
 * This is the basic class for ALL variables of ALL languages. Be aware of this.
 */

public class Attribute extends de.elronia.delphi.symbols.ModifiedSymbol {
	protected static final boolean DEBUG = false;			// debug mode?

	public Attribute(int nameHash) {
		super(nameHash);
	}

	/**
	 *
	 * @param type this Variables type
	 */
	public Attribute(int nameHash, de.elronia.delphi.types.Type type) {
		this.nameHash = nameHash;
		this.type = type;
	}

	public Attribute(){
		super();
	}

	public Attribute(String name) {
		super(name);
	}

	/**
	 * @param type this Variables type
	 */
	public Attribute(String name, Type type) {
		super(name);
		this.type = type;
	}

	/**
	 * @param type this Variables type
	 */
	public Attribute(String name, Type type, int visibility){
		super(name);
		this.type = type;
		setVisibility(visibility);
	}

	public String toString(){
		//retrieve full name
		String path = "";
		if (getScope() != null){
			path = getScope().getFullName();
			if (!getScope().isRootScope()) path = path + ".";
		}
		StringBuffer returnString = new StringBuffer(path+getName());
		if (getType() != null) returnString.append(" {"+getType().toString()+":'"+getType().getName()+"'");
		if (scope != null) returnString.append("/"+scope.toString() + "}");
		return returnString.toString();
	}

	 public String getSymbolTypeCheckerIdentifier(){
		   return super.getSymbolTypeCheckerIdentifier() + "/Attribute/";
	   }

}
