package org.miridor.is.backend.kissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import org.miridor.is.api.RenderingInterface;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.QueryRequestInfo;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.api.osgi.CrawlManagerService;
import org.miridor.is.backend.util.Path;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/**
 * A KISSy folder for the crawl tests (here and in the web front end's): Delphi units in a new svn repository, a cvs
 * module served by `cvs pserver`, conf/ made from the shipped files; the crawl started as the crawl page starts it.
 */
public class KissyHome {

	/** The units (each named by its "unit X;" line) in the new repository's trunk. */
	public static SVNURL svn(File home, String... units) throws Exception {
		File src = new File(home, "src");
		src.mkdir();
		for (String unit : units) {
			// The file is named from the unit line: "unit Zoo;..." gives Zoo.pas. (?s) lets .* run
			// across the newlines.
			Files.writeString(new File(src, unit.replaceFirst("(?s)unit (\\w+);.*", "$1") + ".pas").toPath(), unit);
		}
		// A local file repository under home/svnroot. The units are imported into trunk, and the
		// returned url ends in /trunk.
		SVNURL svn = SVNRepositoryFactory.createLocalRepository(new File(home, "svnroot"), true, false).appendPath("trunk", false);
		SVNClientManager.newInstance().getCommitClient().doImport(src, svn, "units", null, true, true, SVNDepth.INFINITY);
		return svn;
	}

	/** conf/ with the database, the repositories (their XML) and the scoring file as changed; sets kissy.home. */
	public static void conf(File home, String jdbcUrl, String repositories, UnaryOperator<String> scoring) throws Exception {
		File conf = new File(home, "conf");
		conf.mkdir();
		Files.writeString(new File(conf, "jdbc.cfg").toPath(), Files.readString(new File("../conf/jdbc.cfg").toPath())
				.replace("jdbc:hsqldb:hsql://localhost/sissy", jdbcUrl).replace("\"res/", "\"" + new File("../res").getAbsolutePath() + "/"));
		Files.writeString(new File(conf, "kissy_config.xml").toPath(), "<kissy><repository_list>" + repositories + "</repository_list></kissy>");
		Files.writeString(new File(conf, "kissy_scoring.xml").toPath(), scoring.apply(Files.readString(new File("../conf/kissy_scoring.xml").toPath())));
		// Set last, once conf/ is complete.
		System.setProperty(Path.HOME_PROPERTY, home.getPath());
	}

	/** A repository of conf/kissy_config.xml (user kissy, no password). */
	public static String repository(String folder, String type, Object url) {
		// url is an Object so that an SVNURL and a String both fit.
		return "<repository><folder>" + folder + "</folder><type>" + type + "</type><url>" + url + "</url><user>kissy</user><pass></pass></repository>";
	}

	/**
	 * The folder home/module as a cvs module, served by `cvs pserver` (as nobody) on a loopback port; each connection
	 * runs beforeServing first. Returns the CVS root and module as KISSy's configuration names them.
	 */
	public static String cvs(File home, String module, Runnable beforeServing) throws Exception {
		File cvsroot = new File(home, "cvs");
		run(home, "cvs", "-d", cvsroot.getPath(), "init");
		run(new File(home, module), "cvs", "-d", cvsroot.getPath(), "import", "-m", "import", module, "vendor", "start");
		// User kissy with an empty password, run as the system user nobody.
		Files.writeString(new File(cvsroot, "CVSROOT/passwd").toPath(), "kissy::nobody\n");
		// Everyone may read and write, so the pserver running as nobody can use the repository and
		// the checkouts.
		run(home, "chmod", "-R", "a+rwX", home.getPath());
		ServerSocket pserver = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> {
			while (true) {
				// One connection at a time. Each one gets its own cvs pserver process: the request
				// is copied on a new thread, the reply on this one.
				try (Socket s = pserver.accept()) {
					beforeServing.run();
					Process p = new ProcessBuilder("cvs", "-f", "--allow-root=" + cvsroot, "pserver").start();
					InputStream request = s.getInputStream();
					new Thread(() -> copy(request, p.getOutputStream())).start();
					copy(p.getInputStream(), s.getOutputStream());
					p.waitFor();
				} catch (Exception e) {
					// The first failure, such as a closed socket, ends the server thread.
					return;
				}
			}
		});
		server.setDaemon(true);
		server.start();
		return ":pserver:kissy@127.0.0.1:" + pserver.getLocalPort() + cvsroot + ":" + module;
	}

	private static void copy(InputStream in, OutputStream out) {
		try {
			byte[] b = new byte[4096];
			// Flushed after every read so the peer sees each reply at once. Closing out at the end
			// of the input tells the peer that the stream is over.
			for (int n; (n = in.read(b)) > 0; out.flush()) out.write(b, 0, n);
			out.close();
		} catch (Exception e) {
			// the connection or the server ended
		}
	}

	static void run(File dir, String... command) throws Exception {
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// The output is read in full before waitFor, so a full pipe cannot stall the process. It
		// becomes the failure message.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	/** Starts the crawl as the crawl page does and waits for its end; its state at the end. */
	public static String crawled(CrawlManagerService crawl) throws Exception {
		// crawl(0) must accept the start. Its first crawl info is then polled every 100 ms while
		// it is RUNNING.
		assertTrue(crawl.crawl(0));
		while (crawl.getCrawlInfos().get(0).getState().equals(CrawlInfo.RUNNING)) Thread.sleep(100);
		return crawl.getCrawlInfos().get(0).getState();
	}

	/** The first count results of a search, as the web front end asks for them. */
	public static KissyReport search(RenderingInterface kissy, String word, int count) throws Exception {
		QueryRequestInfo request = new QueryRequestInfo(word);
		request.setResultParams(new ResultParams());
		request.setCount(count);
		return kissy.doQueryRequest(request);
	}
}
