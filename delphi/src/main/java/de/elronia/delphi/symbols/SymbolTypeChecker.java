package de.elronia.delphi.symbols;

import java.util.Hashtable;

public class SymbolTypeChecker {

		private SymbolTypeChecker() {
		}

	/**
	 * The cache is keyed by runtime class, so an identifier must never depend on instance state.
	 */
	private static Hashtable symbolTypes = new Hashtable();
	
	/**
	 * Checks the type of a symbol against a hardcoded identifier string
	 * instead of using reflection. The identifier of each symbol class is
	 * cached per class after its first lookup.
	 * 
	 * Whenever the Symbol class structure changes, the identifiers have to
	 * be kept correct.
	 * 
	 * The return string is hardcoded in the symbol classes like this :
	 * 
	 *    public String getSymbolTypeCheckerIdentifier() {
	 *      return super.getSymbolTypeCheckerIdentifier() + "/<this fancy symbol class name>/";
	 *    }
	 * @param symbol
	 * @param className the class name to check without any dots, etc.
	 * e.g. Attribute, LibraryScope, etc.
	 * @return TRUE if the symbol is an instance of the given symbol class
	 */
	static boolean isInstanceOf(Symbol symbol, String className) {
      String types = (String)symbolTypes.get(symbol.getClass());
      if (types == null) {
        types = symbol.getSymbolTypeCheckerIdentifier();
        symbolTypes.put(symbol.getClass(),types);
      }
      // The slashes keep names from matching inside longer ones: "/Typed//TypedSymbol/" matches
      // "Typed" and "TypedSymbol", but not "Symbol" through "TypedSymbol".
      return types.indexOf("/"+className+"/") != -1;
	}
	
}
