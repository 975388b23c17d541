package de.elronia.sissy;

import de.elronia.sissy.sql.ModelExporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the SRF that the Delphi analyzer writes (de.elronia.delphi.output.SRFOutput: tab-separated lines, names
 * such as [root].Unit.Class.Member, an overloaded member with /parameter types appended) into the SISSy tables:
 * <ul>
 * <li>CompilationUnit: a package; File and fileContainsCompilationUnit: its file, which is also the file of
 * everything declared in the unit (fileContainsClass names a wrong one and is not read);</li>
 * <li>Class: a class, or an interface where the symbol table says so; inheritsFrom;</li>
 * <li>Method (and UnresolvedMethod, a method with unresolved types): a method of the class it is declared in,
 * else a global function, with its visibility, its lines (totalLines) and the signature of its hasParameter
 * lines; a nested routine counts to the routine's class or unit. The line with the name of overloaded methods
 * without parameters is no method: with hasOverload it stands for all of them as a target of calls;</li>
 * <li>Attribute (and UnresolvedAttribute): an attribute of a class or a global variable of a unit (local
 * variables and parameters are left out);</li>
 * <li>calls: the function's call of another. Calls from a unit's own statements (a program's main block, a unit's
 * initialization and finalization) come from a function named as the unit: a global function for a .dpr, a unit
 * initializer (53) otherwise;</li>
 * <li>usesCompilationUnit: imports of the used unit's types by the unit's file;</li>
 * <li>Subsystem, containsUnit and containsSubsystem: abstractions of units (Unit adds nothing to the unit).</li>
 * </ul>
 * Where an element is declared (containsGlobalClass, hasMethod, containsGlobalMethod, containsAttribute) is read
 * from its name. The declarations of the root scope (the analyzer's predefined types) are not part of the code
 * base and are left out. No table holds type references or unresolved names: returns, accesses, castsTo,
 * hasAttribute, containsGlobalVariable, containsLocalVariable, UnresolvedType and UnresolvedAtribute are not read.
 * Line numbers and interfaces are not in SRF: the analyzer's symbol table hands them over before the load.
 */
public class SRFLoader {

    /**
     * Every SRF name starts with this scope. A unit's name is [root].Unit, and a name with more
     * parts lies inside that unit.
     */
    private static final String ROOT = "[root]";

    private ModelExporter exporter;
    /**
     * All keys built from SRF names are lower-cased, so lookups match names whatever their case in
     * the SRF or the symbol table.
     */
    private Map<String, Integer> lines = new HashMap<String, Integer>();
    private Map<String, String> unitFiles = new HashMap<String, String>();
    private Set<String> interfaces = new HashSet<String>();

    /**
     * The SRF lines grouped by kind (their first field), each list in file order.
     */
    private Map<String, List<String[]>> facts = new HashMap<String, List<String[]>>();
    private Map<String, Integer> fileIds = new HashMap<String, Integer>();
    private Map<String, Integer> units = new HashMap<String, Integer>();
    private Map<String, Integer> unitFileIds = new HashMap<String, Integer>();
    /**
     * The function made for a unit's own statements, keyed by unit and created only when a call
     * first needs it.
     */
    private Map<String, Integer> unitBodies = new HashMap<String, Integer>();
    private Map<String, Integer> types = new HashMap<String, Integer>();
    private Map<String, List<Integer>> typesOfUnit = new HashMap<String, List<Integer>>();
    private Map<String, Integer> functions = new HashMap<String, Integer>();
    /**
     * The shared name of overloaded methods, mapped to the functions that hasOverload links to it.
     */
    private Map<String, List<Integer>> overloads = new HashMap<String, List<Integer>>();
    private Map<String, Integer> abstractions = new HashMap<String, Integer>();

    public SRFLoader(ModelExporter exporter) {
        this.exporter = exporter;
    }

    /** The line where the element of this SRF name is declared (for a routine: its implementation's heading). */
    public void setLine(String name, int line) {
        lines.put(name.toLowerCase(), line);
    }

    /** The file of the unit of this SRF name (SRF's File names end in _PAS instead of .pas). */
    public void setUnitFile(String unitName, String pathName) {
        unitFiles.put(unitName.toLowerCase(), pathName);
    }

    public void setInterface(String typeName) {
        interfaces.add(typeName.toLowerCase());
    }

    public void load(BufferedReader srf) throws IOException, SQLException {
        for (String line = srf.readLine(); line != null; line = srf.readLine()) {
            // The limit -1 keeps trailing empty fields, so a line's field count stays fixed when
            // its last fields are empty.
            String[] fields = line.split("\t", -1);
            // Single-field lines (such as blank lines) and lines starting with % are skipped.
            if (fields.length > 1 && !line.startsWith("%")) {
                facts.computeIfAbsent(fields[0], kind -> new ArrayList<String[]>()).add(fields);
            }
        }
        Map<String, String> srfFiles = new HashMap<String, String>();
        for (String[] f : facts("fileContainsCompilationUnit")) srfFiles.put(f[2].toLowerCase(), f[1]);
        Set<String> filesOfUnits = new HashSet<String>(srfFiles.values());
        // A file holding a unit gets its row when the unit is loaded, under setUnitFile's path
        // where given, so only the other files are added here.
        for (String[] f : facts("File")) {
            if (!filesOfUnits.contains(f[1])) file(f[1].replaceFirst("_PAS$", ".pas"));
        }
        for (String[] f : facts("CompilationUnit")) {
            String unit = f[1].toLowerCase();
            // The unit is lower-cased, so the [Unresolved] name must be lower-cased too. Each unit
            // is added once.
            if (unit.startsWith(ROOT + ".") && !unit.equals((ROOT + ".[Unresolved]").toLowerCase()) && !units.containsKey(unit)) {
                // The path from setUnitFile wins over the SRF File name.
                String path = unitFiles.getOrDefault(unit, srfFiles.get(unit));
                // The name keeps its case and loses the scope, e.g. "[root].Forms" gives "Forms".
                String name = f[1].substring(ROOT.length() + 1);
                int id = exporter.addPackage(name, name, -1);
                units.put(unit, id);
                if (path != null) {
                    unitFileIds.put(unit, file(path.replaceFirst("_PAS$", ".pas")));
                    exporter.setPosition(id, unitFileIds.get(unit), lines.get(unit), null);
                }
            }
        }

        // Outer classes go first so that a nested class finds its surrounding class's id in
        // classOf.
        for (String[] f : byDepth(facts("Class"))) {
            String unit = unitOf(f[1]);
            if (unit != null && !types.containsKey(f[1].toLowerCase())) {
                int id = exporter.addType(simpleName(f[1]), interfaces.contains(f[1].toLowerCase())
                        ? ModelExporter.KIND_INTERFACE : ModelExporter.KIND_CLASS, units.get(unit), classOf(f[1]));
                types.put(f[1].toLowerCase(), id);
                typesOfUnit.computeIfAbsent(unit, u -> new ArrayList<Integer>()).add(id);
                position(id, f[1], unit, null);
            }
        }
        for (String[] f : facts("inheritsFrom")) {
            // Inheritance is kept only between loaded classes, so a base class from the root scope
            // is dropped.
            Integer sub = types.get(f[1].toLowerCase()), sup = types.get(f[2].toLowerCase());
            if (sub != null && sup != null) exporter.addInheritance(sub, sup);
        }

        Map<String, List<String>> parameters = new HashMap<String, List<String>>();
        for (String[] f : facts("hasParameter")) {
            parameters.computeIfAbsent(f[1].toLowerCase(), m -> new ArrayList<String>()).add(simpleName(f[2]));
        }
        List<String[]> methods = new ArrayList<String[]>(facts("Method"));
        methods.addAll(facts("UnresolvedMethod"));
        for (String[] f : methods) {
            String unit = unitOf(f[1]);
            // Only lines of nine fields are read as functions. A name is added once, and Method
            // lines come before UnresolvedMethod lines.
            if (f.length == 9 && unit != null && !functions.containsKey(f[1].toLowerCase())) {
                // The appended parameter types are cut off, e.g. "Foo/Integer" gives "Foo".
                String name = f[3].replaceFirst("/.*", "");
                // For example, parameters Integer and String give "(Integer, String)", and none
                // give "()".
                String signature = "(" + String.join(", ", parameters.getOrDefault(f[1].toLowerCase(), List.of())) + ")";
                int classId = classOf(f[1]);
                int id = exporter.addFunction(name, classId == -1 ? ModelExporter.KIND_GLOBAL_FUNCTION
                        : ModelExporter.KIND_METHOD, units.get(unit), classId, false, (name + signature).toLowerCase());
                functions.put(f[1].toLowerCase(), id);
                if (visibility(f[4]) != null) exporter.setVisibility(id, visibility(f[4]));
                // f[5] is the number of lines. A non-numeric value throws NumberFormatException.
                position(id, f[1], unit, Integer.parseInt(f[5]));
                exporter.setSignature(id, signature);
            }
        }
        // This must come after the functions are loaded, since only loaded overloads are linked.
        for (String[] f : facts("hasOverload")) {
            Integer overload = functions.get(f[2].toLowerCase());
            if (overload != null) overloads.computeIfAbsent(f[1].toLowerCase(), m -> new ArrayList<Integer>()).add(overload);
        }

        List<String[]> attributes = new ArrayList<String[]>(facts("Attribute"));
        attributes.addAll(facts("UnresolvedAttribute"));
        for (String[] f : attributes) {
            String unit = unitOf(f[1]);
            // The owner is the name without its last part. Locals and parameters have a routine as
            // owner, so they fail the test below.
            String owner = f[1].substring(0, f[1].lastIndexOf('.')).toLowerCase();
            if (unit != null && (types.containsKey(owner) || unit.equals(owner))) {
                int classId = classOf(f[1]);
                int id = exporter.addVariable(simpleName(f[1]), classId == -1 ? ModelExporter.KIND_GLOBAL_VARIABLE
                        : ModelExporter.KIND_ATTRIBUTE, units.get(unit), classId);
                // Attribute lines may lack the visibility field.
                if (f.length > 4 && visibility(f[4]) != null) exporter.setVisibility(id, visibility(f[4]));
                // An attribute spans one line.
                position(id, f[1], unit, 1);
            }
        }

        for (String[] f : facts("calls")) {
            // The caller is resolved even when no target is known, so a unit's body function may
            // be created without any call.
            Integer caller = caller(f[1]);
            // The target is the function of that name, else every overload of the shared name.
            // Unknown targets give no call.
            List<Integer> targets = functions.containsKey(f[2].toLowerCase())
                    ? List.of(functions.get(f[2].toLowerCase())) : overloads.getOrDefault(f[2].toLowerCase(), List.of());
            for (Integer target : targets) {
                if (caller != null) exporter.addCall(caller, target);
            }
        }
        for (String[] f : facts("usesCompilationUnit")) {
            Integer fileId = unitFileIds.get(f[1].toLowerCase());
            // f[2] is a bare unit name, so the scope is prefixed to match the keys. A using unit
            // without a file adds nothing.
            for (Integer type : typesOfUnit.getOrDefault((ROOT + "." + f[2]).toLowerCase(), List.of())) {
                if (fileId != null) exporter.addImport(fileId, type);
            }
        }
        for (String[] f : facts("containsUnit")) {
            Integer unit = units.get((ROOT + "." + f[2]).toLowerCase());
            if (unit != null) exporter.addAbstractionElement(abstraction(f[1]), unit);
        }
        for (String[] f : facts("containsSubsystem")) {
            // Both abstractions are created on demand. The loop below adds those named only in
            // Subsystem lines.
            exporter.addAbstractionElement(abstraction(f[1]), abstraction(f[2]));
        }
        for (String[] f : facts("Subsystem")) {
            abstraction(f[1]);
        }
        exporter.flush();
    }

    private List<String[]> facts(String kind) {
        return facts.getOrDefault(kind, List.of());
    }

    /** Outer declarations first. */
    private static List<String[]> byDepth(List<String[]> declarations) {
        List<String[]> sorted = new ArrayList<String[]>(declarations);
        // List.sort is stable, so file order holds within a depth, e.g. "[root].U.A" (3 parts)
        // comes before "[root].U.A.B" (4 parts).
        sorted.sort(Comparator.comparingInt(f -> f[1].split("\\.").length));
        return sorted;
    }

    private static String simpleName(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * @return the loaded unit that the name lies in, null if none (the root scope's own declarations)
     */
    private String unitOf(String name) {
        String[] parts = name.toLowerCase().split("\\.");
        // For example, "[root].U.C.m" gives "[root].u". A unit's own name (two parts) gives null.
        return parts.length > 2 && units.containsKey(parts[0] + "." + parts[1]) ? parts[0] + "." + parts[1] : null;
    }

    /**
     * @return the id of the innermost class that the name lies in, -1 if none
     */
    private int classOf(String name) {
        // The name itself is never tested. "[root].U.C.D.m" tries "[root].u.c.d", then
        // "[root].u.c", and so on.
        for (String scope = name.toLowerCase(); scope.indexOf('.') > 0; ) {
            scope = scope.substring(0, scope.lastIndexOf('.'));
            if (types.containsKey(scope)) return types.get(scope);
        }
        return -1;
    }

    /**
     * @return the function whose body the scope is or lies in, else the function of its unit's own statements
     */
    private Integer caller(String scope) throws SQLException {
        // The scope itself is tried first, so a function's own name is its caller. The nearest
        // loaded function or unit outward wins.
        for (String name = scope.toLowerCase(); name.indexOf('.') > 0; name = name.substring(0, name.lastIndexOf('.'))) {
            if (functions.containsKey(name)) return functions.get(name);
            if (units.containsKey(name)) {
                if (!unitBodies.containsKey(name)) {
                    Integer fileId = unitFileIds.get(name);
                    // Only a path given by setUnitFile can mark a .dpr, and the unit needs a file.
                    boolean program = fileId != null && unitFiles.getOrDefault(name, "").toLowerCase().endsWith(".dpr");
                    // The prefix of the scope keeps the unit name's case, e.g. "[root].Main.Foo"
                    // gives "Main".
                    int id = exporter.addFunction(simpleName(scope.substring(0, name.length())), program
                            ? ModelExporter.KIND_GLOBAL_FUNCTION : ModelExporter.KIND_UNIT_INITIALIZER, units.get(name), -1, false, null);
                    if (fileId != null) exporter.setPosition(id, fileId, null, null);
                    exporter.setSignature(id, "()");
                    unitBodies.put(name, id);
                }
                return unitBodies.get(name);
            }
        }
        return null;
    }

    /**
     * Gives the element its unit's file and, where the symbol table knows it, its line.
     *
     * @param length the number of lines, null if unknown
     */
    private void position(int id, String name, String unit, Integer length) throws SQLException {
        Integer line = lines.get(name.toLowerCase());
        if (unitFileIds.containsKey(unit)) {
            exporter.setPosition(id, unitFileIds.get(unit), line, line != null && length != null && length > 0 ? line + length - 1 : null);
        }
    }

    private static Integer visibility(String visibility) {
        switch (visibility) {
            case "public": return ModelExporter.VISIBILITY_PUBLIC;
            // automated counts as published.
            case "published": case "automated": return ModelExporter.VISIBILITY_PUBLISHED;
            case "protected": return ModelExporter.VISIBILITY_PROTECTED;
            case "private": return ModelExporter.VISIBILITY_PRIVATE;
            default: return null;
        }
    }

    /**
     * One file row per path.
     */
    private int file(String path) throws SQLException {
        Integer id = fileIds.get(path);
        if (id == null) {
            id = exporter.addFile(path);
            fileIds.put(path, id);
        }
        return id;
    }

    /**
     * Keyed by the exact name, whose case is kept here, unlike the SRF name maps.
     */
    private int abstraction(String name) throws SQLException {
        Integer id = abstractions.get(name);
        if (id == null) {
            id = exporter.addAbstraction(name);
            abstractions.put(name, id);
        }
        return id;
    }
}
