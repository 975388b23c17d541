package de.elronia.waves.is.frontend.web.kissy;

import de.elronia.waves.is.frontend.util.GlobalSettings;
import de.elronia.waves.is.frontend.web.support.Page;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.RenderingInterface;
import org.miridor.is.api.data.Attribute;
import org.miridor.is.api.data.Highlight;
import org.miridor.is.api.data.KissyItem;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.QueryRequestInfo;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.api.data.TermFreq;

/**
 * This class carries the backend data to the JSF Page to make the data
 * displayed. This class is used in the Search Pane.
 */
public class RenderBean {

    private KissyReport subResult;

    private String searchString;

    private String keystring;

    private RenderingInterface renderingInterface;

    private String filename;

    private String boldword;
    

    /**
     * Page size sent with each search; setCount and setCountString override it.
     */
    private int count = 10;

    private int start = 0;

    private boolean advanced = false;

    private boolean error = false;

    private String url;

    private String autocomplete;

    private String xmlResult;

    private int position = 0;

    /**
     * -2 means no file id. execute then skips the dependency graph, and setFileid falls back to it
     * on bad input.
     */
    private int fileid = -2;

    private KissyReport searchResult;

    private List<Page> pages = new ArrayList<Page>();

    private boolean result = false;

    private String errorMsg = "";

    private List<String> stackTrace = new ArrayList<String>();

    /**
     * Number of page links shown on each side of the current page.
     */
    private static final int pageOffset = 4;

    private List<TermFreq> autocompleteTerms;

    /**
     * Getter for the logger
     * 
     * @return The Logger Object
     */
    public static Logger getLogger() {
	return logger;
    }

    private static Logger logger = LoggerFactory.getLogger(RenderBean.class);

    /**
     * This constructor does nothing really...
     */
    public RenderBean() {
	logger.debug("Dummy Rendering Bean constructed");
    }

    /**
     * Action for the start-site to the normal search site.
     * 
     * @return The Message "render"
     */
    public String actionSearch() {
	return "render";
    }

    /**
     * Action for the start-site to the advanced search site.
     * 
     * @return The Message "renderAdvanced"
     */
    public String actionSearchAdvanced() {
	return "renderAdvanced";
    }

    /**
     * Redirect to the URL given in the request parameter "url".
     * 
     * @return "render" if redirected, "renderError" if the redirect failed,
     *         "searchError" if no URL was given
     */
    public String actionRedirect() {
	String redirectUrl = FacesContext.getCurrentInstance()
	    .getExternalContext().getRequestParameterMap().get("url");
	logger.info(redirectUrl);
	if(redirectUrl != null) {
	    try {
		FacesContext.getCurrentInstance().getExternalContext().redirect(redirectUrl);
	    } catch(IOException e) { searchError(e); return "renderError"; }
	    return "render";
	}
	errorMsg = "no URL provided";
	logger.error(errorMsg);
	return "searchError";
    }


    /**
     * Runs a search, redirect, subtree or dependency graph request,
     * depending on which parameter is set.
     */
    public void execute() {
	// Only the first set parameter runs, in this order: search string, URL, file name, file id.
	if(searchString != null) {
	    callSearch();
	} else if(url != null) {
	    callRedirect();
	} else if(filename != null) {
	    callSubtree();
	} else if(fileid != -2) {
	    callGraphviz();
	}	
    }

    /**
     * calls the dependency graph creation service
     */
    public void callGraphviz() {
	// Stores the GraphML text as returned; failures are not caught here.
	xmlResult = renderingInterface.getDependenciesForGraphml(fileid);
    }

    /**
     * Records the message and stack trace of an exception and logs it.
     * 
     * @param e
     *            The exception
     */
    public void searchError(Exception e) {
	// A null message gives "Name: null". The stack trace replaces the one from an earlier error.
	errorMsg = e.getClass().getSimpleName() + ": ";
	errorMsg += e.getMessage();
	if(errorMsg == null)
	    errorMsg += e.toString();
	stackTrace.clear();
	for(StackTraceElement ste : e.getStackTrace())
	    stackTrace.add(ste.toString());
	logger.error(errorMsg, e);
	error = true;
    }

