/*
 * Writes a Graphviz DOT digraph of declarations and references to "output.dot" in the working
 * directory. The constructor opens the file and emits the header, including nodes for the root
 * scope and the predefined types. Each mark call then appends node lines or "->" edges, and close
 * writes the closing brace, so close must be the last call. Node ids come from the
 * getFormattedString overloads: quoted, lower-cased, with the scope's full name joined to the
 * symbol name by a dot. Method declarations, compilation units and type casts produce no output.
 */
package de.elronia.delphi.output;

import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.SimpleSymbol;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.types.Type;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ListIterator;

public class GraphvizOutput extends IOPOutputImplementation 
implements IOPOutput{

	PrintStream out; 

	private static String rootScopeName = "<root-scope>";
	/**
	 * Empty prefix for symbols in the root scope, so a root-level type becomes the bare node
	 * "integer" and matches the predefined nodes written in the constructor.
	 */
	private static String rootScopePath = "";
	
	/**
	 * Attribute lists appended after a node id or an edge. Colors given as three numbers are hue,
	 * saturation and value.
	 */
	private static String rootScopeStyle = 	"[shape=house,style=filled,color=\"violetred\"]";
	private static String	variableStyle = 	"[shape=box,style=filled,color=\"springgreen\"]";
	private static String	variableDeclStyle = "[label=\"declares\",color=\"springgreen\"]";
	private static String	variableRefStyle =	"[label=\"uses\",color=\"springgreen\"]";
	private static String	typeStyle = 		"[shape=diamond,style=filled,color=\".7 .3 1.0\"]";
	private static String	preDefTypeStyle = 	"[shape=diamond,style=filled,color=\".6 .3 1.0\"]";
	private static String typeDeclStyle =		"[label=\"declares\",color=\".7 .3 1.0\"]";
	private static String typeRefStyle =		"[label=\"usesType\",color=\".7 .3 1.0\"]";
	private static String hasTypeStyle = 	"[label=\"hasType\",color=\".7 .3 1.0\"]";
	private static String	methodStyle = 		"[shape=triangle,style=filled,color=\"crimson\"]";
	private static String	methodDeclStyle = 	"[color=\"crimson\",label=\"declares\"]";
	private static String	methodCallStyle = 	"[color=\"crimson\",label=\"calls\"]";
	
	
	public GraphvizOutput (){
		try{
			out = new PrintStream(new FileOutputStream("output.dot"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The header sets a fixed page size in inches, and ratio=fill stretches the layout to fill
		// that page.
		out.println("digraph OP {");
		out.println("size=\"7.5,10.9\"");
		out.println("ratio=fill");
		out.println("\""+rootScopeName+"\" "+rootScopeStyle+";");
		out.println("\""+rootScopePath+"<array>\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"<record>\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"<range>\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"<enum>\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"< file>\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"<class>\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"<set>\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"nil\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"integer\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"string\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"double\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"real\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"boolean\" "+preDefTypeStyle+";");
		out.println("\""+rootScopePath+"tobject\" "+preDefTypeStyle+";");
	}

	public void markAttributeReference(Scope location, Attribute v) {
		out.print(getFormattedString(location));
		out.print("->");
		out.print(getFormattedString(v));
		out.print(" "+variableRefStyle); 
		out.println(";");
	}

	public void markTypeReference(Scope location, de.elronia.delphi.types.Type t) {
		out.print(getFormattedString(location));
		out.print("->");
		out.print(getFormattedString(t));
		out.print(" "+typeRefStyle);
		out.println(";");
	}

	public void markMethodReference(Scope location, Method f) {
		// The called method's node id is built from the calling scope, not from the method's own
		// scope. For example, scope "Unit1.TForm1" and method "Paint" give "unit1.tform1.paint".
		// The node line repeats on every call, and DOT treats the repeats as one node.
		out.print(getFormattedString(location,f));
		out.println(" "+methodStyle+";");
		out.print(getFormattedString(location));
		out.print("->");
		out.print(getFormattedString(location,f)); 
		out.print(" "+methodCallStyle);
		out.println(";");
	}
	
	//Declarations:

	public void markAttributeDeclaration(Scope location, Attribute v) {
		out.println(getFormattedString(location,v)+" "+variableStyle+";");
		out.print(getFormattedString(location));
		out.print("->");
		out.print(getFormattedString(location,v));
		out.print(" "+variableDeclStyle);
		out.println(";");

		// The hasType edge starts at the attribute id built from the attribute's own scope. That
		// id matches the node written above when this scope equals location.
		Type t = v.getType();
		out.print(getFormattedString(v));
		out.print("->");
		out.print(getFormattedString(t));
		out.print(" "+hasTypeStyle); 
		out.println(";");
	}

	public void markTypeDeclaration(Scope location, de.elronia.delphi.types.Type t) {		
		out.println(getFormattedString(t)+" "+typeStyle+";");
		out.print(getFormattedString(location));
		out.print("->");
		out.print(getFormattedString(t));
		out.print(" "+typeDeclStyle);
		out.println(";");
		// For class types, each superclass gets one hasType edge. The edge runs from the class,
		// named in the declaring scope, to the superclass named in its own scope, or with the root
		// prefix when that scope is null or root.
		if((t!=null) && (t.isInstanceOf("ClassType"))){
			for(ListIterator li = ((ClassType) t).getSuperClasses().listIterator(); li.hasNext();){
				Type currentType = (Type) li.next();
				out.print(getFormattedString(location,t));
				out.print("->");
				out.print("\"");
				//print Scope AND Name:
				//pre-part:
				if(currentType.getScope() != null
				&& !currentType.getScope().isRootScope()){
					out.print(currentType.getScope().getFullName().toLowerCase()+".");
				} else {
					out.print(rootScopePath);
				}
				//post-part:
				out.print(currentType.getName().toLowerCase());
				out.print("\"");
				out.print(" "+hasTypeStyle);
				out.println();
			}			
		}

	}

	public void markMethodDeclaration(Scope location, Method f) {	}

	/**
	 * The closing brace ends the digraph; without this call the file is not a complete DOT graph.
	 */
	public void close() {
		out.println("}");
		out.close();
	}
	
	
	/**
	 * Id of a symbol placed in the given scope. The root scope gives just the name; otherwise, for
	 * example, scope "Unit1" and symbol "X" give "unit1.x".
	 */
	private String getFormattedString(Scope scope, SimpleSymbol sym){
		String formatted = "\"";
		//Scope-Part:
		if(scope.isRootScope()){
			formatted += rootScopePath;
		} else {
			formatted += scope.getFullName().toLowerCase()+".";
		}
		//Name-part:
		formatted += sym.getName().toLowerCase();
		formatted += "\"";
		return formatted.toLowerCase();
	}

	/**
	 * Id of a scope node itself. The root scope maps to "<root-scope>", the node styled in the
	 * constructor.
	 */
	private String getFormattedString(Scope scope){
		String formatted = "\"";
		//Scope/Name-Part:
		if(scope.isRootScope()){
			formatted += rootScopeName;
		} else {
			formatted += scope.getFullName().toLowerCase();
		}
		formatted += "\"";
		
		return formatted.toLowerCase();
	}

	/**
	 * Same as the two-argument form, but it uses the symbol's own scope and treats a null scope as
	 * root.
	 */
	private String getFormattedString(SimpleSymbol sym){
		String formatted = "\"";
		//Scope-Part:
		if((sym.getScope() == null) || (sym.getScope().isRootScope())){
			formatted += rootScopePath;
		} else {
			formatted += sym.getScope().getFullName().toLowerCase()+".";
		}
		//Name-part:
		formatted += sym.getName().toLowerCase();
		formatted += "\"";
		
		return formatted.toLowerCase();
	}

	public void markNewCompilationUnit(String name) {
		 
	}

	public void markUsesCompilationUnit(Scope location, String name) {
		 
	}
	
	public void printAllScopeEntities(Scope scope){}
	
	public void markTypeCast(Scope location, de.elronia.delphi.types.Type t){}
	
	public void printCommentLine(String comment){
		// Lines starting with "//" are comments in DOT, so the graph still parses.
		out.println("//"+comment);
	}

}
