/*
 * Mirrors files found by an SvnCrawler into local folders and removes deleted objects from an
 * index. New and changed objects go through process, which checks each configured repository whose
 * URL prefixes the object's URL, builds a target path from the folder and the rest of that URL,
 * and writes the content there if the path stays inside that folder. The handler is also its own
 * RDFContainerFactory, so each object's metadata lands in a freshly opened RDF2Go model. Removals
 * go to the IndexManagerService, and the other lifecycle callbacks do nothing.
 */
package org.miridor.is.backend.kissy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.FileDataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.semanticdesktop.aperture.crawler.CrawlerHandler;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerImpl;
import org.slf4j.Logger;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.api.osgi.MetadataService;
import org.miridor.is.backend.crawl.aperture.crawler.SvnCrawler;
import org.miridor.is.backend.crawl.logging.CrawlLogger;
import org.miridor.is.backend.index.KissyIndexManager;

/**
 * {@link CrawlerHandler} for the Crawling process
 * 
 */
public class KissyCrawlerHandlerExperimental implements CrawlerHandler,
		RDFContainerFactory {

	/** Logger service */
	private Logger logger = CrawlLogger.getLogger(this.getClass());

	/** Management service (indexing documents) */
	private IndexManagerService im;

	/**
	 * System-Constructor.
	 * Tries to create a new {@link KissyIndexManager} for itself.
	 * {@link Exception} messages will be logged.
	 */
	public KissyCrawlerHandlerExperimental() {
		// If building the KissyIndexManager throws, im stays null and only the message is logged.
		try {
			im = new KissyIndexManager();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Normal Constructor.
	 * 
	 * @param im
	 *            the index manager service
	 * @param ci
	 *            the crawl info (not used)
	 * @param mm
	 *            the metadata service (not used)
	 */
	public KissyCrawlerHandlerExperimental(IndexManagerService im, CrawlInfo ci,
			MetadataService mm) {
		this.im = im;
	}

	/**
	 * {@inheritDoc}
	 */
	public void accessingObject(Crawler crawler, String objectId) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearFinished(Crawler crawler, ExitCode exitCode) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearingObject(Crawler crawler, String objectId) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearStarted(Crawler crawler) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void crawlStarted(Crawler crawler) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void crawlStopped(Crawler crawler, ExitCode exitCode) {
	}

	/**
	 * {@inheritDoc}
	 */
	public RDFContainerFactory getRDFContainerFactory(Crawler crawler,
			String objectId) {
		// Returning this sends every object's container creation through getRDFContainer below.
		return this;
	}

	/**
	 * Creates a new {@link Model} for the given {@link URI} with
	 * {@link RDF2Go} and wraps it in an {@link RDFContainer}.
	 * 
	 */
	public RDFContainer getRDFContainer(URI uri) {
		Model model = RDF2Go.getModelFactory().createModel(uri);
		model.open();
		return new RDFContainerImpl(model, uri);
	}

	/**
	 * Processes the given {@link DataObject}: writes its content into the
	 * folder of every configured repository whose URL prefixes the object's
	 * URL. Errors are logged.
	 * 
	 * @param dataObject the {@link DataObject} to process
	 */
	private void process(DataObject dataObject) {
		// The cast throws ClassCastException for objects that are not files; the catch below logs
		// it.
		try {
			// cast {@link DataObject} into its subtype
			FileDataObject fileObject = (FileDataObject) dataObject;

			RDFContainer metadata = dataObject.getMetadata();

			for (KissyRepository repo : KissyConfig.getAllRepositories()) {
				// The URL is read again for each repository, from the "url" property in the SVN
				// namespace.
				String fullUrlString = metadata
						.getString(new URIImpl(SvnCrawler.SVN_DEFAULT_NS+"url"));
				if (fullUrlString.startsWith(repo.getURL())) {
					logger.info("Writing to file...");

					String dir = repo.getFolder();
					dir = KissyUtilities.changeBackslashesToSlashes(dir);
					String url = repo.getURL();
					if(url.endsWith("/")) {
						url = url.substring(0, url.length()-1);
					}
					url = fullUrlString.substring(url.length());
					
					if (!dir.endsWith("/")) {
						dir += "/";
					}

					if (url.startsWith("/")) {
						url = url.substring(1);
					}


					String fullfile = dir + url;

					// Canonical paths resolve ".." segments, so a URL that climbs out of the
					// folder is skipped for this repository and the loop goes on to the next one.
					if (!isInsideFolder(new File(dir), new File(fullfile))) {
						logger.warn("Not writing '" + fullUrlString
								+ "': target lies outside of folder '" + dir + "'");
						continue;
					}

					// Creates any missing parent directories of the target so the writer can
					// create the file.
					new File(KissyUtilities.getDirectoryPath(fullfile)).mkdirs();

					InputStream crawledStream = fileObject.getContent();
					try {
						FileWriterThread writer = new FileWriterThread(fullfile);
						// The whole content is held in memory before it is handed to the writer.
						byte content[] = crawledStream.readAllBytes();
						writer.setArray(content, content.length);
						writer.start();
						// Joining makes the write finish before the stream is closed and before
						// the object is disposed in the outer finally.
						writer.join();
					} finally {
						crawledStream.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A NullPointerException with a null object is logged as a warning; any other
			// exception is logged as an error.
			if (e instanceof NullPointerException) {
				if (dataObject == null) {
					logger
							.warn("DataObject is null, writing failed. That may be because of an unchanged object.");
				} else {
					logger.error(e.getMessage());
				}
			} else {
				logger.error(e.getMessage());
			}
		} finally {
			// Disposal runs on success, on failure and when every repository is skipped.
			if (dataObject != null) {
				dataObject.dispose();
			}
		}
	}

	private static boolean isInsideFolder(File base, File target)
			throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a base of "/data/repo" from matching "/data/repo2/x".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	public void objectChanged(Crawler crawler, DataObject data) {
		// Only objects from an SvnCrawler are processed.
		if (crawler instanceof SvnCrawler) {
			process(data);
		}
	}

	public void objectNew(Crawler crawler, DataObject data) {
		if (crawler instanceof SvnCrawler) {
			process(data);
		}
	}

	public void objectNotModified(Crawler crawler, String objectId) {
		logger.info("Object not modified: " + objectId);
	}

	public void objectRemoved(Crawler crawler, String id) {
		logger.info("Object removed: " + id);
		try {
			// The crawler's object id is used as the index item id.
			im.deleteItem(id);
		} catch (IndexException e) {
			logger
					.warn("Could NOT remove Document '" + id
							+ "' from the index! Exception Message: "
							+ e.getMessage());
			if (logger.isDebugEnabled())
				logger
						.warn(
								"Could NOT remove Document '" + id
										+ "' from the index! Exception Message: {}",
								e);
		}
	}
}
