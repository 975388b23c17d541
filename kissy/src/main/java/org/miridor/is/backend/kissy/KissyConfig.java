/*
 * Holds KISSy's process-wide settings in static fields. The static initializer fills them once
 * from conf/jdbc.cfg, and reading that file also parses the repository and scoring XML files it
 * names. One JDBC connection is opened lazily by getConnection and then reused. The repository
 * time-stamp methods read the connection field directly, so a connect must already have succeeded.
 * Setters change only the in-memory values; saveJDBCFile, saveRepositories and saveScoreInfo write
 * them back to the three files. Most failures are logged and swallowed, so callers get null, zero
 * or empty results instead of exceptions.
 */
package org.miridor.is.backend.kissy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.DependencyFileNode;
import org.miridor.is.backend.util.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Contains global configurable parameters concerning KISSy : specifically,
 * repository locations, and database related data. This keeps track of an
 * active connection to the database throughout the entire runtime of KISSy.
 * <p>
 * NOTE: All fields are 'static' as there will only be one instance of
 * KissyConfig for the duration of KISSy's runtime.
 */
public class KissyConfig {
	
	public final static DependencyFileNode javaNode = new DependencyFileNode(0);

	/**
	 * The {@link Connection} instance maintained throughout the duration of
	 * KISSy.
	 */
	private static Connection connection = null;

	/** The log messager */
	private static Logger logger = LoggerFactory.getLogger(KissyConfig.class);

	// Configurations currently set
	private static String driverName = null,
			dbURL = null,
			dbUser = null,
			dbPass = null,
			sourceDir = null,
			cfgfile = null,
			repoFile = null,
			scoreFile = null;
	
	/**
	 * Starts empty and is replaced as a whole by parseRepositories or setRepositories;
	 * saveRepositories writes one XML entry per element.
	 */
	private static List<KissyRepository> repolist = new ArrayList<KissyRepository>();
	/**
	 * Both maps are keyed by score name and stay null until parseScores or the setters assign
	 * them.
	 */
	private static Map<String, Integer> weights, initscores;
	/**
	 * Maps an antipattern description to its full SQL query, with the malus number written in
	 * front of " as malus".
	 */
	private static Map<String, String> antipatternQueries;
	private static KissyCache cache;
	
	/**
	 * Set true at startup, false if the static initializer throws or a connect attempt fails, and
	 * true again after a successful connect.
	 */
	private static boolean kissyOn;
	
	private final static String repoConfigFile = "conf/kissy_config.xml";
	private final static String antipatternFile = "conf/kissy_scoring.xml";
	
	/**
	 * These three arrays are parallel: index i of jdbcDrivers picks entry i of initScripts and
	 * emptyScripts. For example, "com.mysql.jdbc.Driver" at index 1 selects init-mysql.sql and
	 * empty-mysql.sql, so entries must be added at the same position in all three.
	 */
	private final static String[] jdbcDrivers = {"org.postgresql.Driver", "com.mysql.jdbc.Driver", "org.hsqldb.jdbcDriver"};
	private final static String[] initScripts = {"res/sql/init.psql", "res/sql/init-mysql.sql", "res/sql/init-hsql.sql"};
	private final static String[] emptyScripts = {"res/sql/empty.psql", "res/sql/empty-mysql.sql", "res/sql/empty-hsql.sql"};
	
	/**
	 * Stays 0 when the config file has no DEVELOPER_REVISION line; autoUpgrade treats 0 as an old
	 * file.
	 */
	private static int revision = 0;
	
	private static String kissyLanguage;
	
	private static int maxThreads;
	
	// the KISSY_FOLDER lines of the configuration file, written back on save
	private static String kissyFolders = "";

	static {
		// Runs once at class load, in this order: resolve the path, load the file, create the
		// cache. loadConfigFile catches its own exceptions, so this catch only sees failures from
		// Path.getPath or the KissyCache constructor.
		try {
			kissyOn = true; // we assume that KISSy is 'on' by default...
			cfgfile = Path.getPath("conf/jdbc.cfg");
			loadConfigFile(cfgfile);
			cache = new KissyCache();
		}
		catch(Exception e){
			kissyOn = false;
			logger.error(e.getMessage());
		}
	}
	
	static int getMaxThreads() {
		return maxThreads;
	}

	static void setMaxThreads(int threads) {
		maxThreads = threads;
	}
	
	static String getKissyLanguage() {
		return kissyLanguage;
	}
	