    /**
     * The Search for the AJAX-Tree.
     */
    public void callSubtree() {
	try {	    
	    // filename is reused as the output: from here on it holds the generated HTML list, not the
	    // requested name.
	    subResult = renderingInterface.getSubItems(filename, boldword);
	    filename = "<ul>";
	    for(KissyItem item : subResult.getSearchResults()){
		
		// Kinds 17 to 19 are packages and 33 to 42 are classes, the same ranges callSearch uses;
		// all other items are shown as code.
		if(item.getKind()>16 && item.getKind()<20){
		    //we have a package
		    filename += "<li class=\"zpLoadHTML=renderajax.jsf?filename=" 
			+ item.getPackageName() + "&boldword=" + URLEncoder.encode(boldword, "UTF-8")+"\">";
		    filename += "<span class=\"treepackage\">" + item.getPackageName() 
			+ "</span></li>";

		   
		}
		else if(item.getKind()>32 && item.getKind() <43){
		    //we have a class
		    filename += "<li><span class=\"treeclass\">" + item.getHighlightWord() + "</span>";
		    filename +="<ul>";
		    //list global and method elements
		    for(String s : item.getSnippet()){
			// Only snippet lines starting with "global:" or "method:" (seven characters) become
			// leaves; other lines are dropped.
			if(s.startsWith("global:"))			    
			    filename += "<li><span class=\"treevar\">"+s.substring(7).trim()+"</span></li>";
			else if(s.startsWith("method:"))
			    filename += "<li><span class=\"treemethod\">"+s.substring(7).trim()+"</span></li>";
		    }
		    filename += "</ul></li>";
		}
		else{
		    filename += "<li>";
		    
		    String codeStr = "";
		    for(String snip :  item.getSnippet()){
			// Lines are joined with CRLF so turnToHTMLCode can split them again with readLine.
			codeStr+= snip + "\r\n";
		    }
		    filename += "<a href=\"" + item.getUri() + "\">" + item.getUri() + "</a><br/>";
		    String highlightedCode = KeywordHighlighter.turnToHTMLCode(item.getLanguage(), codeStr, item.getHighlightWord(), 
			    item.getStartline(), item.getEndline());
		    filename += highlightedCode;		    
		    filename += "</li>";
		}		
	    }
	    filename +="</ul>";
		
	} catch (Exception e) {
	    // Failures are only logged. filename then holds the HTML built so far, or the requested
	    // name if the call failed first.
	    logger.error(e.getMessage());
	}
	  
    }

