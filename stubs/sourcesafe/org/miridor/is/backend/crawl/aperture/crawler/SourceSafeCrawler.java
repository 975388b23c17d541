/* Stand-in for KISSy's Visual SourceSafe crawler: SourceSafe is a Windows-only server and client that cannot be
 * had here, so this crawler only says so and fetches nothing. */
package org.miridor.is.backend.crawl.aperture.crawler;

import org.slf4j.Logger;
import org.miridor.is.backend.crawl.logging.CrawlLogger;

public class SourceSafeCrawler extends CooperativeCrawlerBase {

	private Logger logger = CrawlLogger.getLogger(getClass());

	@Override
	public void crawlForKissy(String user, String password, String url, long lastModified) {
		logger.warn("Visual SourceSafe is not available here: nothing fetched from " + url);
	}
}
