/* Stand-in for Aperture's org.semanticdesktop.aperture.crawler.CrawlerHandler (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.crawler;

import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;

public interface CrawlerHandler {

	RDFContainerFactory getRDFContainerFactory(Crawler crawler, String url);

	void crawlStarted(Crawler crawler);

	void crawlStopped(Crawler crawler, ExitCode exitCode);

	void accessingObject(Crawler crawler, String url);

	void objectNew(Crawler crawler, DataObject object);

	void objectChanged(Crawler crawler, DataObject object);

	void objectNotModified(Crawler crawler, String url);

	void objectRemoved(Crawler crawler, String url);

	void clearStarted(Crawler crawler);

	void clearingObject(Crawler crawler, String url);

	void clearFinished(Crawler crawler, ExitCode exitCode);
}