    /**
     * Makes HTTP redirection.
     */
    public void callRedirect() {
		logger.info("URL: "+url);
		logger.info("Keyword: "+ boldword);
		try {
			// only to a file of KISSy
			if (!renderingInterface.addClick(url, boldword))
				throw new IOException("No file of KISSy: " + url);
			// A false addClick is turned into an IOException so that it takes the same error path
			// as a failed redirect.
			FacesContext.getCurrentInstance().getExternalContext().redirect(url);
		} catch (IOException e) {
			searchError(e);
			return;
		}
	
    }

    
    /**
     * This method queries the backend calling the #searchString The string
     * before this call is interpreted as a simple query. That means, that the
     * entire string is used as a search string.
     * The Data provided by the backend is saved in the #searchResult object for
     * further use by the JSF engine.
     * 
     * @return "render" or "renderAdvanced" on success, "renderError" on failure
     */
    public String callSearch() {

	// read filter form input fields
	ExternalContext ectx = FacesContext.getCurrentInstance()
	    .getExternalContext();

	// Cleared first so that a failed search leaves no paging.
	this.result = false;
	String startParam = FacesContext.getCurrentInstance()
	    .getExternalContext().getRequestParameterMap().get("start");
	// The request parameter overrides any start set earlier, and a missing one means 0. A
	// non-numeric one throws here, outside the try below, so it does not lead to renderError.
	if( startParam != null) start = Integer.parseInt(startParam);
	else start = 0;
	
	logger.info("___searching for '" + this.searchString + "'");

	// Build the attributes
	Highlight highlight = new Highlight();
	// Angle brackets are escaped, and then the escaped forms of the highlight tags are mapped back
	// to <b> and </b>.
	highlight.setHighlightStart("<b>");
	highlight.setHighlightStop("</b>");
	highlight.addReplace("<", "&lt;");
	highlight.addReplace(">", "&gt;");
	highlight.addReplace("&lt;b&gt;", "<b>");
	highlight.addReplace("&lt;/b&gt;", "</b>");
	List<String> keys = new ArrayList<String>();
	List<Attribute> kissyAtt = new ArrayList<Attribute>();

	// These keys are both the attributes requested from the backend and the only filter names
	// accepted.
	keys.add("content");
	keys.add("label");
	keys.add("source");
	keys.add("uri");
	keys.add("mimetype");
	keys.add("changed");
	keys.add("created");
	keys.add("repository");

	// copy the request parameter values into a typed map
	@SuppressWarnings("unchecked")
	Map paramValues = ectx.getRequestParameterValuesMap();
	Map<String, String[]> attFields = new HashMap<String, String[]>();
	for(Object n : paramValues.keySet()) {
	    attFields.put((String)n, ((String[])paramValues.get(n)));
	}

	Map<String, List<String>> attMap = new HashMap<String, List<String>>();
	for(String n : keys) {
	    attMap.put(n, new ArrayList<String>());
	}
	// Each value has the form name:value. The name before the first colon picks the list, whatever
	// parameter carried it: "uri:file:/a" adds "file:/a" to uri. Values without a colon or with an
	// unknown name are dropped.
	for(String n : keys) {
	    if(attFields.containsKey(n)) {
		String[] fields = attFields.get(n);
		for(int i = 0; i < fields.length; i++) {
		    System.out.println("SOURCEPARAM: " + n + ": " + fields[i]);
		    String[] values = fields[i].split(":", 2);
		    if(values.length == 2 && attMap.containsKey(values[0])) {
			attMap.get(values[0]).add(values[1]);
			System.out.println("PARAM: " + values[0] + "=" + values[1]);
		    }
		}
	    }
	}

	
	
	for(String n : keys) {
	    // Only content and label allow several matches.
	    boolean multipleMatch = false;
	    if(n.equals("content") || n.equals("label"))
		multipleMatch = true;
	    Attribute attribute = new Attribute(n, multipleMatch, attMap.get(n));
	    if(n.equals("content")) {
		attribute.addOutput(new Attribute.Output(n, highlight, 9, 70));
	    } else if(n.equals("label")) {
		attribute.addOutput(new Attribute.Output(n, highlight, 70, 0.3f));
	    } else {
		attribute.addOutput(new Attribute.Output(n));
	    }
	    if(n.equals("uri")) {
		// uri gets a second output, urishort, without highlighting.
		attribute.addOutput(new Attribute.Output("urishort", null, 70, 0.3f));
	    }
	    kissyAtt.add(attribute);
	}
	
	// Only logged; the query below then fails inside the try and the method returns renderError.
	if(renderingInterface == null) {
	    logger.warn("Rendering interface is null!!!");
	}
	ResultParams resultParams = new ResultParams();
	resultParams.setAttributes(kissyAtt);

	try {

	    QueryRequestInfo searchRequest = new QueryRequestInfo(searchString);
	    searchRequest.setStart(start);
	    searchRequest.setCount(count);
	    searchRequest.setResultParams(resultParams);
	    searchResult = renderingInterface.doQueryRequest(searchRequest);
	    
	    List<KissyItem> processedItems = new ArrayList<KissyItem>();
	    
	    for(KissyItem item : searchResult.getSearchResults()){
		String codeStr = "";
		int lineNr = 0;
		//generate syntax highlighted snippets
		if(item.getSnippet()!=null){		    
		    // Classes become a tree of fields and methods, other items with a snippet become
		    // highlighted code, and packages without a snippet become a node loaded on demand.
		    // Anything else gets an empty string.
		    if(item.getKind()>32 && item.getKind()<43){ //class
			// The random number keeps the element ids of several trees on one page apart;
			// collisions are not checked.
			int rand = (int)(Math.random() * 32702963 );
			codeStr+=  "<ul id=\"designtree"+ rand +"\">" +
			"<li>" +
			"<span class=\"treeclass\">" + item.getHighlightWord() + "</span>";			
			codeStr +="<ul>";
			//list global and method elements
			for(String str : item.getSnippet()){
			    if(str.startsWith("global:"))			    
				codeStr += "<li><span class=\"treevar\">"+str.substring(7).trim()+"</span></li>";
			    else if(str.startsWith("method:"))
				codeStr += "<li><span class=\"treemethod\">"+str.substring(7).trim()+"</span></li>";
			}
			codeStr += "</ul></li></ul>";
			
			codeStr += "<script type=\"text/javascript\">"+
			" new Zapatec.Tree(\"designtree"+rand+"\", " +
			"{initLevel : 0, theme: \"kissy\", defaultIcons : \"customIcon\", compact: true});</script>"; 
		    }else{
			for(String snip :  item.getSnippet()){
			    codeStr+= snip + "\r\n";
			    lineNr++;
			}
			// lineNr counts the snippet lines, so the index to skip lies after the last numbered
			// line and no snippet line is dropped.
			codeStr = KeywordHighlighter.turnToHTMLCode(item.getLanguage(), codeStr, 
				item.getHighlightWord(), item.getStartline(), item.getStartline()+lineNr);
		    
			int rand = (int)(Math.random() * 32702963 );
			codeStr= "<ul id=\"designtree"+ rand +"\">" +
			"<li>" +
			"Source Code" +
			"<ul>" +
			"<li>" +codeStr+ "</li>" +
			"</ul>" +
			"</li>" +
			"</ul>" +
			"<script type=\"text/javascript\">"+
			" new Zapatec.Tree(\"designtree"+rand+"\", " +
			"{initLevel : 0, theme: \"kissy\", defaultIcons : \"customIcon\", compact: true});</script>"; 
			
		    }
		}
		else if(item.getKind()>16 && item.getKind() <20){ //package
		    int rand = (int)(Math.random() * 32702963 );
		    
		    StringBuffer buf = new StringBuffer("");
		    buf.append("<ul id=\"designtree" + rand + "\">");
		    buf.append("<li class=\"zpLoadHTML=renderajax.jsf?filename="+item.getPackageName()+"&boldword="+URLEncoder.encode(searchResult.getQueryWord(), "UTF-8")+"\">");
		    buf.append("<span class=\"treepackage\">"+ item.getPackageName() + "</span>");
		    buf.append("<ul></ul>");
		    buf.append("</li>");
		    buf.append("</ul>");
		    buf.append("<script type=\"text/javascript\"> new Zapatec.Tree(\"designtree" + rand + "\", " +
		    "{initLevel : 0, theme: \"kissy\", defaultIcons : \"customIcon\", compact: true});"+
		    "</script>");
		    
		    codeStr = buf.toString();
		}
		
		// Each item ends with a single snippet entry holding its HTML.
		List<String> newSnippet = new ArrayList<String>();
		newSnippet.add(codeStr);
		item.setSnippet(newSnippet);
		processedItems.add(item);
	    }		    
	    // Rebuilt with the processed items; all other report fields are copied.
	    searchResult = new KissyReport(processedItems, searchResult.getRelatedTerms(), 
		    searchResult.getNumHits(), searchResult.getStart(), searchResult.getCount(), searchResult.getQueryWord());
	    logger.info("Search successfully completed!!!");
	    if(searchResult == null)
		logger.warn("Kissy report is null!!!");
	} catch(Exception e) {
	    searchError(e);
	    return "renderError";
	}
	// Reached only on success; the return value picks the page to navigate to.
	result = true;
	if(advanced)
	    return "renderAdvanced";
	return "render";
    }

