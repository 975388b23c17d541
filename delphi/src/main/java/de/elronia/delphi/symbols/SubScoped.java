/*
 * Contract for objects holding a nested Scope that can be read and replaced.
 */
package de.elronia.delphi.symbols;

public interface SubScoped {

	public Scope getSubScope();

	public void setSubScope(Scope scope);

}