	/**
	 * The check ignores case, but the value is stored as given, so "JAVA" stays upper case. On any
	 * other value it throws and keeps the previous language.
	 */
	static void setKissyLanguage(String lang) throws Exception {
		if (lang.equalsIgnoreCase("java") || lang.equalsIgnoreCase("delphi") || lang.equalsIgnoreCase("cpp")) {
			kissyLanguage = lang;
		}
		else {
			throw new Exception("Language not supported by KISSy!!!");
		}
	}

	static void setAntipatterns(Map<String, String> antipatterns) {
		antipatternQueries = antipatterns;
	}
	
	/**
	 * Returns the last modification time on the specified repository the last
	 * time KISSy was run.
	 * 
	 * @param url
	 *            The URL of the repository
	 * @return The last modification time stamp
	 */
	static long getLastModdedTime(String url) {
		// Returns 0 when the url has no row or the query fails. If several rows match, the last
		// one read wins.
		long lastModded = 0;
		try {
			PreparedStatement statement = connection
					.prepareStatement("SELECT url,time from TRepoTimes where url=?");
			statement.setString(1, url);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				lastModded = resultSet.getLong("time");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return lastModded;
	}
	
	static Map<String, Long> getLastModdedTimes() {
		// Collects every stored row. When a url appears twice, the row read later overwrites the
		// earlier one in the map.
		Map<String, Long> times = new HashMap<String, Long>();
		try {
			Statement s = connection.createStatement();
			ResultSet rs = s.executeQuery("SELECT url,time from TRepoTimes");
			while (rs.next()) {
				times.put(rs.getString("url"), rs.getLong("time"));
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return times;
	}
	
	/**
	 * Issues a plain INSERT per entry and never deletes or updates existing rows. The first
	 * failure stops the loop, and rows already inserted stay. A null time is stored as SQL NULL of
	 * type BIGINT.
	 */
	static void saveLastModdedTimes(Map<String, Long> times) {
        try {
        	for (String url : times.keySet()) {
        		PreparedStatement statement = connection.prepareStatement("INSERT INTO TRepoTimes"
                        + " VALUES(?,?)");
        		statement.setString(1, url);
        		Long time = times.get(url);
        		if (time == null) {
        			statement.setNull(2, Types.BIGINT);
        		} else {
        			statement.setLong(2, time);
        		}
                statement.execute();
        	}
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
	}
	
	static void saveScoreInfo() {
		logger.info("Saving score info...");
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			Document doc = dBuilder.newDocument();
			
			Node root = doc.createElement("scoring");
			doc.appendChild(root);
			
			Node scores = doc.createElement("scores");
			root.appendChild(scores);
			
			// Iterates the keys of initscores and looks up the weight under the same key; a
			// missing weight is written as the text "null".
			for (String key : initscores.keySet()) {
				Node scorenode = doc.createElement(key);
				scores.appendChild(scorenode);
				
				Element weight = doc.createElement("weight");
				weight.setTextContent("" + weights.get(key));
				scorenode.appendChild(weight);
				
				Element init = doc.createElement("init");
				init.setTextContent("" + initscores.get(key));
				scorenode.appendChild(init);
			}
			
			// The relevancefeedback weight is not taken from the loop but written as its own
			// feedback element under scores.
			Element feedback = doc.createElement("feedback");
			feedback.setTextContent("" + weights.get("relevancefeedback"));
			scores.appendChild(feedback);
			
			Node patterns = doc.createElement("antipatterns");
			root.appendChild(patterns);
			
			for (String desc : antipatternQueries.keySet()) {
				Node newanti = doc.createElement("antipattern");
				patterns.appendChild(newanti);
				
				Element newdesc = doc.createElement("description");
				newdesc.setTextContent(desc);
				newanti.appendChild(newdesc);
				
				String completeQuery = antipatternQueries.get(desc);
				// Finds " as malus" ignoring case and walks back over the digits just before it.
				// For "SELECT id, 15 as malus FROM t", the index moves back to '5', then '1',
				// giving "15". The stored query becomes "SELECT id, ;param; as malus FROM t". If
				// the text is absent, indexOf gives -1, the loop never runs and malusString stays
				// empty.
				int index = completeQuery.toLowerCase().indexOf(" as malus");
				String malusString = "";
				index--;
				// The index >= 0 test stops the walk when the digits reach the start of the query.
				while (index >= 0 && completeQuery.charAt(index) >= '0' && completeQuery.charAt(index) <= '9') {
					malusString = completeQuery.charAt(index) + malusString;
					index--;
				}
				
				Element malusElement = doc.createElement("malus");
				malusElement.setTextContent(malusString);
				newanti.appendChild(malusElement);
				
				Element queryElement = doc.createElement("query");
				// a malus that is no number stays in the query
				queryElement.setTextContent(malusString.equals("") ? completeQuery : completeQuery.replaceAll(malusString + " as malus", ";param; as malus"));
				newanti.appendChild(queryElement);
			}
			
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer t = tFactory.newTransformer();
					    
			DOMSource ds = new DOMSource(doc);
			// Overwrites the whole scoring file with the rebuilt document.
			FileOutputStream os = new FileOutputStream(new File(Path.getPath(antipatternFile)));

			StreamResult sr = new StreamResult(os);
			t.transform(ds, sr);
			os.close();
			
		}
		catch(Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	static void saveJDBCFile() {
		logger.info("Writing to jdbc.cfg...");
		try {
          // The whole text is built in memory first. An unsupported driver therefore throws before
          // the FileWriter opens, and the existing config file is left untouched.
          StringWriter text = new StringWriter();
          BufferedWriter out = new BufferedWriter(text);
          out.write("JDBC_DRIVER = \"" + driverName + "\"\r\n");
          out.write("JDBC_URL = \"" + dbURL + "\"\r\n");
          out.write("JDBC_USER = \"" + dbUser + "\"\r\n");
          out.write("JDBC_PASSWORD = \"" + dbPass + "\"\r\n");
        
          // If no driver matches, the loop ends with i equal to jdbcDrivers.length, which the
          // check below relies on. A null driverName throws here and is logged.
          int i = 0;
          for (i = 0; i < jdbcDrivers.length; i++) {
        	  if (driverName.equals(jdbcDrivers[i])) {
        		  out.write("JDBC_INIT_SCRIPT = \"" + initScripts[i] + "\"\r\n");
        		  out.write("JDBC_EMPTY_SCRIPT = \"" + emptyScripts[i] + "\"\r\n");
        		  break;
        	  }
          }
          if (i >= jdbcDrivers.length) {
        	  out.close();
        	  throw new Exception("The JDBC Driver class is not supported by KISSy!!!");
          }
          
          out.write("REPOSITORIES_CONFIGFILE = \"" + repoConfigFile + "\"\r\n");
          out.write("SCORING_CONFIGFILE = \"" + antipatternFile + "\"\r\n");
          // Writes back the original KISSY_FOLDER lines exactly as read, each already ending in
          // CRLF.
          out.write(kissyFolders);
          out.write("DEVELOPER_REVISION = \"" + revision + "\"\r\n");
          out.write("LANGUAGE = \"" + kissyLanguage + "\"\r\n");
          out.write("MAX_THREADS = \"" + maxThreads + "\"");

          out.close();
          // FileWriter truncates cfgfile; the finally block closes it even if the write fails.
          FileWriter file = new FileWriter(cfgfile);
          try {
        	  file.write(text.toString());
          } finally {
        	  file.close();
          }
		}
		catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Save all repositories to the kissy_config xml file
	 */
	static void saveRepositories() {
		logger.info("Saving repositories...");
        try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			Document doc = dBuilder.newDocument();
			
			Node root = doc.createElement("kissy");
			doc.appendChild(root);
			
			Node list = doc.createElement("repository_list");
			root.appendChild(list);
			
			// Each repository becomes one element with folder, type, url, user and pass children,
			// in that order.
			for (KissyRepository rep : repolist) {
				Node repository = doc.createElement("repository");
				list.appendChild(repository);
				
				Element folder = doc.createElement("folder");
				folder.setTextContent(rep.getRelativeFolder());
				repository.appendChild(folder);
				
				Element type = doc.createElement("type");
				type.setTextContent(rep.getType());
				repository.appendChild(type);
				
				Element url = doc.createElement("url");
				url.setTextContent(rep.getURL());
				repository.appendChild(url);

				Element user = doc.createElement("user");
				user.setTextContent(rep.getUsername());
				repository.appendChild(user);
				
				Element pass = doc.createElement("pass");
				pass.setTextContent(rep.getPassword());
				repository.appendChild(pass);
			}
			
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer t = tFactory.newTransformer();
					    
			DOMSource ds = new DOMSource(doc);
			FileOutputStream os = new FileOutputStream(new File(Path.getPath(repoConfigFile)));

			StreamResult sr = new StreamResult(os);
			t.transform(ds, sr);
			os.close();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
	}
	
	//
	// Methods to get/set the configurable parameters
	//

	/**
	 * Returns <b><tt>true</tt></b> if KISSy is enabled,
	 * <b><tt>false</tt></b> otherwise.
	 * 
	 * @return Whether KISSy is enabled or not
	 */
	public static boolean isKissyEnabled() {
		// Short-circuits: while kissyOn is true, no database access happens. Only when it is false
		// is a connect tried, and a successful connect sets kissyOn back to true.
		return kissyOn || getConnection() != null; // the database may have come up since
	}
	
	/**
	 * Returns the database connection, opening a new one if none is open
	 * 
	 * @return The {@link Connection} <tt>connection</tt> to the database
	 */
	public static Connection getConnection() {
		try {
			// A new connection is opened when none exists yet or the old one is closed. It depends
			// on the driver registered in loadConfigFile. On failure, null is returned and the
			// field keeps its old value.
			if (connection == null || connection.isClosed()){
				connection = DriverManager.getConnection(dbURL, dbUser, dbPass);
				kissyOn = true;
			}
		}
		catch(Exception e){
			logger.error("Exception with database connection management! The message is: " + e.getMessage());
			kissyOn = false;
			return null;
		}
		return connection;			
	}
	
	/**
	 * Returns the stored map itself, so changes made by a caller also change the configuration
	 * that saveScoreInfo writes.
	 */
	public static Map<String, String> getAntipatterns() {
		return antipatternQueries;
	}
	
	public static Map<String, Integer> getWeights() {
		return weights;
	}
	
	public static KissyCache getKissyCache() {
		return cache;
	}
	
	public static Map<String, Integer> getInitScores() {
		return initscores;
	}
	
	public static String getConfigFile() {
		return cfgfile;
	}
	
	public static List<KissyRepository> getAllRepositories() {
		return repolist;
	}
	
	public static String getDriverName() {
		return driverName;
	}
	
	static void setWeights(Map<String, Integer> newWeights) {
		weights = newWeights;
	}
	
	static void setInitScores(Map<String, Integer> newInitscores) {
		initscores = newInitscores;
	}
	
	static void setRepositories(List<KissyRepository> repositories) {
		repolist = repositories;
	}

	static void setDriverName(String driver) {
		driverName = driver;
	}

	static void setUsername(String user) {
		dbUser = user;
	}

	static void setPassword(String password) {
		dbPass = password;
	}
	
	static void setDatabaseURL(String databaseURL) {
		dbURL = databaseURL;
	}

	public static String getDatabaseURL() {
		return dbURL;
	}

	public static String getUsername() {
		return dbUser;
	}

	public static String getPassword() {
		return dbPass;
	}

	public static String getKissyCrawlDestinationFolder() {
		return sourceDir;
	}
	
	/**
	 * Parse the repositories listed in the kissy_config xml file
	 */
	private static void parseRepositories() {
		// On failure the error is logged and repolist keeps its previous value, which is empty at
		// startup.
		try {
			logger.info("Parsing repository file: " + repoFile);
			KissyRepositoryParser kissyParser = new KissyRepositoryParser();
			kissyParser.parse(repoFile);
			repolist = kissyParser.getRepositories();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Parse the weights, init values, and antipatterns listed in the kissy_scoring file
	 */
	private static void parseScores() {
		// All three maps are assigned only after parse returns, so a parse failure leaves all of
		// them unchanged.
		try {
			logger.info("Parsing score file: " + scoreFile);
			KissyScoreInfoParser kissyParser = new KissyScoreInfoParser();
			kissyParser.parse(scoreFile);
			initscores = kissyParser.getInitScores();
			weights = kissyParser.getWeights();
			antipatternQueries = kissyParser.getAntipatternQueries();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Helper method for parsing the configuration file.
	 * 
	 * @param fileName
	 *            The string path+name of the configuration file
	 */
	private static void loadConfigFile(String fileName) {
		// Each line has the form KEY = "value": the text after the first '=' is trimmed and its
		// first and last characters are dropped. For example, JDBC_URL = "jdbc:hsqldb:file:db"
		// gives jdbc:hsqldb:file:db. A value shorter than two characters makes substring throw,
		// which stops reading the rest of the file.
		try {
			RobustTextReader configFile = new RobustTextReader(fileName);
			String line, arg;
			while ((line = configFile.readLine()) != null) {
				// Only lines whose very first character is '#' count as comments, since the
				// untrimmed line is tested.
				if (line.startsWith("#") || line.trim().equals(""))
					continue;
				arg = line.substring(line.indexOf("=") + 1).trim();
				arg = arg.substring(1, arg.length() - 1);
				// Keys are matched as prefixes of the trimmed line and each branch ends with
				// continue, so the order of the checks matters.
				if (line.trim().startsWith("JDBC_DRIVER")){
					driverName = new String(arg);
					// The driver class is loaded and an instance registered with DriverManager, so
					// getConnection can later open connections through it.
					Class.forName(driverName);
					Driver driver = (Driver) Class.forName(driverName)
							.newInstance();
					DriverManager.registerDriver(driver);
					continue;
				}				
				if (line.trim().startsWith("JDBC_URL")) {
					dbURL = new String(arg);
					// An empty URL is stored as null.
					if (dbURL.trim().equals(""))
						dbURL = null;
					continue;
				}
				if (line.trim().startsWith("JDBC_USER")) {
					// User and password keep their first value because of the null checks, while
					// JDBC_DRIVER and JDBC_URL take the last one.
					if (dbUser == null) dbUser = new String(arg);
					continue;
				}
				if (line.trim().startsWith("JDBC_PASSWORD")) {
					if (dbPass == null) dbPass = new String(arg);
					continue;
				}				
				// Every KISSY_FOLDER line, including KISSY_FOLDER_ABSOLUTE, is kept for
				// saveJDBCFile before the branches below handle it.
				if (line.trim().startsWith("KISSY_FOLDER"))
					kissyFolders += line.trim() + "\r\n";
				// KISSY_FOLDER_ABSOLUTE also starts with KISSY_FOLDER, hence the exclusion.
				// Relative folders go through Path.getPath, absolute ones are used as given, and
				// the first folder line of either kind wins.
				if (line.trim().startsWith("KISSY_FOLDER") && !line.trim().startsWith("KISSY_FOLDER_ABSOLUTE")) {
					if (sourceDir == null) sourceDir = Path.getPath(arg);
					continue;
				}
				if (line.trim().startsWith("KISSY_FOLDER_ABSOLUTE")) {
					if (sourceDir == null) sourceDir = new String(arg);
					continue;
				}
				if (line.trim().startsWith("REPOSITORIES_CONFIGFILE")) {
					// The XML file is parsed as soon as its key is read, and only the first
					// occurrence counts.
					if (repoFile == null) {
						repoFile = Path.getPath(arg);
						parseRepositories();
					}
					continue;
				}
				if (line.trim().startsWith("SCORING_CONFIGFILE")) {
					if (scoreFile == null) {
						scoreFile = Path.getPath(arg);
						parseScores();
					}
					continue;
				}	
				if (line.trim().startsWith("DEVELOPER_REVISION")) {
					// The first nonzero revision wins; a value of 0 lets a later
					// DEVELOPER_REVISION line replace it.
					if (revision == 0)
						revision = Integer.parseInt(arg);
					continue;
				}
				if (line.trim().startsWith("LANGUAGE")) {
					// An unsupported language throws here, which aborts the rest of the file and
					// skips autoUpgrade and close.
					setKissyLanguage(arg);
					continue;
				}
				if (line.trim().startsWith("MAX_THREADS")) {
					maxThreads = Integer.parseInt(arg);
					continue;
				}
			}
			
			// Runs after every line has been read, so revision holds its final value.
			autoUpgrade();

			configFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// this method is used to transfer old configuration files to the newest version so the new parameters can be set
	private static void autoUpgrade() throws Exception {
		// Revision 0 gets language java and 100 threads, is raised to 1, and the config file is
		// rewritten with the new keys. Any other revision is left unchanged.
		switch(revision) {
			case 0: // old configuration file
				// add the new language parameter and resave the configuration file
				setKissyLanguage("java");
				maxThreads = 100;
				revision = 1;
				saveJDBCFile();
				break;
		}
	}
	
	/**
	 * Returns the weight of the relevance feedback scoring algorithm
	 * @return an integer containing the weight of the relevance feedback.
	 * This integer is -1 in the case that the feedback scoring algorithm is off. 
	 */
	public static int getRelevanceFeedbackWeight() {
		// The map must contain relevancefeedback, since the value is unboxed to int. Zero or below
		// becomes -1: 0 gives -1, while 3 stays 3.
		int feedback = weights.get("relevancefeedback");
		if (feedback <= 0) {
			feedback = -1;
		}
		
		return feedback;
	}
}
