/*
 * Backing bean for a feedback form. JSF fills name, email and text through the setters, and
 * validateEmail rejects an address without '@'. actionFeedback then passes the three fields,
 * together with the client info read from GlobalSettings when the bean was built, to the injected
 * UpdateService.
 */
package de.elronia.waves.is.frontend.web.support;

import de.elronia.waves.is.frontend.util.GlobalSettings;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.UpdateService;
import org.miridor.is.api.data.ClientInfo;

/**
 * Bean for feedback input
 */
public class FeedbackBean {

	public static String INVALID_EMAIL = "invalid Email";

	private static Logger logger = LoggerFactory.getLogger(FeedbackBean.class);

	private UpdateService updateService;

	/**
	 * Read once when the bean is created, so every feedback sent by this instance carries the same
	 * client info.
	 */
	private ClientInfo serviceParams = GlobalSettings.getServiceParams();

	private String name;
	private String email;
	private String text;

	/**
	 * constructor FeedbackBean
	 */
	public FeedbackBean() {
		logger.debug("CONSTRUCTOR CALL");
	}

	/**
	 * Send feedback in text to Wavesengine
	 *
	 * @return feedbackThankyou
	 */
	public String actionFeedback() {
		// updateService must have been set through setUpdateService before this runs; the outcome
		// is returned without checking any result.
		updateService.addFeedback(serviceParams, name, email, text);

		return "feedbackThankyou";
	}

	/**
	 * if user enter illegal email address (no '@')
	 */

	public void validateEmail(FacesContext context, UIComponent component,
			Object value) {
		String email = (String) value;
		// Only looks for an '@' anywhere, so "a@" passes and "user.example" fails; marking the
		// input invalid and adding the message makes JSF skip the model update and show the
		// message.
		if (email.indexOf('@') == -1) {
			((UIInput) component).setValid(false);

			FacesMessage message = new FacesMessage(INVALID_EMAIL);
			context.addMessage(component.getClientId(context), message);
		}
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUpdateService(UpdateService updateService) {
		this.updateService = updateService;
	}

}
