/*
 * Reads files from a Subversion repository with SVNKit and hands each one to the crawler handler
 * through deliver. A full crawl walks the tree at the head revision. An incremental crawl collects
 * the paths that the log shows as added or changed since the given time. It keeps only those that
 * are still files at head and fetches them at that same revision.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.miridor.is.backend.crawl.logging.CrawlLogger;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Fetches the files of a Subversion repository (file://, svn://, http://)
 * through SVNKit: at the first crawl all files of the head revision, later
 * those that the revisions since the last crawl added or changed.
 */
public class SvnCrawler extends CooperativeCrawlerBase {

	/** Namespace of the metadata that the crawler gives each file. */
	public static final String SVN_DEFAULT_NS = "http://www.miridor.org/is/svn#";

	private Logger logger = CrawlLogger.getLogger(getClass());

	static {
		// Registers SVNKit's file, svn and http (DAV) protocol factories once, when the class
		// loads, so that SVNRepositoryFactory.create can open those URL schemes.
		FSRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		DAVRepositoryFactory.setup();
	}

	@Override
	public void crawlForKissy(String user, String password, String url, long lastModified) {
		// Drops one trailing slash, because delivered URLs are built as location + "/" + path and
		// would otherwise get a double slash.
		String location = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		try {
			SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(location));
			repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(user,
					password == null ? new char[0] : password.toCharArray()));
			// All files are fetched at this one head revision, so a crawl sees a single snapshot
			// even if commits land while it runs.
			long head = repository.getLatestRevision();
			List<String> files = new ArrayList<String>();
			if (lastModified == 0) {
				list(repository, "", head, files);
			} else {
				// The log below covers since + 1 through head, the revisions after the one
				// getDatedRevision returns for that time; if since equals head, nothing changed.
				long since = repository.getDatedRevision(new Date(lastModified));
				// Changed paths in the log are absolute repository paths. Stripping this prefix
				// makes them relative to location; e.g. /trunk/src/A.java under prefix /trunk
				// becomes src/A.java.
				String prefix = repository.getRepositoryPath("");
				// The set drops paths changed in several revisions and keeps the order they were
				// first seen.
				Set<String> changed = new LinkedHashSet<String>();
				if (since < head) {
					Collection<?> log = repository.log(new String[] {""}, null, since + 1, head, true, false);
					for (Iterator<?> it = log.iterator(); it.hasNext();) {
						for (Object o : ((SVNLogEntry) it.next()).getChangedPaths().values()) {
							SVNLogEntryPath path = (SVNLogEntryPath) o;
							// Deleted paths are skipped, as are paths outside location.
							if (path.getType() != SVNLogEntryPath.TYPE_DELETED && path.getPath().startsWith(prefix)) {
								changed.add(path.getPath().substring(prefix.length()).replaceFirst("^/", ""));
							}
						}
					}
				}
				// Checking the kind at head drops directories and paths removed after they were
				// changed.
				for (String path : changed) {
					if (repository.checkPath(path, head) == SVNNodeKind.FILE) files.add(path);
				}
			}
			for (String path : files) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				repository.getFile(path, head, null, content);
				// isNew is true only on full crawls. The handler therefore gets objectChanged for
				// every incremental file, even one first added since the last crawl.
				deliver(location + "/" + path, content.toByteArray(), lastModified == 0);
			}
			logger.info(files.size() + " files fetched from " + location + " (revision " + head + ")");
		} catch (SVNException e) {
			// Any SVNException ends the crawl: files not yet delivered are skipped, and the count
			// is not logged.
			logger.error("Subversion repository " + location + ": " + e.getMessage());
		}
	}

	/**
	 * Walks the tree depth first, adding each entry that is not a directory to files as a path
	 * relative to the repository root.
	 */
	private void list(SVNRepository repository, String dir, long revision, List<String> files) throws SVNException {
		for (Object o : repository.getDir(dir, revision, null, (Collection<?>) null)) {
			SVNDirEntry entry = (SVNDirEntry) o;
			String path = dir.length() == 0 ? entry.getName() : dir + "/" + entry.getName();
			if (entry.getKind() == SVNNodeKind.DIR) {
				list(repository, path, revision, files);
			} else {
				files.add(path);
			}
		}
	}
}
