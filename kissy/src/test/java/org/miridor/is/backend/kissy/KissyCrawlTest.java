/*
 * Sets up a temporary KISSy folder with an svn repository holding one Delphi unit, a cvs module
 * and a vss entry. A crawl is then checked through the model tables, file URLs, malus values and
 * the Lucene index, and a second crawl after a commit must fetch only the new unit. A second test
 * logs into cvs with a password and checks that the password never shows on a cvs command line.
 * The repositories and configuration are built once in @BeforeAll. Both tests use the same folder,
 * cvs checkout and commandLines.
 */
package org.miridor.is.backend.kissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.osgi.CrawlManagerService;
import org.miridor.is.backend.crawl.aperture.crawler.CvsFileCrawler;
import org.miridor.is.backend.index.KissyIndexManager;
import org.miridor.is.backend.kissy.testclasses.AntipatternTester;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/** The crawl of an svn, a cvs and a vss repository into SISSy's model and KISSy's index, started as CrawlBean does. */
class KissyCrawlTest {

	@TempDir
	static File home;

	/**
	 * The URL of the svn repository that holds Animals.pas.
	 */
	static SVNURL svn;

	// the web address that KISSy makes of the cvs root
	static String cvsWeb;

	/**
	 * The cvs root, as passed to the configuration and to CvsFileCrawler.
	 */
	static String cvs;

	// the command lines of the cvs processes running while the cvs server is reached
	static final Queue<String> commandLines = new ConcurrentLinkedQueue<String>();

	@BeforeAll
	static void repositories() throws Exception {
		svn = KissyHome.svn(home, "unit Animals;\ninterface\ntype\n  TAnimal = class\n"
				+ "  public\n    procedure Speak; virtual;\n  end;\n  TDog = class(TAnimal)\n  end;\nimplementation\n"
				+ "procedure TAnimal.Speak;\nbegin\nend;\nend.\n");

		File module = new File(home, "mod");
		module.mkdir();
		Files.writeString(new File(module, "Shop.pas").toPath(), "unit Shop;\ninterface\ntype\n  TShop = class\n  end;\nimplementation\nend.\n");
		// The callback gathers the full command line of every running process whose command ends
		// in /cvs.
		cvs = KissyHome.cvs(home, "mod", () -> ProcessHandle.allProcesses().filter(p -> p.info().command().orElse("").endsWith("/cvs"))
				.forEach(p -> commandLines.add(p.info().commandLine().orElse(""))));
		// Uses the fourth ':'-separated part of the cvs root (index 3) as the path after the host.
		cvsWeb = "http://127.0.0.1/" + cvs.split(":")[3] + "/mod/";

		// Uses an in-memory HSQLDB database. The extra antipattern gives every class a malus
		// through the ;param; placeholder, which the crawl fills with the configured malus 3, as
		// the TTypes check below shows.
		KissyHome.conf(home, "jdbc:hsqldb:mem:crawl", KissyHome.repository("checkout/units", "svn", svn)
				+ KissyHome.repository("x", "cvs", cvs) + KissyHome.repository("y", "vss", "vss://server/db"),
				scoring -> scoring.replace("</antipatterns>", "<antipattern><description>Every class</description><malus>3</malus>"
						+ "<query>SELECT Id as id, ;param; as malus FROM TTypes</query></antipattern></antipatterns>"));
	}



