/*
 * Copies the shipped conf files into a temporary KISSy folder. It then checks that KissyConfig
 * reads their values and saves changes in a form that KissyRepositoryParser and
 * KissyScoreInfoParser read back identically. It also checks that an unsupported driver leaves
 * jdbc.cfg untouched, and that saving the cache restores indentation from spacemap. Both tests
 * share the static folder and KissyConfig's static state. The property is set once, after the
 * files are in place.
 */
package org.miridor.is.backend.kissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.backend.util.Path;

/** KissyConfig over copies of the shipped conf files (its own JVM, see the pom): load, change, save. */
class KissyConfigTest {

	/**
	 * The name of an antipattern in the shipped kissy_scoring.xml.
	 */
	private static final String GOD_PACKAGE = "God package";

	@TempDir
	static File home;

	@BeforeAll
	static void copyConf() throws Exception {
		// The shipped files are read from ../conf, relative to the working folder.
		File conf = new File(home, "conf");
		conf.mkdir();
		for (String name : new String[] { "kissy_config.xml", "kissy_scoring.xml" }) {
			Files.copy(new File("../conf", name).toPath(), new File(conf, name).toPath());
		}
		// a blank line, then a crawl folder: both must survive loading and saving
		Files.writeString(new File(conf, "jdbc.cfg").toPath(),
				Files.readString(new File("../conf/jdbc.cfg").toPath()) + "\nKISSY_FOLDER = \"checkouts/\"\n");
		// One result and one sub-item whose lines are stored without leading white space. Their
		// spacemap values SS and T are what the cache test expects to be expanded.
		Files.writeString(new File(conf, "kissy_cache.xml").toPath(), "<cache><results><result keyword=\"area;1\" clicks=\"0\" "
				+ "score=\"1.0\" kind=\"49\" startline=\"1\" endline=\"2\" fatheritem=\"false\" fileid=\"1\">"
				+ "<line spacemap=\"SS\">Result := Pi * R;</line></result></results><subitems><sub packagekey=\"Shapes;area\">"
				+ "<result keyword=\"Shapes;area\" clicks=\"0\" score=\"1.0\" kind=\"49\" startline=\"1\" endline=\"2\" fatheritem=\"false\" fileid=\"1\">"
				+ "<line spacemap=\"T\">Area := 0;</line></result></sub></subitems></cache>");
		// From here on every Path.getPath resolves into the temporary folder.
		System.setProperty(Path.HOME_PROPERTY, home.getPath());
	}

	@Test
	void loadChangeAndSave() throws Exception {
		// These expected values are the ones in the shipped conf files.
		assertEquals("org.hsqldb.jdbcDriver", KissyConfig.getDriverName());
		assertEquals("jdbc:hsqldb:hsql://localhost/sissy", KissyConfig.getDatabaseURL());
		assertEquals("delphi", KissyConfig.getKissyLanguage());
		assertEquals(100, KissyConfig.getMaxThreads());
		assertEquals(Path.getPath("checkouts/"), KissyConfig.getKissyCrawlDestinationFolder());
		assertEquals(List.of(), KissyConfig.getAllRepositories());
		assertEquals(Map.of("package", 5, "class", 4, "method", 3, "variable", 2, "relevancefeedback", 4),
				KissyConfig.getWeights());
		assertEquals(Map.of("package", 80, "class", 70, "method", 60, "variable", 50), KissyConfig.getInitScores());
		String query = KissyConfig.getAntipatterns().get(GOD_PACKAGE);
		// Only the start and end of the query are checked, so its middle may change without
		// breaking the test.
		assertTrue(query.startsWith("SELECT res.PackageId as id, 7 as malus FROM") && query.endsWith(") > 50"), query);

		KissyConfig.setDatabaseURL("jdbc:hsqldb:hsql://localhost/kissy");
		KissyConfig.setKissyLanguage("java");
		KissyConfig.getWeights().put("class", 9);
		KissyConfig.getAntipatterns().put(GOD_PACKAGE, query.replace("7 as malus", "3 as malus"));
		KissyRepository repo = new KissyRepository();
		repo.setFolder("src/a");
		repo.setType("svn");
		repo.setURL("file:///tmp/svn/a");
		KissyConfig.getAllRepositories().add(repo);
		KissyConfig.getAntipatterns().put("Plain", "SELECT id, malus FROM TTypes"); // no "N as malus" in it
		// Here malus is a computed column rather than a number literal.
		KissyConfig.getAntipatterns().put("Counted", "SELECT id, count(*) as malus FROM TTypes GROUP BY id");
		// Each save writes its own file: jdbc.cfg, the repositories into kissy_config.xml, and
		// weights, scores and antipatterns into kissy_scoring.xml.
		KissyConfig.saveJDBCFile();
		KissyConfig.saveRepositories();
		KissyConfig.saveScoreInfo();

		String cfg = Files.readString(new File(home, "conf/jdbc.cfg").toPath());
		for (String line : new String[] { "JDBC_URL = \"jdbc:hsqldb:hsql://localhost/kissy\"", "LANGUAGE = \"java\"",
				"KISSY_FOLDER = \"checkouts/\"", "DEVELOPER_REVISION = \"1\"" }) {
			// Every line is checked with a CRLF ending. KISSY_FOLDER, added after a blank line in
			// copyConf, must still be there.
			assertTrue(cfg.contains(line + "\r\n"), cfg);
		}
		KissyRepositoryParser repos = new KissyRepositoryParser();
		repos.parse(Path.getPath("conf/kissy_config.xml"));
		assertEquals(1, repos.getRepositories().size());
		assertEquals("file:///tmp/svn/a", repos.getRepositories().get(0).getURL());
		KissyScoreInfoParser scores = new KissyScoreInfoParser();
		scores.parse(Path.getPath("conf/kissy_scoring.xml"));
		// A round trip: what the parsers read back equals the in-memory maps, including class
		// weight 9 and the antipatterns God package, Plain and Counted.
		assertEquals(KissyConfig.getWeights(), scores.getWeights());
		assertEquals(KissyConfig.getInitScores(), scores.getInitScores());
		assertEquals(KissyConfig.getAntipatterns(), scores.getAntipatternQueries());

		// a driver KISSy has no scripts for: an error, and jdbc.cfg stays whole
		KissyConfig.setDriverName("org.hsqldb.jdbc.JDBCDriver");
		// The file's content must equal cfg, the text from the successful save above.
		KissyConfig.saveJDBCFile();
		assertEquals(cfg, Files.readString(new File(home, "conf/jdbc.cfg").toPath()));
	}

	@Test
	void cacheKeepsIndentation() throws Exception {
		// saveToHdd is private, so reflection makes it callable.
		Method save = KissyCache.class.getDeclaredMethod("saveToHdd"); // run at shutdown
		save.setAccessible(true);
		save.invoke(KissyConfig.getKissyCache());
		String cache = Files.readString(new File(home, "conf/kissy_cache.xml").toPath());
		// SS becomes two spaces before the line, and T becomes one tab.
		assertTrue(cache.contains("<line spacemap=\"SS\">  Result := Pi * R;</line>"), cache);
		assertTrue(cache.contains("<line spacemap=\"T\">\tArea := 0;</line></result></sub>"), cache);
	}
}