    /**
     * Set the rendering interface.
     */
    public void setRenderingInterface(RenderingInterface renderingInterface) {
	logger.debug("__RENDERINTERFACE SET TO " + renderingInterface);
	this.renderingInterface=renderingInterface;
    }

    /**
     * Setter for the subresult of kissy items.
     */
    public void setSubResult(KissyReport subResult) {
	this.subResult = subResult;
    }

    /**
     * Get the search string for the next search
     * 
     * @return the searchstring
     */
    public String getSearchString() {
	return searchString;
    }

    /**
     * set the searchstring for the next search
     * 
     * @param searchString
     *            The string to look for
     */
    public void setSearchString(String searchString) {
	this.searchString = searchString;
    }

    /**
     * This method returns the SearchResult object with the data set by #execute
     * If there is no object before calling #execute, the object will be null
     * 
     * @return the KissyItem with the result of the query
     */
    public KissyReport getSearchResult() {
	return searchResult;
    }

    /**
     * Getter for the pages for the current search this method returns a list
     * with all pages for the searchstring and displays the result-pages for the
     * application.
     * 
     * @return A list of pages to display by the JSF handler
     */
    public List<Page> getPages() {
	// Built once and then cached, so later calls return the same list. Building needs a successful
	// result with a count above 0, which also keeps the divisions below from dividing by zero.
	if(this.pages.size() == 0 && result && searchResult.getCount() > 0) {
	    boolean enabled = true;
	    // The first and previous links are disabled on the first page.
	    if(searchResult.getStart() < searchResult.getCount())
		enabled = false;

	    this.pages.add(new Page("<<", 0, enabled));
	    // Start of the previous page: start 20 and count 10 give 10.
	    this.pages.add(new Page("<", ((searchResult.getStart()
		    / searchResult.getCount())-1)
		    * searchResult.getCount(), enabled));
	    
	    int lowEdge=1;
	    int hiEdge=getPageTotal();
	    int pageNumber = getPageNo(); 
	    
	    // A window of pageOffset links on each side, clipped to 1 and the total. Page 7 of 20
	    // shows 3 to 11, page 2 shows 1 to 6, and page 18 shows 14 to 20.
	    if(pageNumber>pageOffset+1) lowEdge = pageNumber-pageOffset;
	    if(pageNumber<getPageTotal()-pageOffset) hiEdge = pageNumber + pageOffset; 
	    
	    for(int i = lowEdge; i <= hiEdge; i++) {
		enabled = true;
		if(i == pageNumber) {
		    enabled = false;
		}
		this.pages.add(new Page(String.valueOf(i), searchResult
			.getCount()
			* (i - 1), enabled));
	    }
	    // Reuses enabled from the last loop pass, so it is disabled only when the last numbered
	    // link is the current page. The offset is the start of the next page.
	    this.pages.add(new Page(">", pageNumber
		    * searchResult.getCount(), enabled));
	    enabled = true;
	    
	    // Only the assignment depends on the if; the ">>" link is always added.
	    if(pageNumber == getPageTotal()) 
		enabled = false;
		this.pages.add(new Page(">>", (getPageTotal()-1)
			* searchResult.getCount(), enabled));
	}
	return this.pages;
    }

