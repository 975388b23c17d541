package de.elronia.delphi.symbols;

import de.elronia.delphi.types.Type;

/**
 *While <code>Variable</code> is used in a broader sense for all variables, <code>Attribute</code>
 *is used to model object attributes. 
 *
 */
public class Attribute extends ModifiedSymbol{
	
	/**
	 * Unused in the methods shown here.
	 */
	protected static final boolean DEBUG=false;
	
	
	public Attribute(int nameHash) {
		super(nameHash);
		
	}
	/**
	 * Sets the fields directly instead of calling super(nameHash).
	 */
	public Attribute(int nameHash, Type type) {
		this.nameHash=nameHash;
		this.type=type;
		
	}
	
	public Attribute(){
		super();
	}
	
	public Attribute(String name) {
		super(name);
	}
	
	public Attribute(String name, Type type) {
		super(name);
		this.type=type;
	}
	/**
	 * For constructing an attribute formally correct, you have to specify its name, type and 
	 * visibility as well.
	 * @param name
	 * @param type
	 * @param visibility
	 */
	public Attribute(String name, Type type, int visibility){
		super(name);
		this.type=type;
		this.setVisibility(visibility);
		
	}
	
	
	/**
	 *  returns a string representation of the object
	 */
	public String toString(){
		// Builds e.g. "Unit1.TFoo.x {<type>:'Integer'/Unit1.TFoo}"; no dot is added after the root
		// scope's name.
		String path="";
	    if (this.getScope() != null) {
			path=this.getScope().getFullName();
			if (!getScope().isRootScope()) 
				path += ".";
		}
		StringBuffer returnString = new StringBuffer( path + this.getName());
		if (this.getType() != null){
               
			returnString.append( " {" + this.getType().toString() + ":'"+this.getType().getName()+"'");
    	} 
        // The scope is appended even when the type is null, but then without braces.
        if (scope != null) {
              returnString.append("/"  + scope.toString());
        } 
        if (this.getType() != null) returnString.append("}");
        return returnString.toString();
        
	}


	/**
	 * Each subclass appends its own segment to the inherited identifier.
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/Attribute/";
	}
    
}
