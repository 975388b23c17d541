package de.elronia.delphi.symbols;

import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.Modified;
import de.elronia.delphi.types.Type;

/**
 * Abstract class for every symbol with visibility definitions.
 */
public abstract class ModifiedSymbol extends TypedSymbol implements Modified {

	// visibility as defined in Modified
	protected int visibility	= 0;

	public ModifiedSymbol() {
		super();
	}

	public ModifiedSymbol(int hash) {
		super(hash);
	}

	public ModifiedSymbol(int nameHash, Type type) {
		super(nameHash, type);
	}

	public ModifiedSymbol(String name, Type type) {
		super(name, type);
	}

	public ModifiedSymbol(String name) {
		super(name);
	}

	public boolean isPrivate() {
		return (visibility==4);
	}

	public boolean isProtected() {
		return (visibility==3);
	}

	public boolean isPublic() {
		return (visibility==1);
	}

	public boolean isPublished() {
		return (visibility==2);
	}

	public boolean isAutomated() {
		return (visibility==5);
	}

	public boolean isStrictlyPrivate() {
		return (visibility==6);
	}

	public boolean isStrictlyProtected() {
		return (visibility==7);
	}

	/**
	 * Returns true, if this Symbol is visible from the scope of the given class.
	 * 
	 * @param cls The class which makes the access.
	 * @return true, if the Symbol can be accessed from the given class.
	 */
	public boolean isVisibleFrom( ClassType cls ) {
		// Public?
		if ( isPublic() || isPublished() || isAutomated() ){
			// public is visible from everywhere.
			return true;
		} else if ( cls==null ) {
			return false;
		} else {
			// Protected or private.
			// Default parameters.
			ClassType	parentClass	= null;
			CompilationUnit	parentFile	= null;
			if (scope!=null) {
				Symbol res = scope.getCorrespondingSymbol();
				if (res != null && res.isInstanceOf("ClassType")){
					parentClass = (ClassType)res;
				}

				parentFile = scope.getCompilationUnit();
			}

			// Must be containing class? Strictly protected or protected?
			if ( parentClass!=null ) {
				if ( cls.hasAncestor(parentClass) && (isStrictlyProtected() || isProtected()) ){
					return true;
				}
			}

			// Private?

			// Visible in same file?
			Scope clsScope = cls.getScope();
			if ( clsScope!=null ) {
				if ( parentFile!=null && parentFile==cls.getScope().getCompilationUnit() && isPrivate() ){
					return true;
				}
			}
		}
		return false;
	}
	
	public void setVisibility(int vis){
		visibility = vis;
	}


	public int getVisibility(){
		return visibility;
	}

	
	public String getHtmlInfoString() {
		StringBuffer returnString = new StringBuffer();
		returnString.append(super.getHtmlInfoString());
		returnString.append("<tr><th>Visibility:</th>");
		returnString.append("<td>" + this.getVisibilityString() + "</td></tr>");
		return returnString.toString();
	}
	
	
	public String getVisibilityString(){
		String returnString = "";
		switch (this.getVisibility()) {
		 	case 4: returnString = "private"; break;
		 	case 3: returnString = "protected"; break;
		 	case 1: returnString = "public"; break;
		 	case 2: returnString = "published"; break;
		 	case 5: returnString = "automated"; break;
		}
		return returnString;
	}


	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/Modified//ModifiedSymbol/";
	}
	
}
