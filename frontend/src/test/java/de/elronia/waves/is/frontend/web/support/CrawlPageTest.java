/*
 * Drives the crawl page as a browser would, over a cvs repository and then an svn repository in
 * the home folder. The cvs server's hook releases reached when the crawl gets there and then
 * blocks until served is released, so each test can act while the crawl is held at the first
 * repository. The tests run in order: the first stops a crawl, and the second starts a new one
 * after it. Both read the state that the page shows.
 */
package de.elronia.waves.is.frontend.web.support;

import static de.elronia.waves.is.frontend.web.WebAppServer.get;
import static de.elronia.waves.is.frontend.web.WebAppServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.backend.kissy.KissyHome;
import org.tmatesoft.svn.core.SVNURL;

import de.elronia.waves.is.frontend.web.WebAppServer;

/** The crawl page over a cvs and an svn repository: Start and Stop as a browser clicks them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CrawlPageTest {

	@TempDir
	static File home;

	// the cvs server, the first repository, says when the crawl reaches it and waits until served
	static final Semaphore reached = new Semaphore(0), served = new Semaphore(0);

	@BeforeAll
	static void repositories() throws Exception {
		// A module holding one unit, served over cvs.
		File module = new File(home, "mod");
		module.mkdir();
		Files.writeString(new File(module, "Shop.pas").toPath(), "unit Shop;\ninterface\nimplementation\nend.\n");
		// acquireUninterruptibly keeps the crawl held until a test releases served, even if the
		// thread is interrupted.
		String cvs = KissyHome.cvs(home, "mod", () -> {
			reached.release();
			served.acquireUninterruptibly();
		});
		SVNURL svn = KissyHome.svn(home, "unit Animals;\ninterface\ntype\n  TAnimal = class\n  end;\nimplementation\nend.\n");
		// cvs is the first repository and svn the second. svn is checked out into "checkout",
		// which the first test expects to be missing and the second expects to exist.
		KissyHome.conf(home, WebAppServer.DB, KissyHome.repository("x", "cvs", cvs) + KissyHome.repository("checkout", "svn", svn),
				scoring -> scoring);
		WebAppServer.start(home);
	}

	@AfterAll
	static void stop() throws Exception {
		WebAppServer.stop();
	}

	// posts what the page's script posts for a link: the form's fields and the link's parameters
	private static void click(String link) throws Exception {
		String page = get("crawl.jsf").body();
		// Finds the script's parameter object for the link, in the form
		// {'crawls:x:start':'y','crawlId':'4'}. Group 1 is the link's component id and group 2 is
		// the crawl id.
		Matcher params = Pattern.compile("\\{'([^']*:" + link + ")':'[^']*','crawlId':'(\\d+)'\\}").matcher(page);
		// The ViewState must come from the same page request, or the server rejects the POST.
		Matcher state = Pattern.compile("name=\"javax.faces.ViewState\" id=\"javax.faces.ViewState\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(params.find() && state.find(), page);
		// Posts the form id, the link id as its own value, the crawl id and the URL-encoded
		// ViewState. The answer expected is a 302 redirect.
		assertEquals(302, post("crawl.jsf", "crawls=crawls&" + params.group(1) + "=" + params.group(1) + "&crawlId=" + params.group(2)
				+ "&javax.faces.ViewState=" + URLEncoder.encode(state.group(1), StandardCharsets.UTF_8)).statusCode());
	}

	private static String state() throws Exception {
		// The state is the word in the cell after the repositories' label, such as idle, running,
		// stopped or finished.
		Matcher state = Pattern.compile("<td>KISSy repositories</td>\\s*<td>(\\w+)</td>").matcher(get("crawl.jsf").body());
		assertTrue(state.find());
		return state.group(1);
	}

	private static String stateAtTheEnd() throws Exception {
		// Polls every 100 ms while the state is running, at most 600 times, which is about a
		// minute. It returns whatever state is shown at that point.
		for (int i = 0; i < 600 && state().equals("running"); i++) {
			Thread.sleep(100);
		}
		return state();
	}

	@Test
	@Order(1)
	void stopEndsTheCrawlBeforeTheNextRepository() throws Exception {
		assertEquals("idle", state());
		click("start");
		// Waits up to one minute for the crawl to reach the cvs server.
		assertTrue(reached.tryAcquire(1, TimeUnit.MINUTES));
		// Stop is clicked while the crawl is held at cvs and only then is the hold released. The
		// crawl ends as stopped, and svn is never checked out.
		click("stop");
		served.release();
		assertEquals("stopped", stateAtTheEnd());
		assertFalse(new File(home, "checkout").exists());
	}

	@Test
	@Order(2)
	void startRunsTheCrawlOfTheRepositoriesToItsEnd() throws Exception {
		click("start");
		assertTrue(reached.tryAcquire(1, TimeUnit.MINUTES));
		// The crawl still shows as running while the hook holds it.
		assertEquals("running", state());
		served.release();
		assertEquals("finished", stateAtTheEnd());
		assertTrue(new File(home, "checkout/Animals.pas").isFile());
	}
}
