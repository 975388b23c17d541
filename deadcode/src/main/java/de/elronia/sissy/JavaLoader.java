package de.elronia.sissy;

import de.elronia.sissy.sql.ModelExporter;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.AccessSpecifier;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.InitializerDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.MethodReferenceExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.expr.SuperExpr;
import com.github.javaparser.ast.expr.ThisExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.nodeTypes.NodeWithImplements;
import com.github.javaparser.ast.nodeTypes.NodeWithTypeParameters;
import com.github.javaparser.ast.stmt.ExplicitConstructorInvocationStmt;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.Statement;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * SISSy's Java front end: parses .java files with JavaParser and writes their model with the codes of the Delphi path
 * (see SRFLoader): files, packages with their parents, classes and interfaces with their inheritance, methods,
 * constructors, fields, signatures, visibility, imports and positions (lines, and the column where each begins as KISSy
 * counts it: a tab as 8). Type names are resolved as the compiler looks them up among the loaded types (nested,
 * imported, same package, imported on demand); types outside the loaded sources are left out. Members without an access
 * modifier, outside an interface, are package-private; an enum's constants are its public fields. A call is resolved by
 * its name and number of arguments (a varargs method takes its number of parameters less one, or more; a method
 * reference, any number): to the methods of the called type (the enclosing types and their super types for a call
 * without target; the declared type and its super types for a call on a parameter, local variable or field of the
 * enclosing types, none if that type is not loaded), else to every loaded method of that name and number; the declared
 * type of a field is also taken for this.field and for fields of the super types. super(...) and this(...) call a
 * constructor of the super class or of the class itself, Type::new any of the type's constructors; a constructor
 * without either calls the super class's constructor without arguments, as the compiler's super() does. A class's
 * static initializer blocks and static field initializers are written as one static constructor named as the class, the
 * initializer of the class (what deadcode's --initializers reaches), where an enum's constants call its constructor;
 * the calls made in its instance initializer blocks and field initializers are made by its constructors that do not
 * begin with this(...), or where it declares none, by its default constructor: by each function that creates it, and
 * through super() by its sub classes' constructors.
 */
public class JavaLoader {

    private ModelExporter exporter;
    private JavaParser parser = new JavaParser(new ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17));
    private Map<String, Integer> packages = new HashMap<String, Integer>();
    private Map<String, TypeDeclaration<?>> types = new HashMap<String, TypeDeclaration<?>>();
    /**
     * An identity map, because JavaParser nodes compare equal by structure: two types written
     * alike in different files must keep their own ids.
     */
    private Map<TypeDeclaration<?>, Integer> typeIds = new IdentityHashMap<TypeDeclaration<?>, Integer>();
    private Map<Integer, TypeDeclaration<?>> typesById = new HashMap<Integer, TypeDeclaration<?>>();
    private Map<Integer, List<Integer>> superTypes = new HashMap<Integer, List<Integer>>();
    private Map<Integer, List<Integer>> typesOfPackage = new HashMap<Integer, List<Integer>>();
    /** by name: the functions, the types they are declared in, their numbers of parameters, 1 if the last is varargs */
    private Map<String, List<int[]>> functions = new HashMap<String, List<int[]>>();
    private Map<Integer, String[]> lines = new HashMap<Integer, String[]>();

    public JavaLoader(ModelExporter exporter) {
        this.exporter = exporter;
    }

    /**
     * Works in passes: every file's types are added before any super type, member or call is
     * resolved, and calls come last, once functions holds the methods of all files, so a type or
     * method is found whatever file declares it.
     */
    public void load(Collection<File> files) throws IOException, SQLException {
        Map<Integer, CompilationUnit> units = new LinkedHashMap<Integer, CompilationUnit>();
        for (File file : files) {
            String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            ParseResult<CompilationUnit> result = parser.parse(source);
            // A file that does not parse is reported with its first problem and skipped: it gets
            // no file id and none of its types is loaded.
            if (!result.isSuccessful()) {
                System.err.println("Not loaded: " + file + ": " + result.getProblems().get(0).getVerboseMessage());
                continue;
            }
            CompilationUnit unit = result.getResult().get();
            int fileId = exporter.addFile(file.getPath());
            // -1 keeps trailing empty strings so every line number indexes the array; \r\n is
            // tried before \r so a Windows line break counts once.
            lines.put(fileId, source.split("\r\n|\r|\n", -1));
            units.put(fileId, unit);
            String packageName = unit.getPackageDeclaration().map(p -> p.getNameAsString()).orElse("");
            for (TypeDeclaration<?> type : unit.getTypes()) addType(type, packageName, pack(packageName), -1, fileId);
        }
        for (TypeDeclaration<?> type : typeIds.keySet()) {
            List<ClassOrInterfaceType> supers = new ArrayList<ClassOrInterfaceType>();
            // Only loaded super types are recorded; an interface's extends lists its super
            // interfaces and goes into superTypes like a class's.
            if (type instanceof ClassOrInterfaceDeclaration) supers.addAll(((ClassOrInterfaceDeclaration) type).getExtendedTypes());
            if (type instanceof NodeWithImplements) supers.addAll(((NodeWithImplements<?>) type).getImplementedTypes());
            for (ClassOrInterfaceType superType : supers) {
                TypeDeclaration<?> resolved = resolve(superType.getNameWithScope(), type);
                if (resolved != null) {
                    exporter.addInheritance(typeIds.get(type), typeIds.get(resolved));
                    superTypes.computeIfAbsent(typeIds.get(type), t -> new ArrayList<Integer>()).add(typeIds.get(resolved));
                }
            }
        }
        // Keyed by identity for the same reason as typeIds: two methods written alike would
        // otherwise share one entry. Several static initializer nodes map to the one id of their
        // static constructor.
        Map<Node, Integer> callables = new IdentityHashMap<Node, Integer>();
        for (Map.Entry<Integer, CompilationUnit> unit : units.entrySet()) {
            // findAll also returns local and anonymous classes; addType loaded only top-level and
            // member types, so these are passed over.
            for (TypeDeclaration<?> type : unit.getValue().findAll(TypeDeclaration.class)) {
                if (typeIds.containsKey(type)) addMembers(type, unit.getKey(), callables);
            }
            for (ImportDeclaration imported : unit.getValue().getImports()) {
                // A static import names members, not types.
                if (imported.isStatic()) continue;
                if (imported.isAsterisk()) {
                    // An on-demand import of a package with no loaded types of its own, or of a
                    // class, finds no entry and writes nothing.
                    for (Integer type : typesOfPackage.getOrDefault(packages.get(imported.getNameAsString()), List.of())) {
                        exporter.addImport(unit.getKey(), type);
                    }
                } else if (types.containsKey(imported.getNameAsString())) {
                    exporter.addImport(unit.getKey(), typeIds.get(types.get(imported.getNameAsString())));
                }
            }
        }
        for (Map.Entry<Node, Integer> callable : callables.entrySet()) {
            // A fresh set per function, so each function writes a default constructor's calls once
            // however often it reaches it.
            Set<TypeDeclaration<?>> expanded = new HashSet<TypeDeclaration<?>>();
            addCallsIn(callable.getValue(), callable.getKey(), expanded);
            // An enum constant belongs to the static constructor; its number of arguments picks
            // the enum's constructor.
            if (callable.getKey() instanceof EnumConstantDeclaration) {
                addConstructorCall(callable.getValue(), (TypeDeclaration<?>) callable.getKey().getParentNode().get(),
                        ((EnumConstantDeclaration) callable.getKey()).getArguments().size(), expanded);
            }
            if (!(callable.getKey() instanceof ConstructorDeclaration)) continue;
            TypeDeclaration<?> type = (TypeDeclaration<?>) callable.getKey().getParentNode().get();
            // An empty body has no first statement and so takes the implicit super().
            Optional<ExplicitConstructorInvocationStmt> invocation = ((ConstructorDeclaration) callable.getKey()).getBody().getStatements()
                    .getFirst().filter(Statement::isExplicitConstructorInvocationStmt).map(Statement::asExplicitConstructorInvocationStmt);
            // this(...) leaves the initializers to the constructor it calls, so they are written
            // only there.
            if (invocation.isPresent() && invocation.get().isThis()) {
                addConstructorCall(callable.getValue(), type, invocation.get().getArguments().size(), expanded);
            } else {
                for (Node initializer : initializers(type, false)) addCallsIn(callable.getValue(), initializer, expanded);
                // Without an explicit super(...), 0 arguments, as for the compiler's super().
                addSuperCall(callable.getValue(), type, invocation.map(i -> i.getArguments().size()).orElse(0), expanded);
            }
        }
        exporter.flush();
    }

    private int pack(String fullName) throws SQLException {
        // Memoized, parents first: "a.b.c" writes a, then b under a, then c under a.b; the parent
        // is written first because its call is an argument.
        if (fullName.isEmpty()) return -1;
        Integer id = packages.get(fullName);
        if (id == null) {
            int dot = fullName.lastIndexOf('.');
            id = exporter.addPackage(fullName.substring(dot + 1), fullName, dot < 0 ? -1 : pack(fullName.substring(0, dot)));
            packages.put(fullName, id);
        }
        return id;
    }

    private void addType(TypeDeclaration<?> type, String outerName, int packageId, int classId, int fileId) throws SQLException {
        String fullName = (outerName.isEmpty() ? "" : outerName + ".") + type.getNameAsString();
        boolean isInterface = isInterface(type);
        int id = exporter.addType(type.getNameAsString(), isInterface ? ModelExporter.KIND_INTERFACE : ModelExporter.KIND_CLASS,
                packageId, classId);
        position(id, type, fileId);
        // The full name joins outer names with dots, as getFullyQualifiedName gives them in
        // resolve; a second type of the same full name replaces the first here, but both keep
        // their ids.
        types.put(fullName, type);
        typeIds.put(type, id);
        typesById.put(id, type);
        // Only top-level types, the ones an on-demand import of the package writes.
        if (classId == -1) typesOfPackage.computeIfAbsent(packageId, p -> new ArrayList<Integer>()).add(id);
        for (BodyDeclaration<?> member : type.getMembers()) {
            if (member instanceof TypeDeclaration) addType((TypeDeclaration<?>) member, fullName, packageId, id, fileId);
        }
    }

    private void addMembers(TypeDeclaration<?> type, int fileId, Map<Node, Integer> callables) throws SQLException {
        int classId = typeIds.get(type);
        int packageId = packageOf(type);
        boolean isInterface = isInterface(type);
        if (type instanceof EnumDeclaration) {
            for (EnumConstantDeclaration constant : ((EnumDeclaration) type).getEntries()) {
                int id = exporter.addVariable(constant.getNameAsString(), ModelExporter.KIND_ATTRIBUTE, packageId, classId);
                exporter.setVisibility(id, ModelExporter.VISIBILITY_PUBLIC);
                position(id, constant, fileId);
            }
        }
        for (BodyDeclaration<?> member : type.getMembers()) {
            if (member instanceof CallableDeclaration) {
                CallableDeclaration<?> callable = (CallableDeclaration<?>) member;
                List<String> parameters = new ArrayList<String>();
                for (Parameter parameter : callable.getParameters()) {
                    parameters.add(parameter.getType().asString() + (parameter.isVarArgs() ? "..." : ""));
                }
                String signature = "(" + String.join(", ", parameters) + ")";
                String erased = signature;
                while (erased.contains("<")) erased = erased.replaceAll("<[^<>]*>", "");
                boolean constructor = callable instanceof ConstructorDeclaration;
                int id = exporter.addFunction(callable.getNameAsString(), constructor ? ModelExporter.KIND_CONSTRUCTOR
                        : ModelExporter.KIND_METHOD, packageId, classId, callable.isStatic(),
                        constructor ? null : callable.getNameAsString() + erased);
                visibility(id, callable.getAccessSpecifier(), isInterface);
                position(id, callable, fileId);
                exporter.setSignature(id, signature);
                callables.put(callable, id);
                // A function without parameters has no last one, so its flag is 0.
                functions.computeIfAbsent(callable.getNameAsString(), f -> new ArrayList<int[]>()).add(new int[] {id, classId,
                        parameters.size(), callable.getParameters().getLast().filter(Parameter::isVarArgs).isPresent() ? 1 : 0});
            } else if (member instanceof FieldDeclaration) {
                for (VariableDeclarator variable : ((FieldDeclaration) member).getVariables()) {
                    int id = exporter.addVariable(variable.getNameAsString(), ModelExporter.KIND_ATTRIBUTE, packageId, classId);
                    visibility(id, ((FieldDeclaration) member).getAccessSpecifier(), isInterface);
                    position(id, variable, fileId);
                }
            }
        }
        List<Node> statics = initializers(type, true);
        if (!statics.isEmpty()) {
            // The static constructor is not entered in functions, so no call is resolved to it; it
            // is positioned at its first initializer, for an enum its first constant.
            int id = exporter.addFunction(type.getNameAsString(), ModelExporter.KIND_CONSTRUCTOR, packageId, classId, true, null);
            position(id, statics.get(0), fileId);
            exporter.setSignature(id, "()");
            for (Node initializer : statics) callables.put(initializer, id);
        }
    }

    /**
     * Writes the calls made in the node as calls of the function; a new of a class that declares no constructor makes
     * the calls of its default constructor, unless expanded holds the class already. A method reference calls the
     * methods of its name with any number of parameters; Type::new calls the type's constructors.
     */
    private void addCallsIn(int functionId, Node node, Set<TypeDeclaration<?>> expanded) throws SQLException {
        // findAll also enters lambdas, anonymous and local classes in the node: their calls are
        // written as calls of this function.
        for (MethodCallExpr call : node.findAll(MethodCallExpr.class)) {
            Set<Integer> called = calledTypes(call.getScope(), call, node);
            if (called != null) addCalls(functionId, call.getNameAsString(), call.getArguments().size(), called, false);
        }
        for (MethodReferenceExpr reference : node.findAll(MethodReferenceExpr.class)) {
            Expression target = reference.getScope();
            if (!reference.getIdentifier().equals("new")) {
                Set<Integer> called = calledTypes(Optional.of(target), reference, node);
                if (called != null) addCalls(functionId, reference.getIdentifier(), -1, called, false);
            } else if (target.isTypeExpr() && target.asTypeExpr().getType().isClassOrInterfaceType()) {
                TypeDeclaration<?> type = resolve(target.asTypeExpr().getType().asClassOrInterfaceType().getNameWithScope(), reference);
                if (type != null) addConstructorCall(functionId, type, -1, expanded);
            }
        }
        for (ObjectCreationExpr creation : node.findAll(ObjectCreationExpr.class)) {
            TypeDeclaration<?> type = resolve(creation.getType().getNameWithScope(), creation);
            if (type != null) addConstructorCall(functionId, type, creation.getArguments().size(), expanded);
        }
    }

    /**
     * @return the types whose methods a call on the target (none: a call without target) made where it is written in
     *         the callable goes to, empty if they are not known; null if the target's declared type is not loaded: the
     *         call calls nothing
     */
    private Set<Integer> calledTypes(Optional<Expression> target, Node where, Node callable) {
        Set<Integer> called = new LinkedHashSet<Integer>();
        if (target.isEmpty() || target.get() instanceof ThisExpr || target.get() instanceof SuperExpr) {
            for (Node n = where; n != null; n = n.getParentNode().orElse(null)) {
                if (typeIds.containsKey(n)) called.addAll(withSuperTypes(typeIds.get(n)));
            }
        } else if (target.get().isNameExpr() || target.get().isFieldAccessExpr()
                || target.get().isTypeExpr() && target.get().asTypeExpr().getType().isClassOrInterfaceType()) {
            // JavaParser parses the target name::m of a method reference as a type, also where it is a variable
            String name = target.get().isTypeExpr() ? target.get().asTypeExpr().getType().asClassOrInterfaceType().getNameWithScope()
                    : target.get().toString();
            boolean onThis = target.get().isFieldAccessExpr() && target.get().asFieldAccessExpr().getScope().isThisExpr();
            // For this.f the field access itself is passed as the callable; it holds no parameter
            // or local, so only fields of the enclosing types and their super types match. Any
            // other field access (a.b, System.out) has no declared type here and is resolved as a
            // type name below.
            Type declared = !target.get().isFieldAccessExpr() ? declaredType(name, where, callable)
                    : onThis ? declaredType(target.get().asFieldAccessExpr().getNameAsString(), where, target.get()) : null;
            // A name with no declaration is tried as a type, for a static call. A declared type
            // that is no loaded class or interface (a primitive, an array, a library type) ends in
            // null.
            TypeDeclaration<?> type = declared == null ? resolve(name, where)
                    : declared.isClassOrInterfaceType() ? resolve(declared.asClassOrInterfaceType().getNameWithScope(), where) : null;
            if (type != null) called.addAll(withSuperTypes(typeIds.get(type)));
            else if (declared != null) return null; // a type that is not loaded
        }
        return called;
    }

    /**
     * Writes the call of the class's constructor with that number of arguments (-1: any), or where it declares none,
     * the calls of its default constructor.
     */
    private void addConstructorCall(int functionId, TypeDeclaration<?> type, int arguments, Set<TypeDeclaration<?>> expanded)
            throws SQLException {
        if (type.getConstructors().isEmpty()) addDefaultConstructorCalls(functionId, type, expanded);
        else addCalls(functionId, type.getNameAsString(), arguments, Set.of(typeIds.get(type)), true);
    }

    /**
     * Writes the calls of super(...) with that number of arguments in a constructor of the class, to its loaded super class.
     */
    private void addSuperCall(int functionId, TypeDeclaration<?> type, int arguments, Set<TypeDeclaration<?>> expanded)
            throws SQLException {
        // Interfaces and enums have no super class here, and only the first extends entry is
        // taken; a super class that is not loaded gives no call.
        List<ClassOrInterfaceType> extended = type instanceof ClassOrInterfaceDeclaration && !isInterface(type)
                ? ((ClassOrInterfaceDeclaration) type).getExtendedTypes() : List.of();
        TypeDeclaration<?> superClass = extended.isEmpty() ? null : resolve(extended.get(0).getNameWithScope(), type);
        if (superClass != null) addConstructorCall(functionId, superClass, arguments, expanded);
    }

    /**
     * Writes the calls of the default constructor of a class that declares none: its instance initializers' and super()'s.
     */
    private void addDefaultConstructorCalls(int functionId, TypeDeclaration<?> type, Set<TypeDeclaration<?>> expanded)
            throws SQLException {
        // Stops the recursion where a class's initializers create the class again, as in class A {
        // A next = new A(); }, and writes a default constructor's calls once per function.
        if (!expanded.add(type)) return;
        for (Node initializer : initializers(type, false)) addCallsIn(functionId, initializer, expanded);
        addSuperCall(functionId, type, 0, expanded);
    }

    /**
     * @return the static (an enum's constants first), or else the instance, initializer blocks and field initializers
     *         of a class; none of an interface
     */
    private List<Node> initializers(TypeDeclaration<?> type, boolean statics) {
        List<Node> result = new ArrayList<Node>();
        // Interfaces give none, so they get no static constructor.
        if (isInterface(type)) return result;
        // Enum constants come first, so the static constructor is positioned at the first
        // constant.
        if (statics && type instanceof EnumDeclaration) result.addAll(((EnumDeclaration) type).getEntries());
        for (BodyDeclaration<?> member : type.getMembers()) {
            if (member instanceof InitializerDeclaration && ((InitializerDeclaration) member).isStatic() == statics) result.add(member);
            if (member instanceof FieldDeclaration && ((FieldDeclaration) member).isStatic() == statics) {
                for (VariableDeclarator variable : ((FieldDeclaration) member).getVariables()) variable.getInitializer().ifPresent(result::add);
            }
        }
        return result;
    }

    /**
     * @param arguments the number of arguments, -1 for any; a varargs function takes its number of parameters less one, or more
     * @param onlyCalledTypes whether only functions of the called types qualify; else any does where none of them does
     */
    private void addCalls(int callerId, String name, int arguments, Set<Integer> calledTypes, boolean onlyCalledTypes)
            throws SQLException {
        List<int[]> candidates = functions.getOrDefault(name, List.of()).stream()
                .filter(f -> arguments < 0 || f[2] == arguments || f[3] == 1 && arguments >= f[2] - 1).toList();
        // Where no candidate lies in the called types (always where the set is empty), every
        // candidate is written; with onlyCalledTypes only those in the called types are.
        boolean inCalledTypes = onlyCalledTypes || candidates.stream().anyMatch(f -> calledTypes.contains(f[1]));
        for (int[] function : candidates) {
            if (!inCalledTypes || calledTypes.contains(function[1])) exporter.addCall(callerId, function[0]);
        }
    }

    private Set<Integer> withSuperTypes(int typeId) {
        Set<Integer> result = new LinkedHashSet<Integer>();
        List<Integer> queue = new ArrayList<Integer>(List.of(typeId));
        while (!queue.isEmpty()) {
            // Breadth-first from the type itself; result.add skips a type already reached, so
            // shared super types are listed once and cycles end.
            Integer type = queue.remove(0);
            if (result.add(type)) queue.addAll(superTypes.getOrDefault(type, List.of()));
        }
        return result;
    }

    /**
     * @return the type that the name is declared with where it is written: as a parameter or local variable in the
     *         callable, else as a field of the enclosing types or their super types; null if it is none of these, or its
     *         type is inferred (var, a lambda's parameter) or a type variable
     */
    private Type declaredType(String name, Node where, Node callable) {
        Type type = null;
        // Parameters of any enclosing method, constructor, lambda or catch clause count; a later
        // match overwrites an earlier one, and a local variable found below overwrites a
        // parameter.
        for (Parameter parameter : callable.findAll(Parameter.class)) {
            if (parameter.getNameAsString().equals(name) && parameter.getParentNode().get().isAncestorOf(where)) type = parameter.getType();
        }
        for (VariableDeclarationExpr local : callable.findAll(VariableDeclarationExpr.class)) {
            Node scope = local.getParentNode().get();
            // A local declared by a statement is visible in the block around that statement; one
            // declared in a for header or try resources, in that statement.
            if (scope instanceof ExpressionStmt) scope = scope.getParentNode().get();
            for (VariableDeclarator variable : local.getVariables()) {
                if (variable.getNameAsString().equals(name) && scope.isAncestorOf(where)) type = variable.getType();
            }
        }
        // Fields are searched only where no parameter or local matched: the innermost enclosing
        // type first, its own fields before its super types', and the first match is kept.
        for (Node n = where; type == null && n != null; n = n.getParentNode().orElse(null)) {
            if (!typeIds.containsKey(n)) continue;
            for (Integer inherited : withSuperTypes(typeIds.get(n))) {
                for (FieldDeclaration field : typesById.get(inherited).getFields()) {
                    for (VariableDeclarator variable : field.getVariables()) {
                        if (type == null && variable.getNameAsString().equals(name)) type = variable.getType();
                    }
                }
            }
        }
        if (type == null || type.isVarType() || type.isUnknownType()) return null;
        String typeName = type.asString();
        // A type variable of an enclosing method or type is no class, so a loaded class of the
        // same name must not be taken for it.
        for (Node n = where; n != null; n = n.getParentNode().orElse(null)) {
            if (n instanceof NodeWithTypeParameters && ((NodeWithTypeParameters<?>) n).getTypeParameters().stream()
                    .anyMatch(t -> t.getNameAsString().equals(typeName))) return null;
        }
        return type;
    }

    /**
     * @return the loaded type that the name means where it is written, null if none
     */
    private TypeDeclaration<?> resolve(String name, Node where) {
        CompilationUnit unit = where.findCompilationUnit().get();
        String first = name.replaceFirst("\\..*", ""), rest = name.substring(first.length());
        List<String> candidates = new ArrayList<String>();
        // Candidates in the compiler's order of lookup, the first loaded one wins: members of the
        // enclosing types from innermost out, single-type imports (import a.b.Map makes Map.Entry
        // a.b.Map.Entry), the same package, the name as a full name, then on-demand imports.
        for (Node n = where; n != null; n = n.getParentNode().orElse(null)) {
            if (n instanceof TypeDeclaration && typeIds.containsKey(n)) {
                ((TypeDeclaration<?>) n).getFullyQualifiedName().ifPresent(outer -> candidates.add(outer + "." + name));
            }
        }
        for (ImportDeclaration imported : unit.getImports()) {
            if (!imported.isStatic() && !imported.isAsterisk() && imported.getName().getIdentifier().equals(first)) {
                candidates.add(imported.getNameAsString() + rest);
            }
        }
        unit.getPackageDeclaration().ifPresent(p -> candidates.add(p.getNameAsString() + "." + name));
        candidates.add(name);
        for (ImportDeclaration imported : unit.getImports()) {
            if (!imported.isStatic() && imported.isAsterisk()) candidates.add(imported.getNameAsString() + "." + name);
        }
        for (String candidate : candidates) {
            if (types.containsKey(candidate)) return types.get(candidate);
        }
        return null;
    }

    private static boolean isInterface(TypeDeclaration<?> type) {
        return type instanceof ClassOrInterfaceDeclaration && ((ClassOrInterfaceDeclaration) type).isInterface();
    }

    private int packageOf(TypeDeclaration<?> type) {
        // A type in the default package gets -1, as pack("") gives.
        return type.findCompilationUnit().flatMap(CompilationUnit::getPackageDeclaration)
                .map(p -> packages.get(p.getNameAsString())).orElse(-1);
    }

    private void visibility(int id, AccessSpecifier access, boolean inInterface) throws SQLException {
        // A member without modifier in an interface is public.
        if (access == AccessSpecifier.PUBLIC || access == AccessSpecifier.NONE && inInterface) {
            exporter.setVisibility(id, ModelExporter.VISIBILITY_PUBLIC);
        } else if (access == AccessSpecifier.PROTECTED) {
            exporter.setVisibility(id, ModelExporter.VISIBILITY_PROTECTED);
        } else if (access == AccessSpecifier.PRIVATE) {
            exporter.setVisibility(id, ModelExporter.VISIBILITY_PRIVATE);
        } else {
            exporter.setVisibility(id, ModelExporter.VISIBILITY_PACKAGE);
        }
    }

    private void position(int id, Node node, int fileId) throws SQLException {
        // p.column counts every character before it once; each tab among them adds 7, so a tab
        // counts 8: a declaration after two tabs begins at column 3 + 14 = 17.
        Integer startChar = node.getBegin().map(p -> p.column + 7 * (int) lines.get(fileId)[p.line - 1].chars()
                .limit(p.column - 1).filter(c -> c == '\t').count()).orElse(null);
        exporter.setPosition(id, fileId, node.getBegin().map(p -> p.line).orElse(null), node.getEnd().map(p -> p.line).orElse(null), startChar);
    }
}
