package de.elronia.sissy.sql;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * The connection to the SISSy database, configured by KISSy's jdbc.cfg (lines KEY = "value", # comments).
 * Relative file names (the default configuration file, the scripts it names) are taken relative to the
 * folder given by the system property kissy.home, by default the working folder.
 */
public class JDBCWrapper {

    public static final String DEFAULT_CONFIG_FILE = "conf/jdbc.cfg";

    private Map<String, String> config = new HashMap<String, String>();
    private Connection connection;

    /**
     * Reads the configuration, loads the driver and connects.
     *
     * @param jdbcConfigFileName the configuration file; null for conf/jdbc.cfg
     * @param database the database to use instead of the one that ends JDBC_URL; null to keep it
     */
    public JDBCWrapper(String jdbcConfigFileName, String database) {
        String fileName = jdbcConfigFileName != null ? jdbcConfigFileName : getPath(DEFAULT_CONFIG_FILE);
        String url = null;
        try {
            for (String line : Files.readAllLines(new File(fileName).toPath())) {
                // The split is at the first '=', so a value may contain '='.
                int eq = line.indexOf('=');
                // Lines without '=' and lines starting with # are ignored. A # after leading
                // spaces is not a comment.
                if (!line.startsWith("#") && eq >= 0) {
                    // One pair of surrounding quotes is dropped after trimming: KEY = "value"
                    // gives value. A later duplicate key overwrites an earlier one.
                    config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
                }
            }
            url = config.get("JDBC_URL");
            if (database != null) {
                url = url.substring(0, Math.max(url.lastIndexOf('/'), url.lastIndexOf(':')) + 1) + database;
            }
            // Loads the driver class by name before the connection is requested.
            Class.forName(config.get("JDBC_DRIVER"));
            connection = DriverManager.getConnection(url, config.get("JDBC_USER"), config.get("JDBC_PASSWORD"));
        } catch (Exception e) {
            // Every failure (file, missing key, driver, connection) ends here, with the url
            // possibly still null.
            throw new IllegalStateException("Cannot connect to the database " + url + " of " + fileName + ": " + e, e);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Drops all tables and creates them anew: runs JDBC_EMPTY_SCRIPT, then JDBC_INIT_SCRIPT.
     */
    public void resetDatabase() throws IOException, SQLException {
        // The order matters: tables are dropped before the init script creates them.
        runScript(config.get("JDBC_EMPTY_SCRIPT"));
        runScript(config.get("JDBC_INIT_SCRIPT"));
    }

    private void runScript(String scriptName) throws IOException, SQLException {
        // The script is read as UTF-8.
        String script = new String(Files.readAllBytes(new File(getPath(scriptName)).toPath()), "UTF-8");
        Statement statement = connection.createStatement();
        try {
            // Comments from -- to line end are removed first, then the text is split at every ';'.
            for (String sql : script.replaceAll("--[^\n]*", "").split(";")) {
                if (!sql.trim().isEmpty()) statement.execute(sql);
            }
        } finally {
            statement.close();
        }
    }

    private static String getPath(String name) {
        File file = new File(name);
        // A relative name is resolved against kissy.home, else the working folder.
        return file.isAbsolute() ? name : new File(System.getProperty("kissy.home", System.getProperty("user.dir")), name).getPath();
    }
}
