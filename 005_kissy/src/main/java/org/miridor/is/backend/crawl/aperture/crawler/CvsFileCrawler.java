package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.File;

import org.slf4j.Logger;
import org.miridor.is.backend.crawl.logging.CrawlLogger;
import org.miridor.is.backend.util.Path;

/**
 * Checks a CVS module out into <code>cvs_tmp_kissy/&lt;module&gt;</code>
 * (updates it at the next crawl) with the <code>cvs</code> client. The
 * repository is given as <code>:method:user@host:/root:module</code>.
 */
public class CvsFileCrawler extends CooperativeCrawlerBase {

	private Logger logger = CrawlLogger.getLogger(getClass());

	@Override
	public void crawlForKissy(String user, String password, String url, long lastModified) {
		String[] parts = url.split(":");
		String host = parts[2].substring(parts[2].indexOf('@') + 1);
		String root = ":" + parts[1] + ":" + user + ":" + (password == null ? "" : password) + "@" + host + ":" + parts[3];
		String module = parts[4];
		try {
			File base = new File(Path.getPath("cvs_tmp_kissy/"));
			base.mkdirs();
			ProcessBuilder cvs = new File(base, module + "/CVS").isDirectory()
					? new ProcessBuilder("cvs", "-f", "-q", "-d", root, "update", "-d", "-P").directory(new File(base, module))
					: new ProcessBuilder("cvs", "-f", "-q", "-d", root, "checkout", module).directory(base);
			Process p = cvs.redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0) {
				logger.error("cvs " + parts[3] + " " + module + ": " + output);
			}
		} catch (Exception e) {
			logger.error("cvs " + parts[3] + " " + module + ": " + e.getMessage());
		}
	}
}
