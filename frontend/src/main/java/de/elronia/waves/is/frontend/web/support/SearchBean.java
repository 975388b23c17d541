/*
 * Backs a JSF search page: request values arrive through the setters, and execute() runs one of
 * three actions depending on which inputs are set. A url checks that the target is an indexed
 * document, redirects to it and records the click through UpdateService. An autocomplete prefix
 * fetches term suggestions. Otherwise callSearch builds one Attribute per indexed key from the
 * request parameters and the range fields, runs a keyword query, and the result feeds the paging
 * buttons, page number and page total. Service failures on any path go through searchError, which
 * keeps the exception and its stack lines for the view.
 */
package de.elronia.waves.is.frontend.web.support;

import de.elronia.waves.is.frontend.util.GlobalSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.QueryService;
import org.miridor.is.api.UpdateService;
import org.miridor.is.api.data.Attribute;
import org.miridor.is.api.data.Highlight;
import org.miridor.is.api.data.ResultList;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.api.data.TermFreq;

public class SearchBean {
	private int maxFontsize = 150;

	private int minFontsize = 80;

	private QueryService queryService;

	private UpdateService updateService;

	private String searchString;

	private int count = GlobalSettings.getSearchDefaultCount();

	/**
	 * Zero-based hit offset sent to the query service; getStart reports it one-based.
	 */
	private int start = 0;

	private boolean error = false;

	private String url;

	private String query;

	private String autocomplete;

	/**
	 * Rank of the clicked hit, stored with the click in callRedirect.
	 */
	private int position = 0;

	private Date dateBegin;
	private Date dateEnd;
	private Integer sizeMin;
	private Integer sizeMax;
	private Integer sizeFactor;
	private Integer pageMin;
	private Integer pageMax;

	private boolean sortDesc;
	private String sortBy;

	private boolean advanced;

	private ResultList searchResult;

	private List<Page> pages = new ArrayList<Page>();

	private boolean result = false;

	private Exception exception;
	private List<String> stackTrace = new ArrayList<String>();

	private int pageOffset = GlobalSettings.getSearchPageOffset();

	private List<TermFreq> autocompleteTerms;

	/**
	 * Every raw request value read by callSearch, keyed by parameter name; values accumulate
	 * across calls on the same bean because nothing clears these lists.
	 */
	private Map<String, List<String>> advancedValues;

	private static Logger logger = LoggerFactory.getLogger(SearchBean.class);

	public static Logger getLogger() {
		return logger;
	}

	public SearchBean() {
		logger.debug("SearchBean CONTRUCTOR CALL");
		// source and mimetype start with empty lists so the view can read them before any search
		// has run.
		advancedValues = new HashMap<String, List<String>>();
		advancedValues.put("source", new ArrayList<String>());
		advancedValues.put("mimetype", new ArrayList<String>());
	}

	public void execute() {
		// The order sets precedence: a url wins over an autocomplete prefix, and a plain search
		// runs only when neither is set.
		if (url != null)
			callRedirect();
		else if (autocomplete != null)
			callAutocomplete();
		else
			callSearch();
	}