	/**
	 * Each row becomes its columns joined by spaces, for example "TAnimal 3".
	 */
	private static List<String> rows(String query) throws Exception {
		List<String> rows = new ArrayList<String>();
		ResultSet rs = KissyConfig.getConnection().createStatement().executeQuery(query);
		while (rs.next()) {
			List<String> columns = new ArrayList<String>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) columns.add(String.valueOf(rs.getObject(i)));
			rows.add(String.join(" ", columns));
		}
		return rows;
	}

	@Test
	void crawlFillsModelUrlsMalusAndIndexThenFetchesOnlyWhatChanged() throws Exception {
		CrawlManagerService crawl = new KissyCrawlManagerExperimental();
		assertEquals(CrawlInfo.FINISHED, KissyHome.crawled(crawl));
		File animals = new File(home, "checkout/units/Animals.pas");
		assertTrue(animals.isFile() && new File(home, "cvs_tmp_kissy/mod/Shop.pas").isFile());
		// All three classes carry malus 3 from the Every class antipattern.
		assertEquals(List.of("TAnimal 3", "TDog 3", "TShop 3"), rows("SELECT Name, malus FROM TTypes WHERE Name LIKE 'T%' ORDER BY Name"));
		// projectId 1 is the svn repository and 2 the cvs one. The svn file's url is the
		// repository URL plus the file name, and the cvs file's url starts with cvsWeb.
		assertEquals(List.of(svn + "/Animals.pas 1", cvsWeb + "Shop.pas 2"),
				rows("SELECT url, projectId FROM TFiles WHERE url IS NOT NULL ORDER BY projectId"));
		assertTrue(rows("SELECT Name FROM TResultLengths").contains("tdog"));
		org.apache.lucene.index.IndexReader index = new KissyIndexManager().getIndexReader();
		// The product is 1 only if each word is in exactly one document.
		assertEquals(1, index.docFreq(new org.apache.lucene.index.Term("content", "tanimal")) * index.docFreq(new org.apache.lucene.index.Term("content", "speak")));
		// AntipatternTester is a JUnit 3 suite, run here by its own runner.
		junit.framework.TestResult antipatterns = junit.textui.TestRunner.run(new junit.framework.TestSuite(AntipatternTester.class));
		assertTrue(antipatterns.wasSuccessful());

		// the second crawl: only the unit added since the first one is fetched, the checked-out Animals.pas stays
		Files.writeString(animals.toPath(), "// kept\n", java.nio.file.StandardOpenOption.APPEND);
		// A new unit whose class derives from TAnimal, imported into svn so that the second crawl
		// has something new to fetch.
		File cat = new File(home, "Cat.pas");
		Files.writeString(cat.toPath(), "unit Cat;\ninterface\nuses Animals;\ntype\n  TCat = class(TAnimal)\n  end;\nimplementation\nend.\n");
		SVNClientManager.newInstance().getCommitClient().doImport(cat, svn.appendPath("Cat.pas", false), "cat", null, true, true, SVNDepth.INFINITY);
		assertEquals(CrawlInfo.FINISHED, KissyHome.crawled(crawl));
		// The local line is still there, so the second crawl did not check Animals.pas out again.
		assertTrue(Files.readString(animals.toPath()).endsWith("// kept\n"));
		assertEquals(List.of("TAnimal", "TCat", "TDog", "TShop"), rows("SELECT Name FROM TTypes WHERE Name LIKE 'T%' ORDER BY Name"));
	}

	@Test
	void cvsPasswordReachesTheServerButNoCommandLine() throws Exception {
		// a user with the password Tiger7 (MD5 crypt, as in CVSROOT/passwd)
		Files.writeString(new File(home, "cvs/CVSROOT/passwd").toPath(), "tiger:$1$kissy$9eGZ1rClkuIgZp7pIdWww0:nobody\n",
				java.nio.file.StandardOpenOption.APPEND);
		File shop = new File(home, "cvs_tmp_kissy/mod/Shop.pas");
		// Removes the checkout so the crawl below has to fetch Shop.pas from the server again.
		KissyHome.run(home, "rm", "-rf", shop.getParent());
		new CvsFileCrawler().crawlForKissy("tiger", "Tiger7", cvs);
		assertTrue(shop.isFile());
		// A non-empty list shows cvs processes were seen while the server was reached. None of
		// their command lines may contain the password.
		assertFalse(commandLines.isEmpty() || commandLines.stream().anyMatch(line -> line.contains("Tiger7")), commandLines.toString());
	}
}
