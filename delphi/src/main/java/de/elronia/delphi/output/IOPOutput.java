/*
 * Callback contract through which callers report declarations, references, type casts, attribute
 * accesses and compilation units to an output backend. close ends the output, and for
 * GraphvizOutput it also completes the file.
 */
package de.elronia.delphi.output;

import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.types.Type;

import java.io.PrintStream;

public interface IOPOutput {
	
	/**
	 * Interface fields are implicitly static and final, so this is always null. Implementing
	 * classes declare their own out field, which hides it.
	 */
	public static final PrintStream out = null;
	
	//Occurrence:
	public void markAttributeReference(Scope location, Attribute v);
	public void markTypeReference(Scope location, Type t);
	public void markTypeCast(Scope location, Type t);
	public void markMethodReference(Scope location, Method f);
	
	//Declarations:
	public void markAttributeDeclaration(Scope location, Attribute v);
	public void markTypeDeclaration(Scope location, Type t);
	public void markMethodDeclaration(Scope location, Method f);

	//Attribute accesses:
	public void markSelfAccess(Scope location, Symbol symbol);
	public void markStaticTypeAccess(Scope location, Symbol symbol);
	public void markRuntimeTypeAccess(Scope location, Symbol symbol);
	
	public void markNewCompilationUnit(String name);
	public void markUsesCompilationUnit(Scope location, String name);
	public void printCommentLine(String comment);
	public void printAllScopeEntities(Scope scope);
	
	public void close();
 
}
