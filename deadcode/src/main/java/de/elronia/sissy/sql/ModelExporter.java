package de.elronia.sissy.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a source model into the SISSy tables (res/sql/init-hsql.sql lists them and their kind codes); the
 * front ends of SISSy's Main hand their facts to it. Ids are given out from 1 on, so the tables must be new.
 */
public class ModelExporter {

    public static final int KIND_PACKAGE = 18;
    public static final int KIND_CLASS = 33;
    public static final int KIND_INTERFACE = 34;
    public static final int KIND_GLOBAL_FUNCTION = 49;
    public static final int KIND_METHOD = 50;
    public static final int KIND_CONSTRUCTOR = 51;
    public static final int KIND_UNIT_INITIALIZER = 53;
    public static final int KIND_GLOBAL_VARIABLE = 63;
    public static final int KIND_ATTRIBUTE = 65;
    public static final int VISIBILITY_PUBLIC = 145;
    public static final int VISIBILITY_PROTECTED = 146;
    public static final int VISIBILITY_PUBLISHED = 147;
    public static final int VISIBILITY_PACKAGE = 148;
    public static final int VISIBILITY_PRIVATE = 149;

    private JDBCWrapper jdbcWrapper;
    /**
     * Kept in the order each statement is first used, because flush runs the batches in that
     * order. The UPDATE of OverriddenId is always prepared last, so it runs after the TFunctions
     * inserts it changes.
     */
    private Map<String, PreparedStatement> statements = new LinkedHashMap<String, PreparedStatement>();
    /**
     * One counter numbers files, model elements and abstractions alike, so every id is unique
     * across all tables. The first id is 1, which is why the tables must start out empty.
     */
    private int lastId = 0;
    private int files, types, functions;
    /**
     * Keys of the pairs already written, one key per statement and id pair. For example, the key
     * is the SQL text followed by "3,7".
     */
    private Set<String> rows = new HashSet<String>();
    /** per class: its direct super types, and its methods by override key */
    private Map<Integer, List<Integer>> superTypes = new HashMap<Integer, List<Integer>>();
    private Map<Integer, Map<String, Integer>> methods = new HashMap<Integer, Map<String, Integer>>();

    public ModelExporter(JDBCWrapper jdbcWrapper) {
        this.jdbcWrapper = jdbcWrapper;
    }

    public int addFile(String pathName) throws SQLException {
        files++;
        // The "FILE:" prefix is stripped again by ModelImporter when it reads positions.
        insert("INSERT INTO TFiles VALUES (?, ?)", ++lastId, "FILE:" + pathName);
        return lastId;
    }

    public int addPackage(String name, String fullName, int parentId) throws SQLException {
        int id = addElement(name, KIND_PACKAGE);
        insert("INSERT INTO TPackages VALUES (?, ?, ?, ?)", id, name, fullName, parentId);
        return id;
    }

    /**
     * @param classId the class that the type is declared in, -1 for none
     */
    public int addType(String name, int kind, int packageId, int classId) throws SQLException {
        types++;
        int id = addElement(name, kind);
        insert("INSERT INTO TTypes VALUES (?, ?, ?, ?, ?)", id, name, kind, packageId, classId);
        return id;
    }

    /**
     * @param overrideKey name and parameters as they must match in a super type for the function to override
     *        the one there (see {@link #flush()}); null if it overrides nothing
     */
    public int addFunction(String name, int kind, int packageId, int classId, boolean isStatic, String overrideKey)
            throws SQLException {
        functions++;
        int id = addElement(name, kind);
        insert("INSERT INTO TFunctions (Id, Name, KindOfFunction, PackageId, ClassId, IsStatic) VALUES (?, ?, ?, ?, ?, ?)",
                id, name, kind, packageId, classId, isStatic ? 1 : 0);
        if (classId != -1 && overrideKey != null) {
            // Only the first function with a given key counts in a class. A later one with the
            // same key is neither marked as overriding nor found as overridden.
            methods.computeIfAbsent(classId, c -> new HashMap<String, Integer>()).putIfAbsent(overrideKey, id);
        }
        return id;
    }

    public int addVariable(String name, int kind, int packageId, int classId) throws SQLException {
        int id = addElement(name, kind);
        insert("INSERT INTO TVariables VALUES (?, ?, ?, ?, ?)", id, name, kind, packageId, classId);
        return id;
    }

    public void setVisibility(int id, int visibility) throws SQLException {
        insert("INSERT INTO TMembers VALUES (?, ?)", id, visibility);
    }

