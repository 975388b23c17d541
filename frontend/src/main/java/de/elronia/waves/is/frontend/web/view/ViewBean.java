package de.elronia.waves.is.frontend.web.view;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.apache.shale.view.AbstractViewController;

/**
 * Base class for view beans. Holds the {@link UserSessionBean} of the
 * current user and offers helpers for adding messages to the {@link FacesContext}.
 */
public abstract class ViewBean extends AbstractViewController {
	protected UserSessionBean userSession;

	public void setUserSession(UserSessionBean userSession) {
		this.userSession = userSession;
	}
	
	/**
	 * Adds an (error) message to the {@link FacesContext}.
	 * The navigation is supposed to remain the same.
	 * 
	 * @param message the message to add
	 */
	protected void addErrorMessageToContext(final String message) {
		// A null client id queues a global message, not one attached to a component.
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(message));
	}
	
	/**
	 * Navigates to the given outcome and adds an (error) message
	 * to the {@link FacesContext}.
	 * @param message the message to add
	 * @param outcome the outcome to navigate to
	 */
	protected void addErrorMessageToContext(final String message, final String outcome) {
		FacesContext context = FacesContext.getCurrentInstance();
		// Navigation is handled before the message is queued, and both use the same context
		// instance.
		context.getApplication().getNavigationHandler().handleNavigation(context, "", outcome);
		context.addMessage(null, new FacesMessage(message));
	}
	
	/**
	 * Verifies the session user through the user session bean.
	 * 
	 * @return the result of the verification
	 */
	protected boolean verifySessionUser() {
		// Requires setUserSession to be called first; otherwise userSession is null and this
		// throws NullPointerException.
		return userSession.verify();
	}
		
}
