package de.elronia.waves.is.frontend.web.support;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Provides the base url of the current request for the opensearch
 * description and sets its content type.
 * 
 */
public class OpenSearchBean {

	public String getAbsoluteUrlPath() {
		// This getter also sets the response content type, so it must be read before the response
		// is committed.
		String requestUrl = ((HttpServletRequest) FacesContext
				.getCurrentInstance().getExternalContext().getRequest())
				.getRequestURL().toString();
		((HttpServletResponse) FacesContext.getCurrentInstance()
				.getExternalContext().getResponse()).setHeader("content-type",
				"application/opensearchdescription+xml");
		// Keeps everything up to and including the last slash, e.g. ".../app/os.jsf" gives
		// ".../app/".
		return requestUrl.substring(0, requestUrl.lastIndexOf("/") + 1);
	}
}
