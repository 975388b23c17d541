/* Stand-in for Aperture's org.semanticdesktop.aperture.datasource.config.ConfigurationUtil (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.datasource.config;

import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.rdf.RDFContainer;

public class ConfigurationUtil {

	private static final String SOURCE_NS = "http://aperture.semanticdesktop.org/ontology/2007/08/12/source#";

	public static void setUsername(String username, RDFContainer configuration) {
		configuration.add(new URIImpl(SOURCE_NS + "username"), username);
	}

	public static void setPassword(String password, RDFContainer configuration) {
		configuration.add(new URIImpl(SOURCE_NS + "password"), password);
	}
}
