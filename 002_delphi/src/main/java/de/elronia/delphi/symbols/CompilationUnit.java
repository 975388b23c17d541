package de.elronia.delphi.symbols;

import java.io.File;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class represents a Compilation Unit.
 */
public class CompilationUnit extends SimpleSymbol implements SubScoped {
	File file;
	private Scope correspondingScope;

	public CompilationUnit() {
		super();
		file = null;
		scope = null;
	}

	public CompilationUnit(int hash) {
		super(hash);
		file = null;
		scope = null;
	}

	public CompilationUnit(String name) {
		super(name);
		file = null;
		scope = null;
	}

	/**
	 * @return parsed file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @return absolute path of the parsed file
	 */
	public String getFilename() {
		return file.getAbsolutePath();
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFilename(String filename) {
		this.file = new File(filename);
	}

	/**
	 * @return the scope associated with this compilation unit
	 */
	public Scope getCorrespondingScope() {
    	return getSubScope();
	}

    /**
     * This method returns the scope associated with this compilation unit.
     * @return Scope the associated scope or null
     */
    public Scope getSubScope() {
    	return correspondingScope;
    }

    /**
     * This method sets the scope associated with this compilation unit.
     * @param scope to set
     */
    public void setSubScope(Scope scope) {
    	this.correspondingScope = scope;
    }

	List interfaceUsesList = new Vector();

	public void addInterfaceUses(Scope unitScope){
		interfaceUsesList.add(unitScope);
	}
	
	 public List getInterfaceUsesList(){
		if (interfaceUsesList != null) return interfaceUsesList;
		return new Vector();
	}
	
	 public void setInterfaceUsesList(List list){
		interfaceUsesList = list;
	}


	List implementationUsesList = new Vector();

	public void addImplementationUses(Scope unitScope){
		implementationUsesList.add(unitScope);
	}
	
	
    public String getHtmlInfoString(){
    	StringBuffer returnString = 
            new StringBuffer(super.getHtmlInfoString());
    	if (getInterfaceUsesList() != null){
            returnString.append("<tr><th>Interface-Uses:</th>");
            returnString.append("<td>");
            ListIterator li = getInterfaceUsesList().listIterator();
        	while (li.hasNext()){
        		returnString.append(((Scope) li.next()).getName()+",");	
        	}
            returnString.append("</td></tr>");
    	}
    	if (getImplementationUsesList() != null){
            returnString.append("<tr><th>Implementation-Uses:</th>");
            returnString.append("<td>");
            ListIterator li = getImplementationUsesList().listIterator();
        	while (li.hasNext()){
        		returnString.append(((Scope) li.next()).getName()+",");	
        	}
            returnString.append("</td></tr>");
    	}
    	return returnString.toString();
    	
    }
    

	public List getImplementationUsesList(){
		return implementationUsesList;
	}

	public void setImplementationUsesList(List list){
		implementationUsesList = list;
	}
	
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier()+"/SubScoped//CompilationUnit/";
	}

	
}
