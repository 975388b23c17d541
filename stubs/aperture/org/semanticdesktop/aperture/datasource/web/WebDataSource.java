/* Stand-in for Aperture's org.semanticdesktop.aperture.datasource.web.WebDataSource (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.datasource.web;

import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;

public class WebDataSource implements DataSource {

	private RDFContainer configuration;

	private String rootUrl;

	public void setConfiguration(RDFContainer configuration) {
		this.configuration = configuration;
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}
}
