package de.elronia.delphi.symbols.types;

import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.types.Type;

public class ProceduralType extends Type {

	/**
	 * The method whose signature this type stands for. Either constructor may store null here.
	 */
	Method m;
	
/**
	 * Constructor for ProceduralType.
	 * @param hash
	 * @param m
	 */
	public ProceduralType(int hash, Method m) {
		super(hash);
		this.setMethod(m);
	}

	/**
	 * Constructor for ProceduralType.
	 * @param name
	 * @param m
	 */
	public ProceduralType(String name, Method m) {
		super(name);
		this.setMethod(m);
	}

/**
 * Returns the m.
 * @return Method
 */
public Method getMethod() {
	return m;
}

/**
 * Sets the m.
 * @param m The m to set
 */
public void setMethod(Method m) {
	this.m = m;
}

    /* (non-Javadoc)
     * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
     */
    public String getSymbolTypeCheckerIdentifier() {
        // Adds this class name, wrapped in slashes, after the inherited identifier segments.
        return super.getSymbolTypeCheckerIdentifier() + "/ProceduralType/";
    }
}
