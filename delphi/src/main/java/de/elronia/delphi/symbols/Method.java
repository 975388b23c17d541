package de.elronia.delphi.symbols;

import de.elronia.delphi.types.Type;

import java.util.Iterator;
import java.util.List;

/**
 * A procedure, function, constructor or destructor; its type is the result type.
 */
public class Method extends ModifiedSymbol {

	// the parameters (Attributes)
	private List parameters;

	/**
	 * Stays null until the method's body has been measured.
	 */
	private CodeblockInfo codeblockInfo = null;

	/**
	 * parameters holds Attributes and must not be null; the other methods iterate it without
	 * checks.
	 */
	public Method(String name, Type type, List parameters) {
		super(name, type);
		this.parameters = parameters;
	}

	/**
	 * @return List of the parameters (Attributes)
	 */
	public List getParameters() {
		return parameters;
	}

	/**
	 * @return the parameter types, e.g. "Integer,String"
	 */
	public String parameterListToString() {
		// Untyped parameters give empty entries, e.g. (Integer, untyped, String) gives
		// "Integer,,String".
		StringBuffer returnString = new StringBuffer();
		for (Iterator it = parameters.iterator(); it.hasNext();) {
			Type t = ((Attribute) it.next()).getType();
			returnString.append(t == null ? "" : t.getName());
			if (it.hasNext()) returnString.append(",");
		}
		return returnString.toString();
	}

	/**
	 * @return the signature, e.g. "Add/Integer,String"
	 */
	public String getNameWithParameters() {
		// Scope.addSymbol compares this string, ignoring case, to detect duplicate overloads.
		return getName() + "/" + parameterListToString();
	}

	/**
	 * @return true if the scope holds further methods of this name
	 */
	public boolean isOverloaded() {
		if (getScope() == null) return false;
		// The scope holds all methods of one name in a single MethodComposite, found by name hash.
		Symbol sym = getScope().getSymbol(this);
		return sym != null && sym.isInstanceOf("MethodComposite")
			&& ((MethodComposite) sym).getOverloadedMethods().size() > 1;
	}

	/**
	 * @return 1 for a procedure (no result), 0 otherwise
	 */
	public int getCategory() {
		// 1 when there is no result type or the result is the nil type.
		if (getType() == null || getType().isNilType()) return 1;
		return 0;
	}

	/**
	 * @return the figures of the method's body, null if unknown
	 */
	public CodeblockInfo getCodeblockInfo() {
		return codeblockInfo;
	}

	public void setCodeblockInfo(CodeblockInfo codeblockInfo) {
		this.codeblockInfo = codeblockInfo;
	}

	/**
	 * Takes this method as a call and finds the declared method of its name that
	 * accepts its parameters.
	 * @return the declared method or null
	 */
	public Method getMethodForThisCall(ScopingEngine se) {
		// The first compatible overload in insertion order wins, even if a later one matches more
		// closely.
		Symbol sym = se.resolve(getName());
		if (sym == null || !sym.isInstanceOf("MethodComposite")) return null;
		for (Iterator it = ((MethodComposite) sym).getOverloadedMethods().iterator(); it.hasNext();) {
			Method candidate = (Method) it.next();
			if (candidate.isCompatible(this)) return candidate;
		}
		return null;
	}

	/**
	 * @return true if this method accepts the parameters of m: as many, each
	 *         assignable to its parameter (untyped parameters take anything)
	 */
	public boolean isCompatible(Method m) {
		// Differing counts never match, so default parameters are not considered.
		if (m.getParameters().size() != parameters.size()) return false;
		for (int i = 0; i < parameters.size(); i++) {
			Type mine = ((Attribute) parameters.get(i)).getType();
			Type other = ((Attribute) m.getParameters().get(i)).getType();
			// The direction matters: m's argument type must be assignable to this method's
			// parameter type.
			if (mine != null && other != null && !other.isAssignmentCompatible(mine)) return false;
		}
		return true;
	}

	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/Method/";
	}
}