	public void callAutocomplete() {
		try {
			// Turns the text into bytes with the platform default charset and decodes those bytes
			// as UTF-8; UTF-8 is always supported, so the empty catch never runs.
			autocomplete = new String(autocomplete.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		logger.debug("AUTOCOMPLETE: " + autocomplete);
		try {
			// Asks for at most ten suggestions; on failure the previous terms stay in place and
			// the error is recorded.
			autocompleteTerms = queryService.getAutoComplete(autocomplete, 10);
		} catch (Exception e) {
			searchError(e);
		}
	}

	private String getAsByteString(String string) {
		String byteString = "";
		for (byte b : string.getBytes())
			byteString += b + " ";
		return byteString;
	}

	public void callRedirect() {
		// Keeps the URL as received: the index check and the redirect use this copy, while the
		// stored click uses the re-decoded url.
		String click = url;

		logger.debug("REDIRECT URL: " + click + " QUERY: " + query);

		// With hidden redirects the check and the redirect are skipped, and only the click below
		// is recorded.
		if (!isHiddenRedirect()) {
			try {
				url = new String(url.getBytes(), "UTF-8");
				query = new String(query.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			try {
				// only to a document of the index
				List<String> uri = new ArrayList<String>();
				uri.add(click);
				List<Attribute> attributes = new ArrayList<Attribute>();
				attributes.add(new Attribute("uri", false, uri));
				ResultParams resultParams = new ResultParams();
				resultParams.setAttributes(attributes);
				// Queries the uri attribute with no search string and a single result; zero hits
				// means the target is not an indexed document, and the IOException goes to
				// searchError without any redirect.
				if (queryService.executeKeywordQuery(GlobalSettings.getServiceParams(),
						null, 1, 0, resultParams, null, false).getNumHits() == 0)
					throw new IOException("No document of the index: " + click);
				FacesContext
						.getCurrentInstance()
						.getExternalContext()
						.redirect(
								click);
			} catch (Exception e) {
				searchError(e);
			}
		}

		logger.debug("REDIRECT STORE: " + url + " QUERY: " + query);

		// Runs after the try blocks, so the click is recorded even when the check failed or the
		// redirect was skipped.
		updateService.addClick(GlobalSettings.getServiceParams(), position,
				this.url, query);
	}

	public void searchError(Exception e) {
		// Replaces any earlier error; nothing in this class sets error back to false, so once set
		// it stays for the life of this bean.
		exception = e;
		stackTrace.clear();
		for (StackTraceElement element : e.getStackTrace()) {
			stackTrace.add(element.toString());
		}
		logger.error(e.getMessage(), e);
		error = true;
	}

	public void callSearch() {
		ExternalContext extCtx = FacesContext.getCurrentInstance().getExternalContext();

		result = false;

		// A null factor becomes 0, so the size bounds are multiplied by 1024^0 = 1 and taken as
		// bytes.
		if (sizeFactor == null)
			sizeFactor = 0;

		logger.info("___searching for '" + searchString + "'");

		// create highlight
		Highlight highLight = new Highlight();
		highLight.setHighlightStart("<b>");
		highLight.setHighlightStop("</b>");
		// These pairs escape < and > and map the escaped forms of the bold tags back to <b> and
		// </b>.
		highLight.addReplace("<", "&lt;");
		highLight.addReplace(">", "&gt;");
		highLight.addReplace("&lt;b&gt;", "<b>");
		highLight.addReplace("&lt;/b&gt;", "</b>");

		List<String> keys = new ArrayList<String>();
		List<Attribute> attributes = new ArrayList<Attribute>();

		// These keys decide which request parameters are read, and each one gets exactly one
		// Attribute in the query.
		keys.add("content");
		keys.add("label");
		keys.add("source");
		keys.add("uri");
		keys.add("mimetype");
		keys.add("changed");
		keys.add("created");
		keys.add("repository");
		keys.add("size");
		keys.add("pages");
		keys.add("context");

		Map<String, String[]> params = extCtx.getRequestParameterValuesMap();

		Map<String, String[]> attributeParams = new HashMap<String, String[]>();

		for (Object key : params.keySet()) {
			attributeParams.put((String) key,
					params.get(key));
		}

		Map<String, List<String>> paramList = new HashMap<String, List<String>>();
		for (String key : keys) {
			paramList.put(key, new ArrayList<String>());
		}

		// Only parameters named after a key are read. Each value is split at its first colon into
		// name and value, and the value is filed under name when name is itself a key. For
		// example, a source parameter with value mimetype:text/plain adds text/plain to the
		// mimetype filter. Values with no colon or an unknown name are kept in advancedValues but
		// filter nothing.
		for (String key : keys) {
			if (attributeParams.containsKey(key)) {
				if (!advancedValues.containsKey(key))
					advancedValues.put(key, new ArrayList<String>());
				String[] multiParam = attributeParams.get(key);
				for (int i = 0; i < multiParam.length; i++) {
					System.out.println("SOURCEPARAM: " + key + ": "
							+ multiParam[i]);
					advancedValues.get(key).add(multiParam[i]);
					String[] singleParam = multiParam[i].split(":", 2);
					if (singleParam.length == 2) {
						if (paramList.containsKey(singleParam[0])) {
							paramList.get(singleParam[0]).add(singleParam[1]);
							System.out.println("PARAM: " + singleParam[0] + "="
									+ singleParam[1]);
						}
					}
				}
			}
		}

		boolean searchResultParamFound = false;

		for (String key : keys) {
			boolean multipleMatch = false;
			// Only the content and context attributes are built with multipleMatch set.
			if (key.equals("content") || key.equals("context"))
				multipleMatch = true;

			Attribute attribute = new Attribute(key, multipleMatch, paramList
					.get(key));

			// A filter value on any key is enough to run the query, even without a search string.
			if (paramList.get(key).size() > 0)
				searchResultParamFound = true;

			Attribute.Output output;
			if (key.equals("content"))
				output = new Attribute.Output(key, highLight, 9, 70);
			else if (key.equals("label"))
				output = new Attribute.Output(key, highLight, 70, 0.30f);
			else
				output = new Attribute.Output(key);

			// ranges
			if (key.equals("changed")
					&& (dateBegin != null || dateEnd != null)) {
				searchResultParamFound = true;
				// A missing end falls back to 00000000 or 99999999, which leaves that side of the
				// range open.
				attribute.setMinValue(getLuceneDate(dateBegin,
						"00000000"));
				attribute.setMaxValue(getLuceneDate(dateEnd,
						"99999999"));
			}

			if (key.equals("size") && (sizeMin != null || sizeMax != null)) {
				searchResultParamFound = true;
				// Bounds are scaled by 1024 to the power of sizeFactor; sizeMin 5 with factor 2
				// gives 5 * 1048576 = 5242880. The product is a long because the factor is, and a
				// missing max becomes Long.MAX_VALUE.
				attribute.setMinValue(sizeMin == null ? "0" : Long
						.toString(sizeMin
								* Math.round(Math.pow(1024, sizeFactor))));
				attribute.setMaxValue(sizeMax == null ? Long
						.toString(Long.MAX_VALUE) : Long
						.toString(sizeMax
								* Math.round(Math.pow(1024, sizeFactor))));
			}

			if (key.equals("pages") && (pageMin != null || pageMax != null)) {
				searchResultParamFound = true;
				// A missing end of the page-count range becomes 0 or Integer.MAX_VALUE.
				attribute.setMinValue(pageMin == null ? "0" : pageMin
						.toString());
				attribute.setMaxValue(pageMax == null ? Integer
						.toString(Integer.MAX_VALUE) : pageMax.toString());
			}

			attribute.addOutput(output);

			// add urishortened too

			if (key.equals("uri")) {
				// The uri attribute carries a second output, urishort, alongside the plain uri
				// output.
				attribute.addOutput(new Attribute.Output("urishort", null, 70,
						0.30f));
			}

			attributes.add(attribute);
		}
		

		// A null search string is sent as empty and does not trigger a query on its own; any
		// non-null string, even an empty one, does.
		if (searchString == null)
			searchString = "";
		else
			searchResultParamFound = true;

		// query if paramater or search string is set

		if (searchResultParamFound) {
			// construct ResultParams
			ResultParams resultParams = new ResultParams();
			// All attributes are sent, including those with no values; an empty sortBy is then
			// passed to the service as null.
			resultParams.setAttributes(attributes);
			// set sorting

			if (sortBy != null && sortBy.isEmpty())
				sortBy = null;

			try {
				searchResult = queryService.executeKeywordQuery(GlobalSettings
						.getServiceParams(), searchString, count, start, resultParams,
						sortBy, sortDesc);

				logger.info("MIMETYPES: " + searchResult.getMimeTypes().size());

				logger.info("REPOS: " + searchResult.getRepos().size());

			} catch (Exception e) {
				searchError(e);
			}
			// result is true only when a result list exists and its count is above zero.
			if (searchResult != null && searchResult.getCount() > 0)
				result = true;
			else
				result = false;
		}
	}

	public void setQueryService(QueryService queryService) {
		logger.debug("__QUERYSERVICE SET TO " + queryService);
		this.queryService = queryService;
	}

	public String getSearchString() {
		return searchString;
	}

	public String getSearchStringEncoded() {

		try {
			// URL-encodes the search string for use in links; if encoding fails, the raw string is
			// returned.
			return URLEncoder.encode(searchString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public ResultList getSearchResult() {
		return searchResult;
	}

	public List<Page> getPages() {
		// Built on the first call after a successful search and then cached, so later calls return
		// the same list. With count 10, start 20, 95 hits and pageOffset 2, this gives page 3 of
		// 10: << and < are enabled with < at offset 10, pages 1 to 5 are listed with 3 disabled, >
		// points to offset 30 and >> to offset 90.
		if (pages.size() == 0 && result) {
			// firstBtn is true on the first page, where start is below count, and it disables both
			// << and <.
			boolean firstBtn = (searchResult.getStart() < searchResult
					.getCount());
			pages.add(new Page("<<", 0, !firstBtn));
			pages
					.add(new Page(
							"<",
							(searchResult.getStart() / searchResult
									.getCount() - 1) * searchResult.getCount(),
							!firstBtn));

			int firstPage = 1;
			int lastPage = getPageTotal();

			int currentPage = getPageNo();

			// The window covers pageOffset pages on each side of the current page, clipped at page
			// 1 and at the last page.
			if (currentPage > 1 + pageOffset)
				firstPage = currentPage - pageOffset;

			if (currentPage < getPageTotal() - pageOffset)
				lastPage = currentPage + pageOffset;

			// the "next" button takes the state of the last listed page
			boolean enabled = !firstBtn;
			for (int i = firstPage; i <= lastPage; i++) {
				// After the loop, enabled holds the state of the last listed page, which is false
				// only when that page is the current one, so > is disabled on the final page.
				enabled = (i != currentPage);
				pages.add(new Page(String.valueOf(i),
						searchResult.getCount() * (i - 1),
						enabled));
			}

			pages.add(new Page(">",
					currentPage * searchResult.getCount(),
					enabled));

			// >> points at the first hit of the last page and is disabled when that page is
			// already shown.
			pages.add(new Page(">>",
					(getPageTotal() - 1) * searchResult.getCount(),
					(currentPage != getPageTotal())));
		}

		return pages;
	}

	public int getPageNo() {
		// One-based page number: start 20 with count 10 gives 20 / 10 + 1 = 3.
		if (result)
			return searchResult.getStart() / searchResult.getCount() + 1;
		return 0;

	}

	public int getPageTotal() {
		if (result)
			return (searchResult.getNumHits() - 1) / searchResult
					.getCount() + 1;
		return 0;
	}

	public boolean isResult() {
		return result;
	}

	public int getStart() {
		// Reported one-based for display, while setStart stores the zero-based offset as given.
		return start + 1;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setStartString(String startString) {
		try {
			// An unparseable value leaves start unchanged, and the other String setters below
			// behave the same way.
			this.start = Integer.parseInt(startString);
		} catch (NumberFormatException e) {
			return;
		}
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCountString(String countString) {
		try {
			this.count = Integer.parseInt(countString);
		} catch (NumberFormatException e) {
			return;
		}
	}

	public GlobalSettings getGlobalSettings() {
		return new GlobalSettings();
	}

	@Deprecated
	public String getVersion() {
		return GlobalSettings.getVersion();
	}

	public boolean getError() {
		return error;
	}

	public Exception getException() {
		return exception;
	}

	public List<String> getStackTrace() {
		return stackTrace;
	}

	public void setUpdateService(UpdateService updateService) {
		this.updateService = updateService;
	}

	public void setUrl(String url) {

		this.url = url;
	}

	public List<TermFreq> getAutocompleteTerms() {
		return autocompleteTerms;
	}

	public void setAutocomplete(String autocomplete) {
		this.autocomplete = autocomplete;
	}

	public QueryService getQueryService() {
		return queryService;
	}

	public List<String> getAdvancedKeys() {
		return queryService.getAttributeKeys();
	}

	public Map<String, List<TermFreq>> getAdvancedValuesMap() {
		try {
			// On failure the error is recorded and an empty map is returned so the view still
			// renders; the next two getters follow the same pattern.
			return queryService.getAttributeValuesAsMap();
		} catch (Exception e) {
			searchError(e);
			return new HashMap<String, List<TermFreq>>();
		}
	}

	public List<TermFreq> getMimetypes() {
		try {
			return queryService.getAttributeValuesLocalized(GlobalSettings
					.getServiceParams(), "mimetype");
		} catch (Exception e) {
			searchError(e);
			return new ArrayList<TermFreq>();
		}
	}

	public List<String> getSortKeys() {
		try {
			return queryService.getSortKeys();
		} catch (Exception e) {
			searchError(e);
			return new ArrayList<String>();
		}
	}

	public List<SelectItem> getSizeFactorList() {
		List<SelectItem> factorList = new ArrayList<SelectItem>();
		// Option values are exponents of 1024. The empty Byte value fails to parse in
		// setSizeFactorString and leaves sizeFactor as it was, and callSearch treats a null factor
		// as 0.
		factorList.add(new SelectItem("", "Byte"));
		factorList.add(new SelectItem("1", "KB"));
		factorList.add(new SelectItem("2", "MB"));
		factorList.add(new SelectItem("3", "GB"));
		return factorList;
	}

	public Map<String, List<String>> getAdvancedValues() {
		return advancedValues;
	}

	public Date getCurrentTime() {
		return new Date();
	}

	// helperMethods for redirecting

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPositionString(String positionString) {
		try {
			this.position = Integer.parseInt(positionString);
		} catch (NumberFormatException e) {
			return;
		}
	}

	public Date getDateBegin() {
		return dateBegin;
	}

	public String getDateBeginDisplayed() {
		return getDisplayDate(dateBegin);
	}

	public String getDateEndDisplayed() {
		return getDisplayDate(dateEnd);
	}

	public void setDateBegin(Date dateBegin) {
		this.dateBegin = dateBegin;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public void setDateEndString(String dateEndString) {
		try {
			// A null or invalid string leaves dateEnd unchanged.
			dateEnd = convertStringToDate(dateEndString);
		} catch (InvalidDateException e) {
		}

	}

	public void setDateBeginString(String dateBeginString) {
		try {
			dateBegin = convertStringToDate(dateBeginString);
		} catch (InvalidDateException e) {
		}
	}

	private Date convertStringToDate(String stringValue)
			throws InvalidDateException {
		if (stringValue == null)
			throw new InvalidDateException("Date was null.");
		int year, month, day;

		// Expects dd.mm.yyyy; the dot is escaped because split takes a regex.
		String[] values = stringValue.split("\\.");
		if (values.length != 3)
			throw new InvalidDateException("Date has to be in dd.mm.yyyy format.");
		try {
			year = Integer.parseInt(values[2]);
			month = Integer.parseInt(values[1]);
			day = Integer.parseInt(values[0]);
		} catch (NumberFormatException e) {
			throw new InvalidDateException(e);
		}

		// Only values below 1 are rejected; the lenient Calendar rolls larger values over, so day
		// 32 of month 1 becomes day 1 of month 2.
		if (month < 1 || year < 1 || day < 1) {
			throw new InvalidDateException("Date invalid.");
		}
		// Calendar months are zero-based.
		month--;
		Calendar cal = Calendar.getInstance();
		// Only the date fields are set, so the time of day from getInstance stays in the result.
		cal.set(year, month, day);
		return cal.getTime();
	}

	private String getLuceneDate(Date date, String defaultValue) {
		String luceneDate = defaultValue;

		String luceneTime = "000000000"; // set time to zero
		if (date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// yyyymmdd followed by nine zeros gives 17 digits, the same length as a default value
			// plus the suffix.
			luceneDate = String.format("%1$tY%1$tm%1$td", c);
			luceneDate += luceneTime;
		} else {
			// no date, take default
			luceneDate += luceneTime;
		}

		return luceneDate;
	}

	private String getDisplayDate(Date date) {
		String displayedDate = null;
		if (date != null) {
			Calendar c = Calendar.getInstance();

			c.setTime(date);
			// Uses the dd.mm.yyyy format that convertStringToDate parses; a null date gives null.
			displayedDate = String.format("%1$td.%1$tm.%1$tY", c);
		}
		return displayedDate;
	}

	public void setSizeMaxString(String maxString) {
		try {
			this.sizeMax = Integer.parseInt(maxString);
		} catch (NumberFormatException e) {

		}
	}

	public void setSizeMinString(String minString) {
		try {
			this.sizeMin = Integer.parseInt(minString);
		} catch (NumberFormatException e) {

		}
	}

	public void setSizeFactorString(String factorString) {
		try {
			this.sizeFactor = Integer.parseInt(factorString);
		} catch (NumberFormatException e) {

		}
	}

	public void setPageMaxString(String maxString) {
		try {
			this.pageMax = Integer.parseInt(maxString);
		} catch (NumberFormatException e) {

		}
	}

	public void setPageMinString(String minString) {
		try {
			this.pageMin = Integer.parseInt(minString);
		} catch (NumberFormatException e) {

		}
	}

	public String getSizeMax() {
		return sizeMax == null ? "" : sizeMax.toString();
	}

	public String getSizeMin() {
		return sizeMin == null ? "" : sizeMin.toString();
	}

	public String getSizeFactor() {
		return sizeFactor == null ? "" : sizeFactor.toString();
	}

	public String getPageMax() {
		return pageMax == null ? "" : pageMax.toString();
	}

	public String getPageMin() {
		return pageMin == null ? "" : pageMin.toString();
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public boolean isSortDesc() {
		return sortDesc;
	}

	public void setSortDescString(String sortDescString) {
		this.sortDesc = Boolean.parseBoolean(sortDescString);
	}

	public int getMaxFontsize() {
		return maxFontsize;
	}

	public int getMinFontsize() {
		return minFontsize;
	}

	public boolean isRefinementsAsTagCloud() {
		return GlobalSettings.isSearchRefinementsAsTagCloud();
	}

	public boolean isHiddenRedirect() {
		return GlobalSettings.isSearchHiddenRedirect();
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvancedString(String advancedString) {
		advanced = Boolean.parseBoolean(advancedString);
	}

	public boolean isSearchPage() {
		ExternalContext externalcontext = FacesContext.getCurrentInstance()
				.getExternalContext();
		String urlString = ((HttpServletRequest) externalcontext.getRequest())
				.getRequestURL().toString();
		// Compares only the path, because getRequestURL excludes the query string.
		return urlString.endsWith("search.jsf");
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
