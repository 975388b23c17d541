/*
 * Builds the in-memory model tree on the first getRoot call and keeps it for later calls.
 * importModel reads the tables in a fixed order: packages, types, functions, their files and
 * signatures, variables and properties, accesses and abstractions. It creates each element through
 * add, which files it under its database id in one shared map. Rows that join two elements go
 * through link, which looks both ids up in that map, so every link must run after the rows that
 * create both of its ends. All queries share the one statement getRoot opens, so each loop must
 * read its result set to the end before the next query starts.
 */
package de.elronia.sissy.sql;

import de.elronia.sissy.metamod.Constructor;
import de.elronia.sissy.metamod.Destructor;
import de.elronia.sissy.metamod.Function;
import de.elronia.sissy.metamod.FunctionAccess;
import de.elronia.sissy.metamod.GlobalFunction;
import de.elronia.sissy.metamod.Member;
import de.elronia.sissy.metamod.Method;
import de.elronia.sissy.metamod.ModelElement;
import de.elronia.sissy.metamod.NamedModelElement;
import de.elronia.sissy.metamod.Position;
import de.elronia.sissy.metamod.Property;
import de.elronia.sissy.metamod.Root;
import de.elronia.sissy.metamod.Signature;
import de.elronia.sissy.metamod.SourceFile;
import de.elronia.sissy.metamod.StructuralAbstraction;
import de.elronia.sissy.metamod.Variable;
import de.elronia.sissy.metamod.VariableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Reads the source model from the SISSy tables (res/sql/init-hsql.sql lists them and their kind codes).
 */
public class ModelImporter {

    /**
     * KindOfType code that marks a type row as an interface; the other kind codes below are
     * compared with KindOfFunction.
     */
    private static final int KIND_INTERFACE = 34;
    private static final int KIND_CONSTRUCTOR = 51;
    private static final int KIND_DESTRUCTOR = 52;
    private static final int KIND_UNIT_INITIALIZER = 53;
    private static final int KIND_UNIT_FINALIZER = 54;
    /**
     * TMembers.Visibility code for which a member is marked introspectable; any other value is
     * not, including the 0 that getInt gives for a missing member row.
     */
    private static final int VISIBILITY_PUBLISHED = 147;

    private JDBCWrapper jdbcWrapper;
    /**
     * Cached result; null until an import has finished, and set back to null when one fails.
     */
    private Root root;
    /**
     * Every imported element by its database id, across all tables; parent, class and link lookups
     * all go through it, and a put with an id already present replaces the earlier element.
     */
    private Map<Integer, ModelElement> elements = new HashMap<Integer, ModelElement>();
    /** the statement of the import's queries, each of which closes the result set of the one before */
    private Statement statement;

    /**
     * Only stores the wrapper; no database work happens until getRoot.
     */
    public ModelImporter(JDBCWrapper jdbcWrapper) {
        this.jdbcWrapper = jdbcWrapper;
    }

    /**
     * Imports at most once while imports succeed; a failure leaves root null, so the next call
     * tries again.
     */
    public Root getRoot() {
        if (root == null) {
            // The statement is closed when the try block ends, which also closes the last query's
            // result set; the statement field is only usable while importModel runs inside this
            // block.
            try (Statement statement = jdbcWrapper.getConnection().createStatement()) {
                this.statement = statement;
                importModel();
            } catch (SQLException e) {
                // importModel sets root before its first query, so this drops a partly built model
                // instead of returning it on a later call.
                root = null;
                throw new IllegalStateException("Cannot read the model: " + e, e);
            }
        }
        return root;
    }

