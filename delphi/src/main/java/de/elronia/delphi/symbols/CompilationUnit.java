package de.elronia.delphi.symbols;

import java.io.File;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Class representing a compilation unit. This class generically represents a meaningful file, being
 * MODULE in MODULA-2, UNIT in Delphi, CLASS in Java and so on.
 */

public class CompilationUnit extends SimpleSymbol implements SubScoped {

	/**
	 * Null until setFile or setFilename is called.
	 */
	File file;
	private Scope correspondingScope;

	public CompilationUnit(){
		super();
		file = null;
		// Assigning null to the inherited scope field leaves the unit unplaced until a scope adds
		// it.
		scope = null;
	}

	public CompilationUnit(int hash){
		super(hash);
		file = null;
		scope = null;
	}

	public CompilationUnit(String name){
		super(name);
		file = null;
		scope = null;
	}

	public File getFile(){
		return file;
	}

	/**
	 * Requires a file; throws NullPointerException if none was set.
	 */
	public String getFilename(){
		return file.getAbsolutePath();
	}

	public void setFile(File file){
		this.file = file;
	}

	public void setFilename(String filename){
		file = new File(filename);
	}

	/**
	 * @return the (sub)scope of this CompilationUnit
	 */
	public Scope getCorrespondingScope(){
		return getSubScope();
	}

	/**
	 * @return the (sub)scope of this CompilationUnit
	 */
	public Scope getSubScope(){
		return correspondingScope;
	}

	/**
	 * sets the (sub)scope of this CompilationUnit
	 * @param scope
	 */
	public void setSubScope(Scope scope){
		this.correspondingScope = scope;
	}

	/** A List of all units imported from this.*/
	List interfaceUsesList = new Vector();

	/**
	 * add units which are used by our interface (globally visible)
	 *
	 */
	public void addInterfaceUses(Scope unitScope){
		interfaceUsesList.add(unitScope);
	}

	/**
	 * @return a List of Scopes which represent the units which are imported by
	 * our interface.
	 */
	public List getInterfaceUsesList(){
		// Returns a fresh empty list only after setInterfaceUsesList(null); adding to that list
		// changes nothing here.
		if (interfaceUsesList != null) return interfaceUsesList;
		else return new Vector();
	}

	/**
	 * sets the units which are used by this unit
	 * @param list
	 */
	public void setInterfaceUsesList(List list){
		// The list is stored as given, not copied.
		this.interfaceUsesList = list;
	}

	List implementationUsesList = new Vector();/** A List of all units imported from this.*/

	/**
	 * add units which are used by our implementation (only in this unit visible)
	 *
	 */
	public void addImplementationUses(Scope unitScope){
		implementationUsesList.add(unitScope);
	}

 public String getHtmlInfoString(){
	// Each list is written as names with a trailing comma, e.g. "SysUtils,Classes,".
	StringBuffer returnString = new StringBuffer(super.getHtmlInfoString());
	if (getInterfaceUsesList() != null){
		returnString.append("<tr><th>Interface-Uses:</th>");
		returnString.append("<td>");

		for (ListIterator li = getInterfaceUsesList().listIterator(); li.hasNext();)
		 returnString.append(((Scope)li.next()).getName()+",");
		returnString.append("</td></tr>");
	}
	// Unlike the interface list, this list can be null after setImplementationUsesList(null), so
	// the check matters.
	if (getImplementationUsesList() != null){
		returnString.append("<tr><th>Implementation-Uses:</th>");
		returnString.append("<td>");
		for (ListIterator li = getImplementationUsesList().listIterator(); li.hasNext();)
		 returnString.append(((Scope)li.next()).getName()+",");
		returnString.append("</td></tr>");
	}
	return returnString.toString();
 }

	/**
	 * @return a List of Scopes which represent the units which are imported by our
	 * implementation
	 */
	public List getImplementationUsesList(){
		return implementationUsesList;
	}

	/**
	 * sets the units which are used by this unit
	 * @param list
	 */
	public void setImplementationUsesList(List list){
		this.implementationUsesList = list;
	}

	   public String getSymbolTypeCheckerIdentifier(){
		   return super.getSymbolTypeCheckerIdentifier() + "/SubScoped//CompilationUnit/";
	   }


}
