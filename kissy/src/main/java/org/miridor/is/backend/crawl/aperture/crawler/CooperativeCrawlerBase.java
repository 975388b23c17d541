package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataAccessorRegistry;
import org.semanticdesktop.aperture.accessor.FileDataObject;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.semanticdesktop.aperture.crawler.CrawlerHandler;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * A crawler that fetches the files of one repository for KISSy and hands
 * each one to its {@link CrawlerHandler}.
 */
public abstract class CooperativeCrawlerBase implements Crawler {

	protected DataAccessorRegistry dataAccessorRegistry;

	protected CrawlerHandler handler;

	protected DataSource dataSource;

	public void setDataAccessorRegistry(DataAccessorRegistry registry) {
		dataAccessorRegistry = registry;
	}

	public void setCrawlerHandler(CrawlerHandler handler) {
		this.handler = handler;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Fetches what changed in the repository since lastModified (milliseconds;
	 * 0: everything).
	 */
	public abstract void crawlForKissy(String user, String password, String url, long lastModified);

	/**
	 * Fetches the whole repository.
	 */
	public void crawlForKissy(String user, String password, String url) {
		// A lastModified of 0 means a full crawl. SvnCrawler then delivers every file as new.
		crawlForKissy(user, password, url, 0);
	}

	/**
	 * Hands a file to the handler: its metadata carry its URL under
	 * {@link SvnCrawler#SVN_DEFAULT_NS}<code> + "url"</code>.
	 */
	protected void deliver(final String url, final byte[] content, boolean isNew) {
		// The container is requested for the file's URL, so the metadata are filed under that URI.
		// The handler must be set before deliver is called.
		final RDFContainer metadata = handler.getRDFContainerFactory(this, url).getRDFContainer(new URIImpl(url));
		metadata.add(new URIImpl(SvnCrawler.SVN_DEFAULT_NS + "url"), url);
		FileDataObject file = new FileDataObject() {
			public InputStream getContent() {
				// Each call returns a fresh stream, so the content can be read more than once. The
				// array itself is shared, not copied.
				return new ByteArrayInputStream(content);
			}

			public RDFContainer getMetadata() {
				return metadata;
			}

			// There is nothing to release, because the content is held in memory.
			public void dispose() {
			}
		};
		// isNew chooses objectNew, and otherwise objectChanged.
		if (isNew) {
			handler.objectNew(this, file);
		} else {
			handler.objectChanged(this, file);
		}
	}
}
