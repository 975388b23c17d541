/*
 * Turns form POSTs to search.jsf, searchAdvanced.jsf, kissy.jsf and render.jsf into GET redirects
 * before the render response phase, so a reload repeats a GET. On a POST it saves the
 * FacesMessages in the session and redirects to the same URL with the posted values as query
 * parameters. The next GET takes them out of the session and re-adds them.
 */
package de.elronia.waves.is.frontend.web.support;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Post-Redirect-Get support in JSF to prevent the browser from posting form
 * data again when users hit reload on the search pages.
 */
public class PostRedirectGetListener implements PhaseListener {

	private static final long serialVersionUID = 7089512915177881072L;

	/**
	 * Session key shared by saveFacesMessages and restoreFacesMessages.
	 */
	private static final String PRG_MESSAGES_ID = "PostRedirectGetMessages";

	public PhaseId getPhaseId() {
		return PhaseId.RENDER_RESPONSE;
	}

	@SuppressWarnings("unchecked")
	public void beforePhase(PhaseEvent event) {
		FacesContext context = event.getFacesContext();

		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		// here process POSTs for specific pages, e.g. searchBean and kissyBean
		if (!request.getRequestURL().toString().endsWith("search.jsf")
				&& !request.getRequestURL().toString()
						.endsWith("searchAdvanced.jsf")
				&& !request.getRequestURL().toString().endsWith("kissy.jsf")
				&& !request.getRequestURL().toString().endsWith("render.jsf")) {
			// other pages are left alone
		} else {
			if ("POST".equals(request.getMethod())) {
				saveFacesMessages(context);
				// rebuild the posted parameters as a GET url and redirect to it
				Map<String, String[]> params = context.getExternalContext()
						.getRequestParameterValuesMap();
				Map<String, String[]> strParams = new HashMap<String, String[]>();
				for (Object key : params.keySet()) {
					strParams.put((String) key,
							params.get(key));
				}
				List<String> strParamList = new ArrayList<String>();
				for (String key : strParams.keySet()) {
					// Drops the naming-container prefix, so "searchForm:query" becomes "query"; a
					// key without ':' stays whole because lastIndexOf returns -1.
					String paramName = key
							.substring(key.lastIndexOf(':') + 1);
					String[] paramVals = strParams.get(key);
					for (int i = 0; i < paramVals.length; i++) {
						// Names containing '_' and empty values are left out; a name with several
						// values gives one pair for each value.
						if (!paramName.contains("_")
								&& paramVals[i].length() > 0) {
							// Unescaping before encoding turns "a&amp;b" into "a&b" and then into
							// "a%26b"; URLEncoder writes spaces as '+'.
							String paramVal = StringEscapeUtils
									.unescapeHtml(paramVals[i]);
							strParamList.add(paramName + "="
									+ URLEncoder.encode(paramVal, StandardCharsets.UTF_8));
						}
					}
				}
				// getRequestURL has no query string, so the first pair gets '?' and later ones
				// '&'; pair order follows HashMap iteration and is not fixed.
				String newURL = request.getRequestURL().toString();
				for (int i = 0; i < strParamList.size(); i++) {
					newURL += (i == 0 ? "?" : "&");
					newURL += strParamList.get(i);
				}
				try {
					context.getExternalContext().redirect(newURL);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Any GET to these pages, including the redirect target, restores and clears
				// messages saved by an earlier POST.
				restoreFacesMessages(context);
			}
		}
		return;
	}

	public void afterPhase(PhaseEvent event) {
	}

	@SuppressWarnings("unchecked")
	private void saveFacesMessages(FacesContext context) {
		// The map goes into the session before it is filled; later puts reach the same stored
		// object, and insertion order keeps the order in which JSF reported the client ids.
		Map<String, List<FacesMessage>> messages = new LinkedHashMap<String, List<FacesMessage>>();
		context.getExternalContext().getSessionMap()
				.put(PostRedirectGetListener.PRG_MESSAGES_ID, messages);
		for (Iterator<String> iter = context.getClientIdsWithMessages(); iter
				.hasNext();) {
			String clientId = iter.next();
			List<FacesMessage> messagesForClientId = new ArrayList<FacesMessage>();
			messages.put(clientId, messagesForClientId);
			for (Iterator<FacesMessage> messageForClientIdIter = context
					.getMessages(clientId); messageForClientIdIter.hasNext();) {
				messagesForClientId.add(messageForClientIdIter.next());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void restoreFacesMessages(FacesContext context) {
		// Removing the map makes the messages appear once only; null means no POST has saved any
		// since the last restore.
		Map<String, List<FacesMessage>> messages = (Map<String, List<FacesMessage>>) context
				.getExternalContext().getSessionMap()
				.remove(PostRedirectGetListener.PRG_MESSAGES_ID);

		if (messages != null) {
			for (String clientId : messages.keySet()) {
				List<FacesMessage> messagesForClientId = messages
						.get(clientId);
				for (Iterator<FacesMessage> iter = messagesForClientId
						.iterator(); iter.hasNext();) {
					context.addMessage(clientId, iter.next());
				}
			}
		}
	}
}