    /**
     * The order of the steps matters: parents and link ends are found in elements only once their
     * rows have been read.
     */
    private void importModel() throws SQLException {
        root = new Root();
        // Packages are first put under the root; the link below moves each one under its parent
        // package.
        ResultSet rs = query("SELECT Id, Name FROM TPackages");
        while (rs.next()) {
            root.getPackages().add(add(rs.getInt(1), new de.elronia.sissy.metamod.Package(rs.getString(2)), null));
        }
        // A NULL ParentPackageId reads as 0 through getInt, so unless some element has id 0 the
        // row is skipped and the package stays under the root.
        link("SELECT Id, ParentPackageId FROM TPackages", (pack, parent) -> pack.setParent(parent));

        // If PackageId names no known element, add falls back to the root as parent.
        rs = query("SELECT Id, Name, KindOfType, PackageId FROM TTypes");
        while (rs.next()) {
            de.elronia.sissy.metamod.Class cls = new de.elronia.sissy.metamod.Class(rs.getString(2));
            cls.setInterface(rs.getInt(3) == KIND_INTERFACE);
            root.getClasses().add(add(rs.getInt(1), cls, elements.get(rs.getInt(4))));
        }
        // Moves nested types under their outer type; types without a ClassId keep their package.
        link("SELECT Id, ClassId FROM TTypes", (cls, outer) -> cls.setParent(outer));
        // Inheritance is kept on the supertype, as a list of its direct descendants; the cast
        // needs SuperTypeId to name a type row.
        link("SELECT SubTypeId, SuperTypeId FROM TInheritance",
                (sub, sup) -> ((de.elronia.sissy.metamod.Class) sup).getDirectDescendants().add(sub));

        // The LEFT JOIN keeps functions with no TMembers row; their Visibility is NULL and reads
        // as 0.
        rs = query("SELECT f.Id, f.Name, f.KindOfFunction, f.PackageId, f.ClassId, f.IsStatic, m.Visibility"
                + " FROM TFunctions f LEFT JOIN TMembers m ON f.Id = m.Id");
        while (rs.next()) {
            String name = rs.getString(2);
            int kind = rs.getInt(3);
            // A class id wins over a package id; ClassId NULL reads as 0 and so falls through to
            // the package.
            ModelElement parent = container(rs.getInt(5), rs.getInt(4));
            // The container, not the kind, chooses the model type: kind 51 inside a class becomes
            // a Constructor, while any row outside a class becomes a GlobalFunction whatever its
            // kind.
            if (parent instanceof de.elronia.sissy.metamod.Class) {
                Member member = kind == KIND_CONSTRUCTOR ? new Constructor(name)
                        : kind == KIND_DESTRUCTOR ? new Destructor(name) : new Method(name);
                member.setStatic(rs.getInt(6) != 0);
                member.setIntrospectable(rs.getInt(7) == VISIBILITY_PUBLISHED);
                ((de.elronia.sissy.metamod.Class) parent).addMember(add(rs.getInt(1), member, parent));
            } else {
                GlobalFunction func = new GlobalFunction(name);
                func.setUnitInitializer(kind == KIND_UNIT_INITIALIZER);
                func.setUnitFinalizer(kind == KIND_UNIT_FINALIZER);
                root.getGlobalFunctions().add(add(rs.getInt(1), func, parent));
            }
        }
        // Both ids must be class members, as the casts require; a row whose overridden id is NULL
        // or unknown is skipped by link.
        link("SELECT Id, OverriddenId FROM TFunctions", (m, o) -> ((Member) m).setOverridenMember((Member) o));

        // Only functions get a position, and the leading FILE: marker is cut off, so
        // FILE:/src/U0.pas becomes /src/U0.pas.
        rs = query("SELECT se.Id, fi.Pathname FROM TSourceEntities se JOIN TFiles fi ON se.SourceFileId = fi.Id");
        while (rs.next()) {
            ModelElement elem = elements.get(rs.getInt(1));
            if (elem instanceof Function) {
                ((Function) elem).setPosition(new Position(new SourceFile(rs.getString(2).replaceFirst("^FILE:", ""))));
            }
        }
        // Rows whose id is not a function are ignored, as with positions.
        rs = query("SELECT FunctionId, Signature FROM TSignatures");
        while (rs.next()) {
            ModelElement elem = elements.get(rs.getInt(1));
            if (elem instanceof Function) ((Function) elem).setSignature(new Signature(rs.getString(2)));
        }

        rs = query("SELECT v.Id, v.Name, v.PackageId, v.ClassId, p.Id FROM TVariables v LEFT JOIN TProperties p ON v.Id = p.Id");
        while (rs.next()) {
            // getObject is used because getInt would read NULL as 0 and could not tell a property
            // from a plain variable.
            Variable var = rs.getObject(5) != null ? new Property(rs.getString(2)) : new Variable(rs.getString(2));
            // Variables are registered and given a parent here, but not added to any list of the
            // root.
            add(rs.getInt(1), var, container(rs.getInt(4), rs.getInt(3)));
        }
        // Getter and setter ids must name methods created above, as the casts require.
        link("SELECT Id, GetterId FROM TProperties", (p, m) -> ((Property) p).setGetter((Method) m));
        link("SELECT Id, SetterId FROM TProperties", (p, m) -> ((Property) p).setSetter((Method) m));
        link("SELECT Id, PropertyId FROM TFunctions", (m, p) -> ((Method) m).setSurroundingProperty((Property) p));
        // Each access row adds a new FunctionAccess to the calling function.
        link("SELECT FunctionId, TargetFunctionId FROM TFunctionAccesses",
                (f, t) -> ((Function) f).getFunctionAccesses().add(new FunctionAccess((Function) t)));
        link("SELECT FunctionId, TargetVariableId FROM TVariableAccesses",
                (f, v) -> ((Function) f).getVariableAccesses().add(new VariableAccess((Variable) v)));

        // Abstractions come after all other elements, so their element links below can reach any
        // of them.
        rs = query("SELECT Id, Name FROM TAbstractions");
        while (rs.next()) {
            root.getStructuralAbstractions().add(add(rs.getInt(1), new StructuralAbstraction(rs.getString(2)), null));
        }
        link("SELECT AbstractionId, ElementId FROM TAbstractionElements",
                (a, e) -> ((StructuralAbstraction) a).getModelElements().add(e));
    }

    /**
     * Registers an element under its id, in the given container or else in the root.
     */
    private <T extends NamedModelElement> T add(int id, T elem, ModelElement parent) {
        elem.setUniqueId(id);
        elem.setParent(parent != null ? parent : root);
        // A later lookup by this id finds only the newest element stored under it.
        elements.put(id, elem);
        return elem;
    }

    /**
     * Looks up the class first and the package second: with ClassId NULL, read as 0, and PackageId
     * 5, it returns the element with id 5, or null if neither is known.
     */
    private ModelElement container(int classId, int packageId) {
        ModelElement result = elements.get(classId);
        return result != null ? result : elements.get(packageId);
    }

    /**
     * Hands the two elements named by each row's two ids to the action; rows naming an unknown id are left out.
     */
    private void link(String sql, BiConsumer<ModelElement, ModelElement> action) throws SQLException {
        // This replaces the current result set of the shared statement, so link must not be called
        // while another result set is still being read.
        ResultSet rs = query(sql);
        while (rs.next()) {
            ModelElement from = elements.get(rs.getInt(1));
            ModelElement to = elements.get(rs.getInt(2));
            if (from != null && to != null) action.accept(from, to);
        }
    }

    /**
     * Executing the shared statement again closes the result set it returned before, as JDBC
     * requires.
     */
    private ResultSet query(String sql) throws SQLException {
        return statement.executeQuery(sql);
    }
}