    /**
     * Current page of the search
     * 
     * @return the current page number, or 0 if there is no result
     */
    public int getPageNo() {
	// Pages count from 1: start 20 and count 10 give page 3.
	if(result && searchResult.getCount() > 0)
	    return searchResult.getStart() / searchResult.getCount() + 1;
	return 0;
    }

    /**
     * Total pages for page flip
     * 
     * @return the number of pages, or 0 if there is no result
     */
    public int getPageTotal() {
	if(result && searchResult.getCount() > 0)
	    return ((searchResult.getNumHits() - 1) / searchResult.getCount()) + 1;
	return 0;
    }

    /**
     * Getter for the result flag.
     * 
     * @return true if the last search completed successfully
     */
    public boolean isResult() {
	return this.result;
    }

    /**
     * Getter for the start element if kissyItems per page
     * 
     * @return The current start element
     */
    public int getStart() {
	// since start starts from 0, it tells how much elements already have
	// been seen.
	// so we have to add 1 to start to get the right number
	return start + 1;
    }

    /**
     * Set the start element
     * 
     * @param start
     *            The start value for the next search
     */
    public void setStart(int start) {
	this.start = start;
    }

    /**
     * Set the start element page 1 starts with element 0
     * 
     * @param start
     *            The start value for next search
     */
    public void setStartString(String start) {
	try {
	    // Non-numeric input leaves start unchanged; callSearch overrides it from the request
	    // anyway.
	    this.start = Integer.parseInt(start);
	} catch(NumberFormatException e) {

	}
    }

    /**
     * Set the count for the length of the result next search
     * 
     * @param count
     *            Length of the result
     */
    public void setCount(int count) {
	this.count = count;
    }

    /**
     * Set the fileid of the resource which is for which this dependency graph
     * is needed
     */
    public void setFileid(String fileid) {
	try {
	    this.fileid = Integer.parseInt(fileid);
	} catch(Exception e) {
	    logger.warn("Invalid value given for fileid: " + fileid);
	    this.fileid = -2;
	}
    }

