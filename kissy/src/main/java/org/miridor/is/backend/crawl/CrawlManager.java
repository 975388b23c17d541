package org.miridor.is.backend.crawl;

import org.miridor.is.api.osgi.CrawlManagerService;

/**
 * Base of the crawl managers: a crawl manager is the {@link CrawlManagerService}
 * that fetches the configured repositories and indexes what it finds.
 */
public abstract class CrawlManager implements CrawlManagerService {
}
