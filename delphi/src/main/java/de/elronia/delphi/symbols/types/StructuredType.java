package de.elronia.delphi.symbols.types;

import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.SubScoped;
import de.elronia.delphi.types.Type;

public class StructuredType extends Type implements SubScoped {

	private Scope correspondingScope;

	/**
	 * Copying from another StructuredType shares its scope object instead of copying it. For any
	 * other type, including null, the scope stays null.
	 */
	public StructuredType(Type t) {
		super(t);

		if ((t != null) && (t.isInstanceOf("StructuredType"))) {
			correspondingScope = ((StructuredType) t).getSubScope();
		}
	}

	/**
	 * Constructor for StructuredType.
	 * @param hash
	 */
	public StructuredType(int hash) {
		// The hash and name constructors leave the scope null until setSubScope is called.
		super(hash);
	}

	/**
	 * Constructor for StructuredType.
	 * @param identifier
	 */
	public StructuredType(String identifier) {
		super(identifier);
	}
	/**
	 * Returns the correspondingScope.
	 * @return Scope
	 */
	public Scope getSubScope() {
		return correspondingScope;
	}

	/**
	 * Sets the correspondingScope.
	 * @param correspondingScope The correspondingScope to set
	 */
	public void setSubScope(Scope correspondingScope) {
		this.correspondingScope = correspondingScope;
	}

    /* (non-Javadoc)
     * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
     */
    public String getSymbolTypeCheckerIdentifier() {
        return super.getSymbolTypeCheckerIdentifier() + "/SubScoped//StructuredType/";
    }
}