    /**
     * Set the count for the length of the result next search
     * 
     * @param count
     *            Length of the result
     */
    public void setCountString(String count) {
	try {
	    // Non-numeric input leaves count unchanged.
	    this.count = Integer.parseInt(count);
	} catch(NumberFormatException e) {

	}
    }

    /**
     * Get the version string
     * 
     * @return The version string from the global settings
     */
    public String getVersion() {
	return GlobalSettings.getVersion();
    }

    /**
     * Flag if there was a catched exception
     * 
     * @return True if there was a catched exception
     */
    public boolean getError() {
	return error;
    }

    /**
     * Error message
     * 
     * @return Errormessage
     */
    public String getErrorMsg() {
	return errorMsg;
    }

    /**
     * Flag if the advanced search should be used or not
     */
    public boolean isAdvanced() {
	return advanced;
    }
    
    /**
     * Set flag for advanced search or not
     * 
     * @param advanced
     *            True if advanced search. False otherwise
     */
    public void setAdvancedString(String advanced) {
	// null leaves the flag as it is; anything but the exact "true" clears it.
	if(advanced == null)
	    return;
	if(advanced.equals("true"))
	    this.advanced = true;
	else
	    this.advanced = false;
    }

    /**
     * Set advaced search or not
     * 
     * @param advanced
     *            True if advanced search. False otherwise
     */
    public void setAdvanced(boolean advanced) {
	this.advanced = advanced;
    }

    /**
     * Returns Stacktrace for debugging JSF
     * 
     * @return Pretty Nice(TM) stack trace for error output.
     */
    public List<String> getStackTrace() {
	return this.stackTrace;
    }

    /**
     * Sets the remote URL to redirect to.
     * 
     * @param url
     *            The URL to redirect to.
     */
    public void setUrl(String url) {
	this.url = url;
    }

    /**
     * Sets the position
     * 
     * @param position
     *            The position as a string.
     */
    public void setPositionString(String position) {
	try {
	    this.position = Integer.parseInt(position);
	} catch(NumberFormatException e) {
	    logger.warn("An invalid position was tried to be set: " + position);
	    this.position = 0;
	}
    }

    /**
     * INTERNAL USE SET THE RESULT OF THE GRAPHVIZ XML RESULT
     * 
     * @param result
     *            The result set.
     */
    public void setXmlResult(String result) {
	this.xmlResult = result;
    }

    /**
     * Get the xml result for graphviz
     * 
     * @return The XML Result
     */
    public String getXmlResult() {
	return xmlResult;
    }

    /**
     * Get the items of the treeview
     * 
     * @return The result of the subtree search
     */
    public KissyReport getSubResult() {
	return this.subResult;
    }

    /**
     * Returns the autocompletion terms
     * 
     * @return The autocompletion terms for autocompleting (type ahead feature)
     */
    public List<TermFreq> getAutocompleteTerms() {
	return autocompleteTerms;
    }

    /**
     * Set the autocomplete key string
     * 
     * @param autocomplete
     *            The autocompletion term(s).
     */
    public void setAutocomplete(String autocomplete) {
	this.autocomplete = autocomplete;
    }

    /**
     * Get the autocomplete key string
     * 
     * @return The autocompletion term(s)
     */
    public String getAutocomplete() {
	return this.autocomplete;
    }

    /**
     * Get the key string
     * 
     * @return The key string
     */
    public String getKeystring() {
	return keystring;
    }

    /**
     * Set the key string
     * 
     * @param keystring
     *            The key string
     */
    public void setKeystring(String keystring) {
	logger.info("Setting keystring to: " + keystring);
	this.keystring = keystring;
    }
    
    /**
     * Get the filename 
     * 
     * @return returns the current filename
     */
    public String getFilename() {
        return filename;
    }
    
    /**
     * Sets the current filename
     * 
     * @param filename
     *            The string containing the filepath
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }
    
    /**
     * Get the word to be highlighted 
     * 
     * @return boldword
     */
    public String getBoldword() {
        return boldword;
    }
    
    /**
     * Set the the word to be highlighted
     * 
     * @param boldword
     *             The string representing the word to be highlighted
     */
    public void setBoldword(String boldword) {
        this.boldword = boldword;
    }

}
