/* Stand-in for Aperture's org.semanticdesktop.aperture.crawler.Crawler (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.crawler;

public interface Crawler {
}
