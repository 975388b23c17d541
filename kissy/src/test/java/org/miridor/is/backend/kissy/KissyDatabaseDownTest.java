/*
 * Checks that KISSy answers searches when its HSQLDB server starts only after the rendering
 * interface exists. The test writes a one-unit svn repository and a conf/ that points at a free
 * loopback port, then starts an in-memory server on that port. It searches once before a crawl and
 * once after it. The server is stopped in the finally block, whatever the assertions do.
 */
package org.miridor.is.backend.kissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.miridor.is.api.data.CrawlInfo;
import org.hsqldb.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.api.RenderingInterface;
import org.tmatesoft.svn.core.SVNURL;

/** KISSy started while its database is down, and with no feedback weight in its scoring file, searches once the database is up. */
class KissyDatabaseDownTest {

	@TempDir
	static File home;

	@Test
	void searchOnceTheDatabaseIsUp() throws Exception {
		int port;
		// Binding port 0 asks the system for a free loopback port. The socket closes at once so
		// that HSQLDB can bind the same number.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		SVNURL svn = KissyHome.svn(home, "unit Shapes;\ninterface\ntype\n  TShape = class\n  end;\nimplementation\nend.\n");
		KissyHome.conf(home, "jdbc:hsqldb:hsql://127.0.0.1:" + port + "/kissy", KissyHome.repository("units", "svn", svn),
				scoring -> scoring.replace("<feedback>4</feedback>", ""));
		// The interface is created before database.start(), so it first sees a database that
		// cannot yet be reached.
		RenderingInterface kissy = new RenderingInterfaceImpl();
		Server database = new Server();
		database.setAddress("127.0.0.1");
		database.setPort(port);
		database.setDatabaseName(0, "kissy");
		database.setDatabasePath(0, "mem:kissy");
		database.setSilent(true);
		database.start();
		try {
			// up, not crawled yet: no hits instead of "KISSy is deactivated"
			assertEquals(0, KissyHome.search(kissy, "TShape", 10).getNumHits());
			assertEquals(CrawlInfo.FINISHED, KissyHome.crawled(new KissyCrawlManagerExperimental()));
			assertEquals("TShape", KissyHome.search(kissy, "TShape", 10).getSearchResults().get(0).getHighlightWord());
		} finally {
			database.stop();
		}
	}
}
