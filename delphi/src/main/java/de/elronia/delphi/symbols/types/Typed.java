package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

/**
 * A symbol that has a type.
 */
public interface Typed {

	/**
	 * Type implements this by returning itself.
	 */
	public Type getType();

	public void setType(Type t);
}
