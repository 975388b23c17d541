package de.elronia.delphi.symbols;

import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.Modified;
import de.elronia.delphi.types.Type;

/**
 * Visibility codes: 0 default, 1 public, 2 published, 3 protected, 4 private, 5 automated, 6
 * strict private, 7 strict protected.
 */
public abstract class ModifiedSymbol extends TypedSymbol implements Modified
/**
 *	A ModifiedSymbol is a symbol which has a visibility modifier
 *	for example, methods, functions
 **/
{
	/*
	 *	possible values for modifiers are 
	 *
	 *	default (0), public (1), published (2), protected (3), private (4),
	 *	automated (5), strict private (6), strict protected (7)
	 */
	protected int visibility = 0;
	
	/**
	 * 	Standard Konstruktor.
	 */
	public ModifiedSymbol()
	{
		super();
	}
	
	/**
	 * 	Standard Konstruktor
	 *
	 *	@param	hash	Hash of the name of the symbol
	 */
	public ModifiedSymbol(int hash)
	{
		super(hash);
	}

	/**
	 * 	Konstruktor
	 *
	 *	@param	nameHash	hash of the name of the symbol
	 *	@param	type	type of the symbol
	 */
	public ModifiedSymbol(int nameHash, Type type)
	{
		super(nameHash, type);
	}

    public ModifiedSymbol(String name, Type type) {
    	super(name, type);
	}
	
    public ModifiedSymbol(String name) {
        super(name);
    }


	public boolean isPrivate() {
		if (visibility == 4) return true;
		return false;
	}
	
	public boolean isProtected() {
		if (visibility == 3) return true;
		return false;
	}
	
	public boolean isPublic() {
		if (visibility == 1) return true;
		return false;
	}
	
	public boolean isPublished() {
		if (visibility == 2) return true;
		return false;
	}
	
	public boolean isAutomated() {
		if (visibility == 5) return true;
		return false;
	}
	
	public boolean isStrictlyPrivate() {
		if (visibility == 6) return true;
		return false;
	}
	
	public boolean isStrictlyProtected() {
		if (visibility == 7) return true;
		return false;
	}
	
	/**
	 * Visibility 0 passes none of the checks below, so it is visible from no class.
	 */
	public boolean isVisibleFrom(ClassType cls) {
		// public symbols are always visible
		if (isPublic() || isPublished() || isAutomated()) return true;
		
		// null-value can't be handled
		if (cls == null) return false;
		
		ClassType parentClass =  null;
		CompilationUnit parentFile   =  null;
		Symbol scopeSymbol = null;
		// The owning class is known only when the symbol's scope corresponds to a ClassType.
		if (scope != null) {
			scopeSymbol = scope.getCorrespondingSymbol();
			if (scopeSymbol != null) {
				if (scopeSymbol.isInstanceOf("ClassType")) {
					parentClass = (ClassType)scopeSymbol;
				}
			}
			parentFile = scope.getCompilationUnit();
		}
		
		// protected symbol, if cls inherits parentClass
		if (parentClass != null) {
			// Strict protected is treated the same as protected here.
			if (cls.hasAncestor(parentClass) && (isStrictlyProtected() || isProtected())) return true;
			// strictly private symbol, only inside its own class
			if ((cls == parentClass) && isStrictlyPrivate()) return true;
		}
		
		// private Symbol, if both symbols are in the same file
		if (cls.getScope() != null)
			if ((parentFile != null) && (parentFile == cls.getScope().getCompilationUnit()) && isPrivate()) return true;
		
		
		return false;
	}
	
	
	/**
	 * Any int is accepted; values outside 0 to 7 match none of the predicates.
	 */
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
	
	public int getVisibility() {
		return visibility;
	}
	
	
	/**
	 * 	Gibt alle visuell wichtigen informationen in strukturierter
	 * 	Form als String zurück. Hier: Sichtbarkeit.
	 * 
	 * 	@return	information about symbol in html-code
	 */
	public String getHtmlInfoString()
	{
		StringBuffer returnString = new StringBuffer();
		returnString.append(super.getHtmlInfoString());
		returnString.append("<tr><th>Visibility:</th>");
		returnString.append("<td>" + getVisibilityString() + "</td></tr>");
		return returnString.toString();
	}
	
	/**
	 * 	Diese Funktion gibt die Visibility dieses Symbols als String zurück
	 */
	public String getVisibilityString() {
		// Returns an empty string for 0 and for unknown codes.
		String returnString = "";
		switch (getVisibility()) {
			case 1:
				returnString = "public";
				break;
			case 2:
				returnString = "published";
				break;
			case 3:
				returnString = "protected";
				break;
			case 4:
				returnString = "private";
				break;
			case 5:
				returnString = "automated";
				break;
			case 6:
				returnString = "strict private";
				break;
			case 7:
				returnString = "strict protected";
				break;
			default:
				break;
		}
		return returnString;
	}
	
	/**
	 *	@return	a String acts as an identifier of a class type
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/Modified/" + "/ModifiedSymbol/";
	}
	
}
