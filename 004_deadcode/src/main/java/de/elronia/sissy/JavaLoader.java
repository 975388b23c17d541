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
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.expr.SuperExpr;
import com.github.javaparser.ast.expr.ThisExpr;
import com.github.javaparser.ast.nodeTypes.NodeWithImplements;
import com.github.javaparser.ast.type.ClassOrInterfaceType;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * SISSy's Java front end: parses .java files with JavaParser and writes their model with the codes of the Delphi
 * path (see SRFLoader): files, packages with their parents, classes and interfaces with their inheritance, methods,
 * constructors, fields, signatures, visibility, imports and positions. Type names are resolved as the compiler
 * looks them up among the loaded types (nested, imported, same package, imported on demand); types outside the
 * loaded sources are left out. A call is resolved by its name and number of arguments: to the methods of the
 * called type (the enclosing types and their super types for a call without target), else to every loaded method
 * of that name and number. Calls outside methods and constructors (field initializers, initializer blocks) are
 * left out.
 */
public class JavaLoader {

    private ModelExporter exporter;
    private JavaParser parser = new JavaParser(new ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17));
    private Map<String, Integer> packages = new HashMap<String, Integer>();
    private Map<String, TypeDeclaration<?>> types = new HashMap<String, TypeDeclaration<?>>();
    private Map<TypeDeclaration<?>, Integer> typeIds = new IdentityHashMap<TypeDeclaration<?>, Integer>();
    private Map<Integer, List<Integer>> superTypes = new HashMap<Integer, List<Integer>>();
    private Map<Integer, List<Integer>> typesOfPackage = new HashMap<Integer, List<Integer>>();
    /** by name/number of parameters: the functions and the types they are declared in */
    private Map<String, List<int[]>> functions = new HashMap<String, List<int[]>>();

    public JavaLoader(ModelExporter exporter) {
        this.exporter = exporter;
    }

    public void load(Collection<File> files) throws IOException, SQLException {
        Map<Integer, CompilationUnit> units = new LinkedHashMap<Integer, CompilationUnit>();
        for (File file : files) {
            ParseResult<CompilationUnit> result = parser.parse(file);
            if (!result.isSuccessful()) {
                System.err.println("Not loaded: " + file + ": " + result.getProblems().get(0).getVerboseMessage());
                continue;
            }
            CompilationUnit unit = result.getResult().get();
            int fileId = exporter.addFile(file.getPath());
            units.put(fileId, unit);
            String packageName = unit.getPackageDeclaration().map(p -> p.getNameAsString()).orElse("");
            for (TypeDeclaration<?> type : unit.getTypes()) addType(type, packageName, pack(packageName), -1, fileId);
        }
        for (TypeDeclaration<?> type : typeIds.keySet()) {
            List<ClassOrInterfaceType> supers = new ArrayList<ClassOrInterfaceType>();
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
        Map<CallableDeclaration<?>, Integer> callables = new IdentityHashMap<CallableDeclaration<?>, Integer>();
        for (Map.Entry<Integer, CompilationUnit> unit : units.entrySet()) {
            for (TypeDeclaration<?> type : unit.getValue().findAll(TypeDeclaration.class)) {
                if (typeIds.containsKey(type)) addMembers(type, unit.getKey(), callables);
            }
            for (ImportDeclaration imported : unit.getValue().getImports()) {
                if (imported.isStatic()) continue;
                if (imported.isAsterisk()) {
                    for (Integer type : typesOfPackage.getOrDefault(packages.get(imported.getNameAsString()), List.of())) {
                        exporter.addImport(unit.getKey(), type);
                    }
                } else if (types.containsKey(imported.getNameAsString())) {
                    exporter.addImport(unit.getKey(), typeIds.get(types.get(imported.getNameAsString())));
                }
            }
        }
        for (Map.Entry<CallableDeclaration<?>, Integer> callable : callables.entrySet()) {
            for (MethodCallExpr call : callable.getKey().findAll(MethodCallExpr.class)) {
                Set<Integer> called = new LinkedHashSet<Integer>();
                Optional<Expression> target = call.getScope();
                if (target.isEmpty() || target.get() instanceof ThisExpr || target.get() instanceof SuperExpr) {
                    for (Node n = call; n != null; n = n.getParentNode().orElse(null)) {
                        if (typeIds.containsKey(n)) called.addAll(withSuperTypes(typeIds.get(n)));
                    }
                } else if (target.get().isNameExpr() || target.get().isFieldAccessExpr()) {
                    TypeDeclaration<?> type = resolve(target.get().toString(), call);
                    if (type != null) called.addAll(withSuperTypes(typeIds.get(type)));
                }
                addCalls(callable.getValue(), call.getNameAsString() + "/" + call.getArguments().size(), called, false);
            }
            for (ObjectCreationExpr creation : callable.getKey().findAll(ObjectCreationExpr.class)) {
                TypeDeclaration<?> type = resolve(creation.getType().getNameWithScope(), creation);
                if (type != null) addCalls(callable.getValue(), type.getNameAsString() + "/" + creation.getArguments().size(),
                        Set.of(typeIds.get(type)), true);
            }
        }
        exporter.flush();
    }

    private int pack(String fullName) throws SQLException {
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
        boolean isInterface = type instanceof ClassOrInterfaceDeclaration && ((ClassOrInterfaceDeclaration) type).isInterface();
        int id = exporter.addType(type.getNameAsString(), isInterface ? ModelExporter.KIND_INTERFACE : ModelExporter.KIND_CLASS,
                packageId, classId);
        position(id, type, fileId);
        types.put(fullName, type);
        typeIds.put(type, id);
        if (classId == -1) typesOfPackage.computeIfAbsent(packageId, p -> new ArrayList<Integer>()).add(id);
        for (BodyDeclaration<?> member : type.getMembers()) {
            if (member instanceof TypeDeclaration) addType((TypeDeclaration<?>) member, fullName, packageId, id, fileId);
        }
    }

    private void addMembers(TypeDeclaration<?> type, int fileId, Map<CallableDeclaration<?>, Integer> callables) throws SQLException {
        int classId = typeIds.get(type);
        int packageId = packageOf(type);
        boolean isInterface = type instanceof ClassOrInterfaceDeclaration && ((ClassOrInterfaceDeclaration) type).isInterface();
        for (BodyDeclaration<?> member : type.getMembers()) {
            if (member instanceof CallableDeclaration) {
                CallableDeclaration<?> callable = (CallableDeclaration<?>) member;
                List<String> parameters = new ArrayList<String>();
                for (Parameter parameter : callable.getParameters()) parameters.add(parameter.getType().asString());
                String signature = "(" + String.join(", ", parameters) + ")";
                boolean constructor = callable instanceof ConstructorDeclaration;
                int id = exporter.addFunction(callable.getNameAsString(), constructor ? ModelExporter.KIND_CONSTRUCTOR
                        : ModelExporter.KIND_METHOD, packageId, classId, callable.isStatic(),
                        constructor ? null : callable.getNameAsString() + signature.replaceAll("<[^()]*>", ""));
                visibility(id, callable.getAccessSpecifier(), isInterface);
                position(id, callable, fileId);
                exporter.setSignature(id, signature);
                callables.put(callable, id);
                functions.computeIfAbsent(callable.getNameAsString() + "/" + parameters.size(), f -> new ArrayList<int[]>())
                        .add(new int[] {id, classId});
            } else if (member instanceof FieldDeclaration) {
                for (VariableDeclarator variable : ((FieldDeclaration) member).getVariables()) {
                    int id = exporter.addVariable(variable.getNameAsString(), ModelExporter.KIND_ATTRIBUTE, packageId, classId);
                    visibility(id, ((FieldDeclaration) member).getAccessSpecifier(), isInterface);
                    position(id, variable, fileId);
                }
            }
        }
    }

    /**
     * @param onlyCalledTypes whether only functions of the called types qualify; else any does where none of them does
     */
    private void addCalls(int callerId, String nameAndArguments, Set<Integer> calledTypes, boolean onlyCalledTypes)
            throws SQLException {
        List<int[]> candidates = functions.getOrDefault(nameAndArguments, List.of());
        boolean inCalledTypes = onlyCalledTypes || candidates.stream().anyMatch(f -> calledTypes.contains(f[1]));
        for (int[] function : candidates) {
            if (!inCalledTypes || calledTypes.contains(function[1])) exporter.addCall(callerId, function[0]);
        }
    }

    private Set<Integer> withSuperTypes(int typeId) {
        Set<Integer> result = new LinkedHashSet<Integer>();
        List<Integer> queue = new ArrayList<Integer>(List.of(typeId));
        while (!queue.isEmpty()) {
            Integer type = queue.remove(0);
            if (result.add(type)) queue.addAll(superTypes.getOrDefault(type, List.of()));
        }
        return result;
    }

    /**
     * @return the loaded type that the name means where it is written, null if none
     */
    private TypeDeclaration<?> resolve(String name, Node where) {
        CompilationUnit unit = where.findCompilationUnit().get();
        String first = name.replaceFirst("\\..*", ""), rest = name.substring(first.length());
        List<String> candidates = new ArrayList<String>();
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

    private int packageOf(TypeDeclaration<?> type) {
        return type.findCompilationUnit().flatMap(CompilationUnit::getPackageDeclaration)
                .map(p -> packages.get(p.getNameAsString())).orElse(-1);
    }

    private void visibility(int id, AccessSpecifier access, boolean inInterface) throws SQLException {
        if (access == AccessSpecifier.PUBLIC || access == AccessSpecifier.NONE && inInterface) {
            exporter.setVisibility(id, ModelExporter.VISIBILITY_PUBLIC);
        } else if (access == AccessSpecifier.PROTECTED) {
            exporter.setVisibility(id, ModelExporter.VISIBILITY_PROTECTED);
        } else if (access == AccessSpecifier.PRIVATE) {
            exporter.setVisibility(id, ModelExporter.VISIBILITY_PRIVATE);
        }
    }

    private void position(int id, Node node, int fileId) throws SQLException {
        exporter.setPosition(id, fileId, node.getBegin().map(p -> p.line).orElse(null), node.getEnd().map(p -> p.line).orElse(null));
    }
}
