/*
 * Keeps the process-wide state of an Object Pascal (.pas) project analysis in static fields: the
 * registered source files, a table of per-unit entries, excluded files, units whose files were not
 * found, and a root scope with a child scope for unresolved symbols. Class initialization fills
 * the root scope with built-in types, boolean constants, a chr function and a few base classes and
 * interfaces, marks them resolved, takes snapshots of them, and reads config.ini into properties.
 * Callers register files with addProjectFile or units with addUnit, which
 * readDeclarationsFromCompilationUnit also calls on demand. Sources are located through a search
 * path built lazily from the properties, and the file list is walked with reset, hasNext and next.
 * resetProject clears the per-analysis state back to the predefined symbols so another analysis
 * can run.
 */
package de.elronia.delphi;

import de.elronia.delphi.output.IOPOutput;
import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.ScopingEngine;
import de.elronia.delphi.symbols.ScopingException;
import de.elronia.delphi.symbols.StringTabelle;
import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.symbols.types.CharacterType;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.EnumeratedType;
import de.elronia.delphi.symbols.types.IntegerType;
import de.elronia.delphi.symbols.types.NilType;
import de.elronia.delphi.symbols.types.OrdinalType;
import de.elronia.delphi.symbols.types.PointerType;
import de.elronia.delphi.symbols.types.Range;
import de.elronia.delphi.symbols.types.RealType;
import de.elronia.delphi.symbols.types.StringType;
import de.elronia.delphi.symbols.types.UserDefinedType;
import de.elronia.delphi.symbols.types.VariantType;
import de.elronia.delphi.types.Type;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class OPProjectManager {
	
	/**
	 * Filenames in the order they were registered, with no duplicates by exact string; hasNext and
	 * next walk it through currentFilelistEntry.
	 */
	private static Vector fileList = new Vector();
	
	/**
	 * Maps a unit name to its ProjectListEntry. addProjectListEntry keeps only the first entry per
	 * key, and next, getProjectListEntry and readDeclarationsFromCompilationUnit lower-case the
	 * name before looking it up.
	 */
	private static Hashtable projectList = new Hashtable();
	
	/**
	 * Filenames as given to addExcludeFile, stored as both key and value. addProjectListEntry
	 * tests it with an absolute path, so an exclusion only takes effect when it was added in that
	 * same absolute form.
	 */
	private static Hashtable excludeList = new Hashtable();
	
	/**
	 * Unit names for which addUnit found no file; entries are only ever added here, and
	 * resetProject empties it.
	 */
	private static Vector notFoundList = new Vector();
	
	private static IOPOutput output = null;
	
	private static Scope projectScope = new Scope(null, Scope.ROOT_SCOPE_NAME);

	/**
	 * Child of the root scope; resetProject strips its symbols and child scopes but keeps the
	 * scope object itself.
	 */
	private static Scope unresolvedScope =
		new Scope(projectScope, Scope.UNRESOLVED_SCOPE_NAME);
		
	/**
	 * Starts as the Integer type defined in the static block below and can be replaced through
	 * setConstantType.
	 */
	private static OrdinalType constantType;
	
	private static GeneralMapper statementMapper = new GeneralMapper();
	
	private static final boolean INSERT_DEBUG_SYMBOLS = true;
	
	static {
		// The engine starts in projectScope. Each createNewScope below is paired with prevScope,
		// so the next built-in scope is again created from the root.
		ScopingEngine se = new ScopingEngine(projectScope);
		NilType nilType = null;
		try {
			nilType = new NilType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		projectScope.addSymbol(NilType.get());

		OrdinalType typeInteger = new IntegerType("Integer");
		typeInteger.setRange(new Range("-2147483648", "2147483647"));
		projectScope.addSymbol(typeInteger);
		// Integer is added to the root scope, handed to Type, and becomes the initial
		// constantType; Longint below has the same bounds but is a separate symbol.
		Type.setIntegerType((IntegerType) typeInteger);
		constantType = typeInteger;
		
		OrdinalType cardinalType = new IntegerType("Cardinal");
		cardinalType.setRange(new Range("0", "4294967295"));
		projectScope.addSymbol(cardinalType);

		OrdinalType byteType = new IntegerType("Byte");
		byteType.setRange(new Range("0", "255"));
		projectScope.addSymbol(byteType);

		OrdinalType shortintType = new IntegerType("Shortint");
		shortintType.setRange(new Range("-128", "127"));
		projectScope.addSymbol(shortintType);

		OrdinalType smallintType = new IntegerType("Smallint");
		smallintType.setRange(new Range("-32768", "32767"));
		projectScope.addSymbol(smallintType);

		OrdinalType longintType = new IntegerType("Longint");
		longintType.setRange(new Range("-2147483648", "2147483647"));
		projectScope.addSymbol(longintType);

		OrdinalType int64Type = new IntegerType("Int64");
		int64Type.setRange(new Range("-9223372036854775808", "9223372036854775807"));
		projectScope.addSymbol(int64Type);
		Type.setInt64Type((IntegerType) int64Type);

		OrdinalType wordType = new IntegerType("Word");
		wordType.setRange(new Range("0", "65535"));
		projectScope.addSymbol(wordType);

		OrdinalType longwordType = new IntegerType("Longword");
		longwordType.setRange(new Range("0", "4294967295"));
		projectScope.addSymbol(longwordType);

		// (-2)^63 is -9223372036854775808 because the exponent is odd, so adding one gives
		// -9223372036854775807. The upper bound is 2^63 - 1 = 9223372036854775807, so Comp is
		// symmetric and one value narrower than Int64 at the bottom.
		OrdinalType compType = new IntegerType("Comp");
		compType.setRange(
			new Range(
				new BigInteger("-2").pow(63).add(BigInteger.ONE),
				new BigInteger("2").pow(63).subtract(BigInteger.ONE)));
		projectScope.addSymbol(compType);

		StringType typeString = new StringType("String");
		Type.setStringType(typeString);
		projectScope.addSymbol(typeString);
		
		StringType typeShortString = new StringType("ShortString");
		projectScope.addSymbol(typeShortString);
		
		StringType typeAnsiString = new StringType("AnsiString");
		projectScope.addSymbol(typeAnsiString);
		
		StringType typeWideString = new StringType("WideString");
		projectScope.addSymbol(typeWideString);

		RealType realType = new RealType("Real");
		projectScope.addSymbol(realType);
		Type.setRealType(realType);
		projectScope.addSymbol(new RealType("Real48"));
		RealType typeSingle = new RealType("Single");
		projectScope.addSymbol(typeSingle);
		RealType typeDouble = new RealType("Double");
		projectScope.addSymbol(typeDouble);
		RealType typeExtended = new RealType("Extended");
		projectScope.addSymbol(typeExtended);
		Type.setExtendedType(typeExtended);
		RealType typeCurrency = new RealType("Currency");
		projectScope.addSymbol(typeCurrency);
		
		CharacterType characterType = new CharacterType("Char");
		projectScope.addSymbol(characterType);
		Type.setCharacterType(characterType);
		projectScope.addSymbol(new CharacterType("AnsiChar"));
		projectScope.addSymbol(new CharacterType("WideChar"));

		// The two Attribute objects false and true are added to the root scope once and then
		// shared by all four boolean enumerations; only this first enumeration is registered with
		// Type.setBooleanType and named Boolean.
		EnumeratedType boolType = new EnumeratedType();
		Type.setBooleanType(boolType);
		Attribute tempAttribFalse = new Attribute("false", boolType);
		projectScope.addSymbol(tempAttribFalse);
		boolType.addEnumerationElement(tempAttribFalse);
		Attribute tempAttribTrue = new Attribute("true", boolType);
		projectScope.addSymbol(tempAttribTrue);
		boolType.addEnumerationElement(tempAttribTrue);
		projectScope.addSymbol(boolType);
		projectScope.addSymbol(new UserDefinedType("Boolean", boolType));
		
		// ByteBool, WordBool and LongBool each get their own enumeration object holding the same
		// false and true attributes, wrapped in a named UserDefinedType; the unnamed enumerations
		// are added to the root scope as well.
		boolType = new EnumeratedType();
		boolType.addEnumerationElement(tempAttribFalse);
		boolType.addEnumerationElement(tempAttribTrue);
		projectScope.addSymbol(boolType);
		projectScope.addSymbol(new UserDefinedType("ByteBool", boolType));
		
		boolType = new EnumeratedType();
		boolType.addEnumerationElement(tempAttribFalse);
		boolType.addEnumerationElement(tempAttribTrue);
		projectScope.addSymbol(boolType);
		projectScope.addSymbol(new UserDefinedType("WordBool", boolType));
		
		boolType = new EnumeratedType();
		boolType.addEnumerationElement(tempAttribFalse);
		boolType.addEnumerationElement(tempAttribTrue);
		projectScope.addSymbol(boolType);
		projectScope.addSymbol(new UserDefinedType("LongBool", boolType));

		VariantType variantType = new VariantType("Variant");
		projectScope.addSymbol(variantType);
		VariantType oleVariantType = new VariantType("OleVariant");
		projectScope.addSymbol(oleVariantType);

		ClassType interfaceType = new ClassType("IUnknown");
		interfaceType.setInterface(true);
		projectScope.addSymbol(interfaceType);
		// Each built-in class, interface or function gets its own scope named after it and linked
		// back to its symbol through setCorrespondingSymbol.
		se.createNewScope(interfaceType.getName()).setCorrespondingSymbol(
			interfaceType);
		// The same pattern repeats for every built-in scope below: if stepping back with prevScope
		// fails, a message is printed and the process ends with status 1.
		try {
			se.prevScope();
		} catch (ScopingException e) {
			System.err.println("ScopingException while creating default-types");
			System.exit(1);
		}
		
		// chr takes one Integer-typed parameter and returns Char. It reads Type.getIntegerType and
		// Type.getCharacterType, so it depends on the setters having run above.
		List paramList = new Vector();
		paramList.add(new Attribute("integervalue", Type.getIntegerType()));
		Method chr_method = new Method("chr", Type.getCharacterType(), paramList);
		projectScope.addSymbol(chr_method);
		se.createNewScope(chr_method.getName()).setCorrespondingSymbol(chr_method);
		try {
			se.prevScope();
		} catch (ScopingException e) {
			System.err.println("ScopingException while creating default-types");
			System.exit(1);
		}
		
		ClassType typeTObject = new ClassType("TObject");
		projectScope.addSymbol(typeTObject);
		se.createNewScope(typeTObject.getName()).setCorrespondingSymbol(typeTObject);
		try {
			se.prevScope();
		} catch (ScopingException e) {
			System.err.println("ScopingException while creating default-types");
			System.exit(1);
		}
		
		// TDate and TForm are declared with TObject as their parent class; TObject itself is given
		// none.
		ClassType type = new ClassType("TDate", typeTObject);
		projectScope.addSymbol(type);
		se.createNewScope(type.getName()).setCorrespondingSymbol(type);
		try {
			se.prevScope();
		} catch (ScopingException e) {
			System.err.println("ScopingException while creating default-types");
			System.exit(1);
		}
		
		type = new ClassType("TForm", typeTObject);
		projectScope.addSymbol(type);
		se.createNewScope(type.getName()).setCorrespondingSymbol(type);
		try {
			se.prevScope();
		} catch (ScopingException e) {
			System.err.println("ScopingException while creating default-types");
			System.exit(1);
		}
		
		ClassType dispinterfaceType = new ClassType("IDispatch");
		dispinterfaceType.setDispinterface(true);
		projectScope.addSymbol(dispinterfaceType);
		se.createNewScope(dispinterfaceType.getName()).setCorrespondingSymbol(
			dispinterfaceType);
		try {
			se.prevScope();
		} catch (ScopingException e) {
			System.err.println("ScopingException while creating default-types");
			System.exit(1);
		}
		
		// Each pointer type points at a type created above; PString points at AnsiString, not
		// String.
		projectScope.addSymbol(new PointerType("PAnsiString", typeAnsiString));
		projectScope.addSymbol(new PointerType("PString", typeAnsiString));
		projectScope.addSymbol(new PointerType("PCurrency", typeCurrency));
		projectScope.addSymbol(new PointerType("PDouble", typeDouble));
		projectScope.addSymbol(new PointerType("PExtended", typeExtended));
		projectScope.addSymbol(new PointerType("PSingle", typeSingle));
		projectScope.addSymbol(new PointerType("PInteger", typeInteger));
		projectScope.addSymbol(new PointerType("PInteger", typeInteger));
		projectScope.addSymbol(new PointerType("PShortString", typeShortString));
		projectScope.addSymbol(new PointerType("PWideString", typeWideString));
		projectScope.addSymbol(new PointerType("PWideString", typeWideString));
		projectScope.addSymbol(new PointerType("PVariant", variantType));
		projectScope.addSymbol(new PointerType("POleVariant", oleVariantType));
		projectScope.addSymbol(new PointerType("PIUnknown", interfaceType));
		
		// all built-in symbols count as resolved
		Iterator li = projectScope.getSymbols().iterator();
		while (li.hasNext()) {
			((Symbol) li.next()).setResolved(true);
		}
	}
	
	// what the static block above predefines: resetProject() goes back to it
	private static final Collection predefinedSymbols = projectScope.getSymbols();

	/**
	 * Static initializers run in textual order, so these snapshots are taken after the static
	 * block above. predefinedScopes and predefinedNames are copies made by the Vector and
	 * Hashtable constructors, so later analyses do not change them.
	 */
	private static final List predefinedScopes = new Vector(projectScope.getChildScopes());

	private static final Hashtable predefinedNames = new Hashtable(StringTabelle.getTable());

	/**
	 * Filled once from config.ini in the working directory. The keys read in this class are
	 * ProjectBasePath, include_path, dontSpawnSubparsers and unit-dependencies.
	 */
	static Properties properties = new Properties();

	static {
		try {
			FileInputStream config = new FileInputStream("config.ini");
			properties.load(config);
			config.close();
		} catch (FileNotFoundException e) {
			// without config.ini the defaults are used
		} catch (IOException e) {
		}
	}

	/**
	 * Position of the next filename for next(); reset and resetProject both set it back to 0.
	 */
	private static int currentFilelistEntry = 0;

	/**
	 * Empty until getSearchPath first runs; resetProject clears it so the next lookup rebuilds it
	 * from the current properties.
	 */
	static List searchPath = new Vector();

	/**
	 * adds a Project-File
	 * @param filename
	 * @param compUnitName
	 */
	public static void addProjectFile(
		String filename,
		String compUnitName) {

		// With no filename the unit is located through getFilenameForCompilationUnit. The assert
		// only catches a failed lookup when assertions are enabled; otherwise a null name flows
		// into ProjectListEntry.
		String tempFilename;
		if (filename == null) {
			tempFilename = getFilenameForCompilationUnit(compUnitName);
		} else {
			tempFilename = filename;
		}
		assert (tempFilename != null);
		
		ProjectListEntry ple;
		
		// Without a unit name, one is taken from the file name, so "src/Main.dpr" yields "Main".
		if (compUnitName == null || compUnitName.length() == 0) {
			ple =
				new ProjectListEntry(
					tempFilename,
					extractUnitName(tempFilename),
					true);
		} else {
			ple = new ProjectListEntry(tempFilename, compUnitName, true);
		}
		
		// A file registered twice only prints a notice. The entry is still passed on, and
		// addProjectListEntry drops it if the unit name is already taken.
		if (! fileList.contains(ple.getFilename())) {
			addFileToFileList(ple.getFilename());
		} else {
			System.err.println("File '" + tempFilename + "' is already part of the Project.");
		}
		addProjectListEntry(ple);
	}

	/**
	 * adds a Unit to the Project
	 * not if File to Unit could not be find
	 * @param compUnitName of a Unitname
	 */
	public static void addUnit(String compUnitName) {
		assert (compUnitName != null);

		String tempFilename = getFilenameForCompilationUnit(compUnitName);

		// When no file is found, the unit is recorded in notFoundList and no entry is created, so
		// later lookups by this name still miss.
		if (tempFilename == null) {
			OPDebug.debugPrint(2, "File for Unit '" + compUnitName + "' not found");
			// The loop breaks on an exclude entry equal to "<unit>.pas" or ending in
			// "\<unit>.pas", ignoring case. Without a match, current is left at the last entry,
			// and the check below only needs it to end in "<unit>.pas". For unit Foo,
			// "C:\src\Foo.pas" matches and adds the exclude-list note to the debug output.
			Enumeration excludedFiles = excludeList.elements();
			String current = null;
			while (excludedFiles.hasMoreElements()) {
				current = (String)excludedFiles.nextElement();
				if ((current.equalsIgnoreCase(compUnitName + ".pas")) || current.toLowerCase().endsWith(("\\" + compUnitName + ".pas").toLowerCase())) {
					break;
				}
			}
			if (current != null && current.toLowerCase().endsWith((compUnitName + ".pas").toLowerCase())) {
				OPDebug.debugPrint(2, ", file is on exclude-list");
			}
			OPDebug.debugPrintln(2, ".");
			
			notFoundList.add(compUnitName);
		} else {
			ProjectListEntry ple = new ProjectListEntry(tempFilename, compUnitName);
			addFileToFileList(ple.getFilename());
			// With dontSpawnSubparsers set to true, every unit reached through addUnit is
			// registered but marked excluded, so readDeclarationsFromCompilationUnit will not read
			// its declarations.
			if (Boolean.parseBoolean(properties.getProperty("dontSpawnSubparsers", "false"))) {
				System.err.println("Warning! Option 'dontSpawnSubparsers' is set!");
				ple.setExcluded(true);
			}			
			addProjectListEntry(ple);

		}
	}

	private static void addProjectListEntry(ProjectListEntry ple) {
		// Exclusion is decided once, when the entry is added; files excluded later through
		// addExcludeFile do not affect entries already in the table.
		if (excludeList.get(new File(ple.getFilename()).getAbsolutePath()) != null) {
			ple.setExcluded(true);
		}
		if (projectList.get(ple.getUnitname()) == null) {
			projectList.put(ple.getUnitname(), ple);
		}
	}
	
	private static void addFileToFileList(String filename) {
		if (! fileList.contains(filename)) {
			fileList.addElement(filename);
		}
	}

	/**
	 * excludes a Project-File from beeing processed
	 * @param filename
	 */
	public static void addExcludeFile(String filename) {
		assert (filename != null);

		excludeList.put(filename, filename);
	}

	
	public static void readDeclarationsFromCompilationUnit(String compilationUnitName) {
		// On a miss, addUnit is tried once. If the unit's file cannot be found, the second lookup
		// also returns null and the call does nothing.
		ProjectListEntry current = (ProjectListEntry) projectList.get(compilationUnitName.toLowerCase());
		if (current == null) {
			addUnit(compilationUnitName);
			current = (ProjectListEntry) projectList.get(compilationUnitName.toLowerCase());
		}
		
		if (current != null) {
			assert (current != null);
			// Excluded entries are only logged; included ones are read at most once, guarded by
			// isAnalyzed.
			if (current.isExcluded()) {
				OPDebug.debugPrintln(1, "File '" + current.getFilename() + "' is excluded." + (Boolean.parseBoolean(properties.getProperty("dontSpawnSubparsers", "false")) ? " DONT_SPAWN_SUBPARSERS enabled":""));
			} else if (!current.isAnalyzed()) {
				current.readDeclarations();
			}
		}
	}

	public static Scope getProjectScope() {
		return projectScope;
	}

	/**
	 * Iterator likewise behavior
	 * 
	 * @return boolean
	 */
	public static boolean hasNext() {
		return (currentFilelistEntry < fileList.size());
	}

	/**
	 * Iterator likewise behavior
	 * 
	 * @return the ProjectListEntry of the next file
	 */
	public static ProjectListEntry next() {
		// The entry is found by stripping the filename to its stem. next therefore returns null
		// when no entry is stored under the lower-cased stem, for example when addProjectFile was
		// given a unit name that differs from the file name. Call it only after hasNext returns
		// true, since elementAt throws past the end.
		String tempUnitname = extractUnitName((String) fileList.elementAt(currentFilelistEntry));
		assert (tempUnitname != null);
		currentFilelistEntry++;
		return (ProjectListEntry) projectList.get(tempUnitname.toLowerCase());
	}

	/**
	 * puts the Iterator at the first Element on next calls
	 */
	public static void reset() {
		currentFilelistEntry = 0;
	}

	/**
	 * extract Unitname
	 * @param filename
	 * @return String of Unitname
	 */
	public static String extractUnitName(String filename) {

		// Strips the directory and only the last extension: "lib/Foo.Bar.pas" gives "Foo.Bar",
		// "Makefile" stays as it is, and ".pas" gives the empty string.
		File file = new File(filename);
		String name = file.getName();
		if (name.lastIndexOf(".") != -1)  {
			return name.substring(0, name.lastIndexOf("."));
		} else {
			return name;
		}
	}

	/**
	 * Looks the unit up in the project list first, then searches the
	 * search path for a readable .pas or .inc file.
	 * @param compilationUnitName
	 * @return the filename, or null if none was found
	 */
	public static String getFilenameForCompilationUnit(String compilationUnitName) {

		// This lookup uses the name exactly as given, not lower-cased. An entry whose file no
		// longer exists yields null without falling back to the search path.
		if (projectList.get(compilationUnitName) != null) {
			String returnString = ((ProjectListEntry) projectList.get(compilationUnitName)).getFilename();
			if (new File(returnString).exists()) {
				return returnString;
			} else {
				return null;
			}

		} else {

			ListIterator li = getSearchPath().listIterator();

			File testFile = null;
			String returnString = null;
			String nextListElement;
			// Directories are tried in search-path order, and within each one .pas comes before
			// .inc. With "." then "inc/" on the path, ./Foo.inc wins over inc/Foo.pas because the
			// first directory is finished before the next is tried.
			while (li.hasNext()) {
				nextListElement = (String) li.next();

				testFile = new File(nextListElement, compilationUnitName + ".pas");
				if (testFile.exists() && testFile.canRead()) {
					returnString = testFile.toString();
					break;
				}

				testFile = new File(nextListElement, compilationUnitName + ".inc");
				if (testFile.exists() && testFile.canRead()) {
					returnString = testFile.toString();
					break;
				}

			}

			return returnString;
		}
	}

	/**
	 * Forgets the files, units and symbols of an analysis, so that another one can run in the same JVM;
	 * the properties and the predefined symbols stay.
	 */
	public static void resetProject() {
		fileList.clear();
		projectList.clear();
		excludeList.clear();
		notFoundList.clear();
		searchPath.clear();
		currentFilelistEntry = 0;
		output = null;
		// A symbol is kept when predefinedSymbols contains it. Built-ins from the static block
		// stay, and symbols added during an analysis are removed.
		for (Iterator it = projectScope.getSymbols().iterator(); it.hasNext();) {
			Symbol sym = (Symbol) it.next();
			if (!predefinedSymbols.contains(sym)) projectScope.removeSymbol(sym);
		}
		// Only the child scopes captured right after class initialization survive; scopes opened
		// by an analysis are dropped from the root.
		projectScope.getChildScopes().retainAll(predefinedScopes);
		for (Iterator it = unresolvedScope.getSymbols().iterator(); it.hasNext();) {
			unresolvedScope.removeSymbol((Symbol) it.next());
		}
		unresolvedScope.getChildScopes().clear();
		// Scope.resetAnalysis receives the predefined scopes together with the root scope itself.
		List kept = new Vector(predefinedScopes);
		kept.add(projectScope);
		Scope.resetAnalysis(kept);
		// A fresh copy is installed so the saved snapshot is not changed by the next analysis.
		StringTabelle.setTable(new Hashtable(predefinedNames));
	}

	public static Properties getProperties() {
		return properties;
	}

	public static ProjectListEntry getProjectListEntry(String unitname) {
		ProjectListEntry pe = null;
		// Returns null for an unknown unit; the name must not be null, since it is lower-cased
		// first.
		Object o = projectList.get(unitname.toLowerCase());
		if (o != null && o instanceof ProjectListEntry) {
			pe = (ProjectListEntry) o;
		}
		return pe;
	}

	private static List getSearchPath() {
		// Built only while empty. The base path comes first, taken as it is and without its
		// subdirectories. Then each ';'-separated include_path entry follows, with a separator
		// appended and all its subdirectories. With include_path "lib;ext" the order is the base
		// path, "lib/", every directory under lib, then "ext/".
		if (searchPath.isEmpty()) {
			
			// basePath
			searchPath.add(properties.getProperty("ProjectBasePath", "."));
	
			// include-path
			String next = "";
			StringTokenizer st =
				new StringTokenizer(
					properties.getProperty("include_path", ""),
					";",
					false);
			while (st.hasMoreTokens()) {
				next = st.nextToken();
				// The trailing separator is needed because addPathToSearchPath appends child names
				// directly onto the path string.
				if (!next.endsWith(System.getProperty("file.separator"))) {
					next = next + System.getProperty("file.separator");
				}
				addPathToSearchPath(next);
			}
		}
		return searchPath;
	}
	
	/**
	 * Walks depth-first, adding a directory before its subdirectories. Paths that are not
	 * directories are ignored, and an exact-string duplicate is not added twice, though its
	 * subdirectories are still walked.
	 */
	private static void addPathToSearchPath(String path) {
		//recursively add subdirectories
		File f = new File(path);
		if (f != null && f.isDirectory()) {
			if (!searchPath.contains(path)) {
				searchPath.add(path);
			}
			String[] list = f.list();
			for (int i=0; i < list.length; i++) {
				addPathToSearchPath(path + list[i] + File.separator);
			}
		}
	}

	/**
	 * Shared by all instances; finalize writes to whatever writer it holds.
	 */
	static BufferedWriter out = null;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// When an instance is finalized, a closing brace line is written and the shared writer is
		// closed; an IOException is only printed.
		super.finalize();

		try {
			out.write("}" + System.getProperty("line.separator"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static IOPOutput getOutput() {
		return output;
	}

	public static void setOutput(IOPOutput output) {
		OPProjectManager.output = output;
	}

	public static PrintStream getUnitDependencySRFStream() {
		// Opened on the first call, on the file named by the unit-dependencies property. The two
		// header lines declaring the Unit entity and the uses relation are written only then, and
		// later calls return the same stream.
		if (unitDependencyStream == null) {
			try {
				unitDependencyStream =
					new PrintStream(
						new FileOutputStream(
							(String) OPProjectManager.getProperties().get(
								"unit-dependencies")));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			unitDependencyStream.println("ENTITY-TYPE Unit name");
			unitDependencyStream.println("RELATION-TYPE uses usingUnit usedUnit");
		}
		return unitDependencyStream;
	}

	private static PrintStream unitDependencyStream = null;

	public static Hashtable getProjectList() {
		return projectList;
	}

	public static Scope getUnresolvedScope() {
		return unresolvedScope;
	}

	public static OrdinalType getConstantType() {
		return constantType;
	}

	public static void setConstantType(OrdinalType constantType) {
		OPProjectManager.constantType = constantType;
	}

	public static GeneralMapper getStatementMapper() {
		return statementMapper;
	}

	/**
	 * Replaces the one mapper shared by every caller of getStatementMapper.
	 */
	public static void setStatementMapper(GeneralMapper statementMapper) {
		OPProjectManager.statementMapper = statementMapper;
	}

}
