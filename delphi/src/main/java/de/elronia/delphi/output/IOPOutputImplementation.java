/*
 * Base class that gives an empty body for every IOPOutput method, so a backend overrides only the
 * events it handles and drops the rest silently. DebugOutput and GraphvizOutput extend it and
 * inherit markSelfAccess, markStaticTypeAccess and markRuntimeTypeAccess unchanged. Adding a
 * method to IOPOutput needs a matching empty body here, or this class stops compiling, since it is
 * not abstract.
 */
package de.elronia.delphi.output;

import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.types.Type;

/**
 * Being concrete rather than abstract, it can be instantiated directly as an output that does
 * nothing, which is all that NoOutput amounts to as well.
 */
public class IOPOutputImplementation implements IOPOutput {

	/**
	 * Like every method in this class, it returns without doing anything; a backend that wants
	 * these events must override it.
	 */
	public void markAttributeReference(Scope location, Attribute v) {}

	/**
	 * @see de.elronia.delphi.output.IOPOutput#markTypeReference(Scope, de.elronia.delphi.types.Type)
	 */
	public void markTypeReference(Scope location, de.elronia.delphi.types.Type t) {}

	/**
	 * @see de.elronia.delphi.output.IOPOutput#markTypeCast(Scope, de.elronia.delphi.types.Type)
	 */
	public void markTypeCast(Scope location, de.elronia.delphi.types.Type t) {}
	
	/**
	 * @see de.elronia.delphi.output.IOPOutput#markMethodReference(Scope, Method)
	 */
	public void markMethodReference(Scope location, Method f) {}

	//Declarations:

	/**
	 * @see de.elronia.delphi.output.IOPOutput#markAttributeDeclaration(Scope, Attribute)
	 */
	public void markAttributeDeclaration(Scope location, Attribute v) {}

	/**
	 * @see de.elronia.delphi.output.IOPOutput#markTypeDeclaration(Scope, de.elronia.delphi.types.Type)
	 */
	public void markTypeDeclaration(Scope location, de.elronia.delphi.types.Type t) {}

	/**
	 * @see de.elronia.delphi.output.IOPOutput#markMethodDeclaration(Scope, Method)
	 */
	public void markMethodDeclaration(Scope location, Method f) {}
	
	/* (non-Javadoc)
	 * @see de.elronia.delphi.output.IOPOutput#markSelfAccess(Scope, Symbol)
	 */
	public void markSelfAccess(Scope location, Symbol inheritedSymbol) {}
	
	/* (non-Javadoc)
	 * @see de.elronia.delphi.output.IOPOutput#markStaticTypeAccess(Scope, Symbol)
	 */
	public void markStaticTypeAccess(Scope location, Symbol typeSymbol) {}
	
	/* (non-Javadoc)
	 * @see de.elronia.delphi.output.IOPOutput#markRuntimeTypeAccess(Scope, Symbol)
	 */
	public void markRuntimeTypeAccess(Scope location, Symbol typeSymbol) {}

	/**
	 * @see de.elronia.delphi.output.IOPOutput#markNewCompilationUnit(String)
	 */
	public void markNewCompilationUnit(String name) {}

	/**
	 * @see de.elronia.delphi.output.IOPOutput#markUsesCompilationUnit(Scope, String)
	 */
	public void markUsesCompilationUnit(Scope location, String name) {}
	
	/* (non-Javadoc)
	 * @see de.elronia.delphi.output.IOPOutput#printCommentLine(String comment)
	 */
	public void printCommentLine(String comment){};
	
	/**
	 * @see de.elronia.delphi.output.IOPOutput#printAllScopeEntities(Scope)
	 */
	public void printAllScopeEntities(Scope scope){}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.output.IOPOutput#close()
	 */
	public void close() {}

}
