package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

/**
 * A type defined on an ordinal base type.
 */
public interface OrdinalBasedType extends BasedType {

	/**
	 * SubrangeType ignores null and non-ordinal arguments here.
	 */
	public void setBaseType(Type t);
}
