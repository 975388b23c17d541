package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

/**
 * A type defined on a base type.
 */
public interface BasedType {

	/**
	 * @return the base type at the end of the chain of based types
	 */
	public Type getRealBaseType();
}
