package org.miridor.is.backend.kissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.miridor.is.backend.kissy.KissyListenerTest.button;
import static org.miridor.is.backend.kissy.KissyListenerTest.find;

import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.miridor.is.api.data.CrawlInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.api.data.KissyItem;
import org.miridor.is.backend.util.Path;
import org.tmatesoft.svn.core.SVNURL;

import de.fentaro.deadcode.DeadCodeAnalyzer;

/**
 * The jobs on a PostgreSQL or MySQL server, tried as a new user would: the server is chosen in the configuration
 * window and saved; the crawl of an svn repository runs SISSy's Main over its Delphi unit through the saved
 * jdbc.cfg; deadcode reads the model; KISSy's search finds the classes. The server comes from the settings
 * test.NAME.url, test.NAME.user and test.NAME.password (.ci/run passes them); without them the test is skipped.
 */
abstract class DatabaseServerJob {

	@TempDir
	static File home;

	private final String server;

	// the server's place in the window's list
	private final int index;

	/**
	 * server is the NAME of the test.NAME.* settings; index is its place in the window's list.
	 */
	DatabaseServerJob(String server, int index) {
		this.server = server;
		this.index = index;
	}

	@Test
	void windowSissyDeadcodeAndSearch() throws Exception {
		String url = System.getProperty("test." + server + ".url");
		// Without a url the test is skipped rather than failed.
		assumeTrue(url != null, "no " + server + " server: set -Dtest." + server + ".url, .user and .password");
		SVNURL svn = KissyHome.svn(home, "unit Zoo;\ninterface\ntype\n  TAnimal = class\n  public\n    procedure Speak; virtual;\n"
				+ "  end;\n  TDog = class(TAnimal)\n  end;\nimplementation\nprocedure TAnimal.Speak;\nbegin\nend;\nend.\n");

		// KISSy's folder: the shipped files, the repository, and no HSQLDB server behind the shipped jdbc.cfg
		int port;
		// A free loopback port, closed again at once. The shipped jdbc.cfg then points at an
		// HSQLDB address where nothing listens, so only the server chosen in the window can make
		// the crawl work.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		KissyHome.conf(home, "jdbc:hsqldb:hsql://localhost:" + port + "/sissy", KissyHome.repository("zoo", "svn", svn), scoring -> scoring);
		// the window writes the scripts' names relative to the KISSy folder
		Files.createSymbolicLink(new File(home, "res").toPath(), new File("../res").getAbsoluteFile().toPath());

		// The window is built and used on the event thread. invokeAndWait returns only after Save,
		// so jdbc.cfg is written before it is read below.
		SwingUtilities.invokeAndWait(() -> {
			KissyListener window = new KissyListener();
			JTabbedPane tabs = find(window, JTabbedPane.class).get(0);
			Container database = (Container) tabs.getComponentAt(1);
			find(database, JComboBox.class).get(0).setSelectedIndex(index);
			find(database, JTextArea.class).get(0).setText(url.substring(url.indexOf("://") + 3)); // the window adds jdbc:...://
			find(database, JTextArea.class).get(1).setText(System.getProperty("test." + server + ".user"));
			find(database, JPasswordField.class).get(0).setText(System.getProperty("test." + server + ".password"));
			find((Container) tabs.getComponentAt(4), JComboBox.class).get(0).setSelectedIndex(1); // Delphi
			button(window, "Save Configuration").doClick();
			window.dispose();
		});
		String cfg = Path.getPath("conf/jdbc.cfg");
		// The window must rebuild exactly the url from the settings.
		assertTrue(Files.readString(new File(cfg).toPath()).contains("JDBC_URL = \"" + url + "\""));

		// runs SISSy's Main -delphi include.txt -export -cfg conf/jdbc.cfg, then changes the tables for the search
		assertEquals(CrawlInfo.FINISHED, KissyHome.crawled(new KissyCrawlManagerExperimental()));
		File dead = new File(home, "dead.csv");
		DeadCodeAnalyzer.main(new String[] { "--cfg", cfg, "-d", dead.getPath() });
		// On failure the message shows the whole csv.
		assertTrue(Files.readString(dead.toPath()).contains(";Zoo;TAnimal;Speak"), Files.readString(dead.toPath()));

		QueryGenerator search = new QueryGenerator();
		for (String name : new String[] { "TAnimal", "TDog", "Speak" }) {
			// Each name, searched in lower case, must give exactly one result, highlighted as it
			// is written in the unit.
			assertEquals(List.of(name), search.executeKeywordQuery(null, name.toLowerCase(), 10, 0).getSearchResults()
					.stream().map(KissyItem::getHighlightWord).toList());
		}
	}
}
