/*
 * Builds an in-memory database from the shipped configuration and table scripts, fills it with the
 * fixed MODEL rows, imports it once with ModelImporter and checks the resulting Root. importModel
 * runs before all tests and indexes every package, global function, class and class member by
 * unique id in byId, so each assertion can name an element by its row id. The tests only read root
 * and byId and never change them. createDatabase is public and static and is also used by other
 * test classes to build their own databases from the same rows.
 */
package de.elronia.sissy.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elronia.sissy.metamod.Constructor;
import de.elronia.sissy.metamod.Destructor;
import de.elronia.sissy.metamod.Function;
import de.elronia.sissy.metamod.FunctionAccess;
import de.elronia.sissy.metamod.GlobalFunction;
import de.elronia.sissy.metamod.Member;
import de.elronia.sissy.metamod.Method;
import de.elronia.sissy.metamod.NamedModelElement;
import de.elronia.sissy.metamod.Property;
import de.elronia.sissy.metamod.Root;
import de.elronia.sissy.metamod.StructuralAbstraction;
import de.elronia.sissy.metamod.VariableAccess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ModelImporterTest {

    /** Units App and Lib; TDerived.Run overrides TBase.Run; P is a property of TBase read through GetP. */
    private static final String MODEL = "INSERT INTO TPackages VALUES (1, 'App', 'App', -1), (2, 'Lib', 'Lib', -1);"
            + "INSERT INTO TFiles VALUES (3, 'FILE:/src/App.pas'), (4, 'FILE:/src/api/Lib.pas');"
            + "INSERT INTO TTypes VALUES (10, 'TBase', 33, 2, -1), (11, 'TDerived', 33, 2, -1), (12, 'IRun', 34, 1, -1);"
            + "INSERT INTO TInheritance VALUES (11, 10);"
            + "INSERT INTO TFunctions VALUES (20, 'main', 49, 1, -1, -1, 0, -1), (21, 'Unused', 49, 1, -1, -1, 0, -1),"
            + " (22, 'Run', 50, 2, 10, -1, 0, -1), (23, 'Run', 50, 2, 11, 22, 0, -1), (24, 'Create', 51, 2, 10, -1, 0, -1),"
            + " (25, 'Destroy', 52, 2, 10, -1, 0, -1), (26, 'initialization', 53, 1, -1, -1, 0, -1),"
            + " (27, 'Exec', 50, 1, 12, -1, 0, -1), (28, 'GetP', 55, 2, 10, -1, 0, 30), (29, 'Helper', 49, 2, -1, -1, 0, -1),"
            + " (31, 'Count', 50, 2, 10, -1, 1, -1), (32, 'Orphan', 49, 1, -1, -1, 0, -1);"
            + "INSERT INTO TMembers VALUES (22, 147), (23, 145);"
            + "INSERT INTO TSignatures VALUES (22, '(Integer, String)');"
            + "INSERT INTO TSourceEntities (Id, SourceFileId) VALUES (20, 3), (29, 4);"
            + "INSERT INTO TVariables VALUES (30, 'P', 66, 2, 10);"
            + "INSERT INTO TProperties VALUES (30, 28, -1);"
            + "INSERT INTO TFunctionAccesses VALUES (20, 24), (20, 22), (21, 32), (27, 31);"
            + "INSERT INTO TVariableAccesses VALUES (20, 30);"
            + "INSERT INTO TAbstractions VALUES (40, 'Core');"
            + "INSERT INTO TAbstractionElements VALUES (40, 2)";

    @TempDir
    static Path dir;
    private static Root root;
    /**
     * Filled once by importModel. Property P (id 30) is a variable, not a function or type, so it
     * is not in the map.
     */
    private static Map<Integer, NamedModelElement> byId = new HashMap<>();

    /**
     * Writes the shipped jdbc.cfg with an in-memory URL, creates the tables by the shipped scripts and fills in MODEL.
     *
     * @return the configuration file, to be used with the given database name
     */
    public static String createDatabase(Path dir, String database) throws Exception {
        // One configuration file per database name, so several databases can be created in the
        // same directory without one run overwriting another's file.
        Path cfg = dir.resolve(database + ".cfg");
        // If the kissy.home system property is unset, Path.of receives null and throws before any
        // database exists.
        String shipped = Files.readString(Path.of(System.getProperty("kissy.home"), JDBCWrapper.DEFAULT_CONFIG_FILE));
        // Swaps the server URL for an in-memory one, so the tests need no running database server.
        Files.writeString(cfg, shipped.replace("hsql://localhost/sissy", "mem:unused"));
        JDBCWrapper db = new JDBCWrapper(cfg.toString(), database);
        db.resetDatabase();
        Statement s = db.getConnection().createStatement();
        // MODEL is split at each semicolon, which works only while no quoted value in it contains
        // one.
        for (String sql : MODEL.split(";")) s.execute(sql);
        return cfg.toString();
    }

    @BeforeAll
    static void importModel() throws Exception {
        root = new ModelImporter(new JDBCWrapper(createDatabase(dir, "importer"), "importer")).getRoot();
        for (Object o : root.getPackages()) byId.put(((NamedModelElement) o).getUniqueId(), (NamedModelElement) o);
        for (Object o : root.getGlobalFunctions()) byId.put(((NamedModelElement) o).getUniqueId(), (NamedModelElement) o);
        for (Object o : root.getClasses()) {
            de.elronia.sissy.metamod.Class c = (de.elronia.sissy.metamod.Class) o;
            byId.put(c.getUniqueId(), c);
            // Members are gathered from three lists (methods, constructors and destructors), so
            // each kind of member reaches byId.
            for (List<?> members : List.of(c.getMethods(), c.getConstructors(), c.getDestructors())) {
                for (Object m : members) byId.put(((Member) m).getUniqueId(), (Member) m);
            }
        }
    }

    @Test
    void kindsContainmentAndFlags() {
        // Every row of TPackages (2), TTypes (3) and TFunctions (12) becomes one entry: 2 + 3 + 12
        // = 17.
        assertEquals(17, byId.size());
        assertTrue(byId.get(24) instanceof Constructor && byId.get(25) instanceof Destructor && byId.get(28) instanceof Method);
        assertTrue(((GlobalFunction) byId.get(26)).isUnitInitializer());
        assertFalse(((GlobalFunction) byId.get(26)).isUnitFinalizer() || ((GlobalFunction) byId.get(20)).isUnitInitializer());
        assertTrue(((de.elronia.sissy.metamod.Class) byId.get(12)).isInterface());
        assertFalse(((de.elronia.sissy.metamod.Class) byId.get(10)).isInterface());
        assertEquals(List.of(byId.get(11)), ((de.elronia.sissy.metamod.Class) byId.get(10)).getAllDescendants());
        assertEquals("App.main", byId.get(20).getQualifiedName());
        assertEquals("App.IRun.Exec", byId.get(27).getQualifiedName());
        assertEquals("Lib.TDerived.Run", byId.get(23).getQualifiedName());

        Member run = (Member) byId.get(22), override = (Member) byId.get(23);
        // Row 23 names 22 as the function it overrides. Row 22 names none, so the base Run is not
        // itself an override.
        assertEquals(run, override.getOverridenMember());
        assertFalse(run.isOverride());
        assertTrue(run.isIntrospectable() && !override.isIntrospectable());
        assertTrue(((Member) byId.get(31)).isStatic() && !run.isStatic());
        // Only 22 has a TSignatures row; a function without one reads as the empty list ().
        assertEquals("(Integer, String)", run.signature().toString());
        assertEquals("()", override.signature().toString());
        // The stored path carries a FILE: prefix that the importer drops. Function 21 has no
        // TSourceEntities row and so no position.
        assertEquals("/src/api/Lib.pas", ((Function) byId.get(29)).getPosition().getSourceFile().getPathName());
        assertNull(((Function) byId.get(21)).getPosition());
    }

    @Test
    void accessesPropertiesAndAbstractions() {
        Function main = (Function) byId.get(20);
        // main's TFunctionAccesses rows target 24 and 22; collecting into a set ignores their
        // order.
        Set<Object> called = ((List<?>) main.getFunctionAccesses()).stream()
                .map(a -> ((FunctionAccess) a).getAccessedFunction()).collect(Collectors.toSet());
        assertEquals(Set.of(byId.get(24), byId.get(22)), called);
        // Variable 30 has a TProperties row with getter 28 and setter -1, so it imports as a
        // Property without a setter.
        Property p = (Property) ((VariableAccess) main.getVariableAccesses().get(0)).getAccessedVariable();
        assertEquals("P", p.getSimpleName());
        assertEquals(byId.get(28), p.getGetter());
        assertNull(p.getSetter());
        assertEquals(p, ((Method) byId.get(28)).getSurroundingProperty());
        assertNull(((Method) byId.get(22)).getSurroundingProperty());
        StructuralAbstraction core = (StructuralAbstraction) root.getStructuralAbstractions().get(0);
        // The Core abstraction's only element row names package 2, Lib.
        assertEquals(List.of(byId.get(2)), core.getModelElements());
    }

    @Test
    void resetDatabaseDropsAndRecreatesAllTables() throws Exception {
        JDBCWrapper db = new JDBCWrapper(createDatabase(dir, "reset"), "reset");
        // The database already holds MODEL. A further reset must empty TFunctions, which MODEL
        // filled, and leave the one row the scripts put in TDummyTable.
        db.resetDatabase();
        // rs.next() yields a row only if TConstants has rows after the reset; both counts are read
        // from that first row.
        ResultSet rs = db.getConnection().createStatement().executeQuery(
                "SELECT (SELECT COUNT(*) FROM TFunctions), (SELECT COUNT(*) FROM TDummyTable) FROM TConstants");
        rs.next();
        assertEquals(List.of(0, 1), List.of(rs.getInt(1), rs.getInt(2)));
    }
}
