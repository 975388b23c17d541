/*
 * Debug sink that prints one readable line per reported event to standard error. Only the events
 * overridden here print. markSelfAccess, markStaticTypeAccess and markRuntimeTypeAccess fall
 * through to the empty bodies in IOPOutputImplementation.
 */
package de.elronia.delphi.output;

import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.types.Type;

import java.io.PrintStream;

public class DebugOutput extends IOPOutputImplementation implements IOPOutput{

	/**
	 * Hides the interface's null out constant; all printing in this class goes through this
	 * stream.
	 */
	PrintStream out = System.err; 
	
	public void markAttributeReference(Scope location, Attribute v) {
		out.println("Attribute-reference to "+v.getName());
	}

	public void markTypeReference(Scope location, de.elronia.delphi.types.Type t) {
		// References print the type through toString, whereas declarations and casts use getName.
		out.println("Type-reference to "+t.toString());
	}

	public void markMethodReference(Scope location, Method f) {
		out.println("Method-reference to "+f.toString());
	}
	
	//Declarations:

	public void markAttributeDeclaration(Scope location, Attribute v) {
		out.println("Attribute-declaration of "+v.getName());
	}

	public void markTypeDeclaration(Scope location, de.elronia.delphi.types.Type t) {
		out.println("Type-declaration of "+t.getName());
	}

	public void markMethodDeclaration(Scope location, Method f) {
		out.println("Method-declaration of "+f.getName());
	}


	/**
	 * There is nothing to release here; System.err is left open.
	 */
	public void close() {}

	public void markNewCompilationUnit(String name) {
		out.println("New Compilation-Unit "+name);
	}

	public void markUsesCompilationUnit(Scope location, String name) {
		out.println("Uses: "+name);		
	}
	
	public void printAllScopeEntities(Scope scope){}
	
	public void markTypeCast(Scope location, de.elronia.delphi.types.Type t){
		out.println("type-cast to "+t.getName());
	}
	
	public void printCommentLine(String comment){
		out.println("# "+comment);
	}

}
