/*
 * Declares crawl control by numeric id: crawl starts a crawl and returns a boolean, stop halts
 * one, and getCrawlInfos lists the crawls as CrawlInfo objects with id, name and state. Each
 * failure kind has its own checked exception.
 */
package org.miridor.is.api.osgi;

import java.util.List;

import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.exception.CrawlNotFoundException;
import org.miridor.is.api.exception.CrawlStateException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;

/** Starts and stops crawls and lists them. */
public interface CrawlManagerService {

	boolean crawl(int crawlId) throws CrawlNotFoundException, FileException;

	void stop(int crawlId) throws CrawlStateException, IndexException;

	List<CrawlInfo> getCrawlInfos() throws FileException;
}
