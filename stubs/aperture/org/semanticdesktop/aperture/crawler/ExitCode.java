/* Stand-in for Aperture's org.semanticdesktop.aperture.crawler.ExitCode (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.crawler;

public class ExitCode {
}
