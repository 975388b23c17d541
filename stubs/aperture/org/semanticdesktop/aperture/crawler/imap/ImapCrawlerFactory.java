/* Stand-in for Aperture's org.semanticdesktop.aperture.crawler.imap.ImapCrawlerFactory (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.crawler.imap;

import org.semanticdesktop.aperture.accessor.DataAccessorFactory;

public class ImapCrawlerFactory implements DataAccessorFactory {
}