    /**
     * @param startLine the first line, null if unknown
     * @param endLine the last line, null if unknown
     */
    public void setPosition(int id, int fileId, Integer startLine, Integer endLine) throws SQLException {
        setPosition(id, fileId, startLine, endLine, null);
    }

    /**
     * @param startChar the column where the element begins in its first line (from 1, a tab counted as 8 columns as
     *        KISSy expands it), null if unknown
     */
    public void setPosition(int id, int fileId, Integer startLine, Integer endLine, Integer startChar) throws SQLException {
        insert("INSERT INTO TSourceEntities (Id, SourceFileId, StartLine, EndLine, StartChar) VALUES (?, ?, ?, ?, ?)",
                id, fileId, startLine, endLine, startChar);
    }

    public void setSignature(int functionId, String signature) throws SQLException {
        insert("INSERT INTO TSignatures VALUES (?, ?)", functionId, signature);
    }

    public void addInheritance(int subTypeId, int superTypeId) throws SQLException {
        if (insertOnce("INSERT INTO TInheritance VALUES (?, ?)", subTypeId, superTypeId)) {
            // Only done when the row is new, so a super type is never listed twice for the same
            // sub type.
            superTypes.computeIfAbsent(subTypeId, c -> new ArrayList<Integer>()).add(superTypeId);
        }
    }

    public void addCall(int functionId, int targetFunctionId) throws SQLException {
        insertOnce("INSERT INTO TFunctionAccesses VALUES (?, ?)", functionId, targetFunctionId);
    }

    public void addImport(int fileId, int typeId) throws SQLException {
        insertOnce("INSERT INTO TImports VALUES (?, ?)", fileId, typeId);
    }

    public int addAbstraction(String name) throws SQLException {
        // Takes an id from the shared counter but writes no TModelElements row.
        insert("INSERT INTO TAbstractions VALUES (?, ?)", ++lastId, name);
        return lastId;
    }

    public void addAbstractionElement(int abstractionId, int elementId) throws SQLException {
        insertOnce("INSERT INTO TAbstractionElements VALUES (?, ?)", abstractionId, elementId);
    }

    /**
     * Marks each method that overrides one in a super type (the nearest one with the same override key) and
     * writes all rows.
     */
    public void flush() throws SQLException {
        for (Map.Entry<Integer, Map<String, Integer>> cls : methods.entrySet()) {
            for (Map.Entry<String, Integer> method : cls.getValue().entrySet()) {
                Integer overridden = findInSuperTypes(cls.getKey(), method.getKey());
                if (overridden != null) {
                    // Batched like the inserts, so nothing is written before the executeBatch
                    // calls below.
                    insert("UPDATE TFunctions SET OverriddenId = ? WHERE Id = ?", overridden, method.getValue());
                }
            }
        }
        try {
            for (PreparedStatement statement : statements.values()) statement.executeBatch();
        } finally {
            // Statements are closed and forgotten even if a batch fails, so a later insert
            // prepares a fresh statement.
            for (PreparedStatement statement : statements.values()) statement.close();
            statements.clear();
        }
    }

    public String toString() {
        // Packages, variables and abstractions are not counted.
        return files + " files, " + types + " types, " + functions + " functions";
    }

    private Integer findInSuperTypes(int classId, String overrideKey) {
        // Breadth-first from the direct super types, so the nearest match wins. Among super types
        // at equal distance, the one added first by addInheritance wins.
        Deque<Integer> queue = new ArrayDeque<Integer>(superTypes.getOrDefault(classId, List.of()));
        Set<Integer> seen = new HashSet<Integer>();
        while (!queue.isEmpty()) {
            int superType = queue.remove();
            // Skips types met before, which happens in diamonds and stops cycles in the
            // inheritance data.
            if (!seen.add(superType)) continue;
            Integer found = methods.getOrDefault(superType, Map.of()).get(overrideKey);
            if (found != null) return found;
            queue.addAll(superTypes.getOrDefault(superType, List.of()));
        }
        return null;
    }

    private int addElement(String name, int kind) throws SQLException {
        insert("INSERT INTO TModelElements (Id, Name, KindOfElement) VALUES (?, ?, ?)", ++lastId, name, kind);
        return lastId;
    }

    private boolean insertOnce(String sql, int first, int second) throws SQLException {
        if (!rows.add(sql + first + "," + second)) return false;
        insert(sql, first, second);
        return true;
    }

    private void insert(String sql, Object... values) throws SQLException {
        PreparedStatement statement = statements.get(sql);
        if (statement == null) {
            statement = jdbcWrapper.getConnection().prepareStatement(sql);
            statements.put(sql, statement);
        }
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
        statement.addBatch();
    }
}
