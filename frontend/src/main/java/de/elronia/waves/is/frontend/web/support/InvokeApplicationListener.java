/*
 * Runs before the render response phase of GET requests and calls execute on one bean: renderBean
 * for pages ending in render.jsf, renderviz.jsf or renderajax.jsf, and searchBean for every other
 * page. Each bean is looked up through an EL expression in the current FacesContext.
 */
package de.elronia.waves.is.frontend.web.support;

import de.elronia.waves.is.frontend.web.kissy.RenderBean;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletRequest;

/**
 * An automatic bean invoker
 */
public class InvokeApplicationListener implements PhaseListener {

	private static final long serialVersionUID = 4682243437978678007L;

	public PhaseId getPhaseId() {
		return PhaseId.RENDER_RESPONSE;
	}

	public void beforePhase(PhaseEvent event) {
		HttpServletRequest request = (HttpServletRequest) event
				.getFacesContext().getExternalContext().getRequest();
		// POSTs return here, so only GET requests, such as the one that follows a post-redirect,
		// run a bean.
		if (!"GET".equals(request.getMethod())) {
			return;
		}
		if (!request.getRequestURL().toString().endsWith("render.jsf")
				&& !request.getRequestURL().toString()
						.endsWith("renderviz.jsf")
				&& !request.getRequestURL().toString()
						.endsWith("renderajax.jsf")) {
			Object bean = event
					.getFacesContext()
					.getApplication()
					.createValueBinding("#{searchBean}")
					.getValue(
							event.getFacesContext());
			// A null lookup result leaves the page to render without running the search.
			if (bean != null) {
				((SearchBean) bean).execute();
			}
			return;
		}
		// retrieve bean
		Object bean = event
				.getFacesContext()
				.getApplication()
				.createValueBinding("#{renderBean}")
				.getValue(
						event.getFacesContext());
		if (bean != null) {
			((RenderBean) bean).execute();
		}
	}

	public void afterPhase(PhaseEvent event) {
		// not used
	}
}
