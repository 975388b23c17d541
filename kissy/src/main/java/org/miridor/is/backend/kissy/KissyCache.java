package org.miridor.is.backend.kissy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.DependencyFileNode;
import org.miridor.is.api.data.KissyItem;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.osgi.KissyIndexManagerService;
import org.miridor.is.backend.util.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** 
 * A cache on top of a QueryGenerator with the additional functionality
 * of saving results and fuzzy terms to an XML file.
 *
 */
public class KissyCache extends SimpleSAXAdapter{

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * A map, mapping from a keyword to a list of fuzzy terms.
	 */
	private HashMap<String, List<TermFreq>> relatedTerms;
	private HashMap<String, Integer> resultCounts;
	/**
	 * Keyed by "packageFullName;queryWord". The same compound key is written to and read from the
	 * "packagekey" attribute.
	 */
	private HashMap<String,List<KissyItem>> subItems;
	/**
	 * Maps an item's hash value to its key in resultMap, so a click on a hash can find its item.
	 */
	private HashMap<String,String> sha2result;
	/**
	 * Keyed by "queryWord;position", where positions count on from the report's start index.
	 * Example: query "foo" with start 10 gives keys "foo;11", "foo;12", and so on.
	 */
	private HashMap<String,KissyItem> resultMap;
	private QueryGenerator querier = new QueryGenerator();
	
	private String cacheFile = "conf\\kissy_cache.xml";
	
	private static final String separator = ";";
	private static final String KEYWORD = "keyword";
	private static final String RELATED = "related";
	private static final String RESULT = "result";
	private static final String COUNT = "count";
	private static final String LINE = "line";
	private static final String SHA = "sha";
	private static final String SUB= "sub";
	
	private List<TermFreq> fuzzyTermList;
	private KissyItem itemBuilding;
	private List<String> lines;
	private String actualKeyword;
	private List<KissyItem> subItemList;
	private boolean insideSubItems = false;
	
	/**
	 * Constructor.
	 */
	public KissyCache(){
		try{
			// Registered before loading, so on JVM exit the in-memory maps overwrite the cache
			// file whatever happened during the load.
			Runtime.getRuntime().addShutdownHook(new Thread() {
	            public void run() {
	            	saveToHdd();
	            }
	        });
			cacheFile = Path.getPath(cacheFile);
			// The maps must exist before parsing, because the SAX callbacks put entries straight
			// into them.
			flush();
			loadContent();
		}catch( Exception e ){
			logger.error(e.getMessage());
		}
	}
	
	private void loadContent(){
		// A missing or unreadable file is only logged, and the cache then starts empty.
		parse(cacheFile);
	}
	
	/**
	 * Returns a DependencyFileNode consisting of all relevant information.
	 * 
	 * @param fileid The file-id.
	 * @throws Exception in case an error occurs.
	 * @return DependencyFileNode consisting of all relevant information.
	 */
	public DependencyFileNode getDependencies(int fileid) throws Exception {
		return querier.getDependencies(fileid);
	}
	
	/**
	 * Returns the fields of a package (if the passed item only carries information about its package).
	 * 
	 * @param packageFullName The full-qualified package name.
	 * @param queryWord The keyword that has been queried before.
	 * @throws Exception in case of any error.
	 * @return The related fields of the package.
	 */
	public KissyReport getSubItems(String packageFullName, String queryWord) throws Exception{
		if(!KissyConfig.isKissyEnabled()) {
			logger.error("KISSy is deactivated. Check the database settings in " +
					"WEB-INF\\conf\\jdbc.cfg and make sure the database is up and running.");
			return null;
		}
		List<KissyItem> items = null;
		try{
			items = subItems.get(packageFullName + separator + queryWord);
			// A null from get, whether the key is absent or maps to null, throws here and is
			// treated as a cache miss.
			items.size(); // if no exception is thrown the key exists
		}catch( NullPointerException e ){
			// expand the package item on demand
			logger.info("Cache miss!!! doing regular load on demand...");
			// Stored under the same compound key, so the next call for this package and word is
			// served from memory.
			items = querier.getPackageSubItems(packageFullName, queryWord);
			subItems.put(packageFullName + separator+queryWord, items);
		}
		// The report carries only the sub items: no related terms and zero counts.
		return new KissyReport(
			items,
			null,
			0,
			0,
			0,
			queryWord
		);
	}
	
	/**
	 * Adds a click value to the item identified by
	 * its hash value.
	 * 
	 * @param shaValue The hash value of the item.
	 */
	public void addClick(String shaValue) {
		if(!KissyConfig.isKissyEnabled()) {
			logger.error("KISSy is deactivated. Check the database settings in " +
					"WEB-INF\\conf\\jdbc.cfg and make sure the database is up and running.");
			return;
		}
		try{
			// An unknown hash yields null here or one line below, and the NullPointerException is
			// caught, so no click is counted anywhere.
			String keyword = sha2result.get(shaValue);
			KissyItem ki = resultMap.get(keyword);
			ki.setClicks(ki.getClicks() + 1);
			// Relevance grows by 1/weight. With weight 4, each click adds 0.25. When feedback is
			// off the weight is -1, so each click subtracts 1.
			ki.setRelevance(ki.getRelevance()+1.0f/KissyConfig.getRelevanceFeedbackWeight());
			resultMap.put(keyword, ki);
			querier.resultClick(ki.getUri(), ki.getHighlightWord());
		}catch( NullPointerException e ){
			logger.warn("A non-existing SHA value has been queried.");
		}
	}	
	
	/**
	 * Adds a click value to the item identified by the URI.
	 * 
	 * @param uri The URI.
	 * @param keyword The previous keyword query.
	 * @return false if no file has the URI
	 */
	public boolean addClick(String uri,String keyword) {
		if(!KissyConfig.isKissyEnabled()) {
			logger.error("KISSy is deactivated. Check the database settings in " +
					"WEB-INF\\conf\\jdbc.cfg and make sure the database is up and running.");
			return false;
		}
		// Only the querier is updated; the cached items are not.
		return querier.resultClick(uri,keyword);
	}
	
	/**
	 * Executes a keyword query through the QueryGenerator.
	 * 
	 * @param ci The client information.
	 * @param query The keyword query.
	 * @param count Number of returned items.
	 * @param start Index of the first returned item.
	 * @return The report of the query, or null if KISSy is deactivated.
	 */
	public KissyReport executeKeywordQuery(ClientInfo ci,String query, int count, int start) {
		if( !KissyConfig.isKissyEnabled() ){
			logger.error("KISSy is deactivated. Check the database settings in " +
					"WEB-INF\\conf\\jdbc.cfg and make sure the database is up and running.");
			
			return null;
		}
		
		// the results are not added to the cache
		return querier.executeKeywordQuery(ci,query, count, start);
	}

	/** 
	 * Deletes the cache content in memory. Not HDD.
	 * 
	 */
	public void flush(){
		// Only memory is cleared. The shutdown hook later writes these maps, now empty unless
		// refilled, over the cache file.
		logger.info("Creating a new cache...");
		relatedTerms = new HashMap<String, List<TermFreq>>();
		resultCounts = new HashMap<String, Integer>();
		sha2result = new HashMap<String,String>();
		resultMap = new HashMap<String,KissyItem>();
		subItems = new HashMap<String,List<KissyItem>>();
	}
	
	private Element createKissyItemNode(KissyItem k, Document document, String keyword){
		// Attribute names here must match those read back in startTag. For sub items the keyword
		// attribute holds the package key.
		Element kissyNode = document.createElement(RESULT);
		kissyNode.setAttribute(KEYWORD, keyword);
		kissyNode.setAttribute("clicks", k.getClicks() + "");
		kissyNode.setAttribute("score", k.getRelevance() + "");
		kissyNode.setAttribute("uri", k.getUri());
		kissyNode.setAttribute("filepath", k.getFilepath());
		kissyNode.setAttribute("packagename", k.getPackageName());
		kissyNode.setAttribute("highlightword", k.getHighlightWord());
		kissyNode.setAttribute("kind", k.getKind() + "");
		kissyNode.setAttribute("startline", k.getStartline()+"");
		kissyNode.setAttribute("endline", k.getEndline()+"");
		kissyNode.setAttribute("fatheritem", k.loadOnDemandPossible()+"");
		kissyNode.setAttribute("fileid", k.getFileId()+"");
		kissyNode.setAttribute("language", k.getLanguage());
		return kissyNode;
	}
	
	private void addKissyReport(KissyReport kr){
		int start = kr.getStart();
		String qwString;
		String queryWord = kr.getQueryWord();
		resultCounts.put(queryWord, kr.getNumHits());
		relatedTerms.put(queryWord, kr.getRelatedTerms());
		for(KissyItem item : kr.getSearchResults()){
			qwString = queryWord + separator + (++start); 
			sha2result.put(item.getHashValue(), qwString);
			resultMap.put(qwString, item);
		}	
	}
	
	/** 
	 * Transforms and saves the cache into the specified file
	 * located in a XML structure.
	 */
	private void saveToHdd(){
		// Layout: <cache> with the children fuzzy, results, counts, shalist and subitems. startTag
		// tells entries apart by tag name only. Errors are only logged.
		logger.info("Saving cache content to disk...");
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder = factory.newDocumentBuilder();  
			Document document = builder.newDocument();

			Node rootNode = document.createElement("cache");
			document.appendChild(rootNode);
			
			/* fuzzy terms */
			Node fuzzyNode = document.createElement("fuzzy");  
			rootNode.appendChild(fuzzyNode);
	        for( String key : relatedTerms.keySet() ){
	        	Element keywordNode = document.createElement(KEYWORD);
	        	keywordNode.setAttribute("value", key);
	        	fuzzyNode.appendChild(keywordNode);
	        	for( TermFreq t : relatedTerms.get(key) ){
	        		Element relatedNode = document.createElement(RELATED);
	        		// The entity is cast to String, and startTag rebuilds each TermFreq with a
	        		// String word.
	        		relatedNode.setAttribute("word", (String)t.getEntity());
	        		relatedNode.setAttribute("freq", t.getFreq()+"");
	        		keywordNode.appendChild(relatedNode);
	        	}
	        }
			
	        /* results */
			Node resultNode = document.createElement("results");  
			rootNode.appendChild(resultNode);
	        for( String keyword : resultMap.keySet() ){
	        	KissyItem k = resultMap.get(keyword);
	        	Element kissyItemNode = createKissyItemNode(k, document, keyword);
	        	resultNode.appendChild(kissyItemNode);
	        	if( k.getSnippet()!=null ){
	        		for( String zeile : k.getSnippet() ){
	        			Element lineNode = document.createElement(LINE);
	        			// the leading spaces and tabs of the line are kept in the
	        			// "spacemap" attribute and put back in front of
	        			// the text when the cache is loaded
	        			if( k.getKind()>32 && k.getKind()<43 ) {
	        				lineNode.setAttribute("spacemap", "");
	        			}else {
	        				lineNode.setAttribute("spacemap", tabSpaceMap(zeile));
	        			}
	        			lineNode.setTextContent(zeile);
	        			kissyItemNode.appendChild(lineNode);
	        		}
	        	}
	        }
	        
	        Node countsNode = document.createElement("counts");  
			rootNode.appendChild(countsNode);
	        for( String key : resultCounts.keySet() ){
	        	Element countElement = document.createElement(COUNT);
	        	countElement.setAttribute("keyword", key);
	        	countElement.setAttribute("hits", resultCounts.get(key)+"");
	        	countsNode.appendChild(countElement);
	        }
	        
	        Node shaNode = document.createElement("shalist");  
			rootNode.appendChild(shaNode);
	        for( String key : sha2result.keySet() ){
	        	Element shaElement = document.createElement(SHA);
	        	shaElement.setAttribute("sha", key);
	        	shaElement.setAttribute("keyword", sha2result.get(key));
	        	shaNode.appendChild(shaElement);
	        }

	        Node subNode = document.createElement("subitems");  
			rootNode.appendChild(subNode);
	        for( String key : subItems.keySet() ){
	        	Element subElement = document.createElement(SUB);
	        	subElement.setAttribute("packagekey", key);
	        	subNode.appendChild(subElement);
	        	for( KissyItem ki : subItems.get(key) ){
	        		Element subItemNode = createKissyItemNode(ki, document, key);
	        		subElement.appendChild(subItemNode);
	        		// its lines too, as for the results
	        		if( ki.getSnippet()!=null ){
	        			for( String zeile : ki.getSnippet() ){
	        				Element lineNode = document.createElement(LINE);
	        				// Same spacemap rule as for the results above.
	        				lineNode.setAttribute("spacemap", ki.getKind()>32 && ki.getKind()<43 ? "" : tabSpaceMap(zeile));
	        				lineNode.setTextContent(zeile);
	        				subItemNode.appendChild(lineNode);
	        			}
	        		}
	        	}
	        }
	        
	        // saving it to a source
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer transformer = tf.newTransformer();
	        DOMSource source = new DOMSource(document);  
	        FileOutputStream os = new FileOutputStream(new File(cacheFile));  
	        StreamResult result = new StreamResult(os);  
	        transformer.transform(source, result);  
	        os.close();
		}catch( Exception e ){
			logger.error("Error in saving cache. Error message: " + e.getMessage());
		}
	}

	/**
	 * Encodes the leading whitespace, stopping at the first other character. Example: "\t  x"
	 * gives "TSS", and "" gives "".
	 */
	private String tabSpaceMap(String input){
		String map = "";
		for( int i=0; i<input.length(); i++){
			if( input.charAt(i)==' ') {
				map += "S";
			}else if( input.charAt(i)=='\t' ){
				map += "T";
			}else{
				break;
			}
		}
		return map;
	}
	
	public void startDocument() throws SAXException { }

	public void endDocument() throws SAXException { }

	public void startTag(String tagName, Map atts, String text) throws SAXException {
		try{
			// RELATED elements must follow their KEYWORD element, since they are added to
			// fuzzyTermList, which is the list already stored in the map.
			if( KEYWORD.equals(tagName) ){
				// just creating a new keyword node
				fuzzyTermList = new ArrayList<TermFreq>();
				relatedTerms.put((String)atts.get("value"), fuzzyTermList);
			}else if( RESULT.equals(tagName) ){
				// building a new KISSy item
				actualKeyword = (String)atts.get(KEYWORD);
				// A missing or unparsable attribute throws, and the error is only logged.
				// Attributes after the failing one are not applied.
				itemBuilding = new KissyItem(
					((String)atts.get("fatheritem")).equals("true") ? true : false
				);
				itemBuilding.setClicks(Integer.parseInt((String)atts.get("clicks")));
				itemBuilding.setUri((String)atts.get("uri"));
				itemBuilding.setFilepath((String)atts.get("filepath"));
				itemBuilding.setPackageName((String)atts.get("packagename"));
				itemBuilding.setHighlightWord((String)atts.get("highlightword"));
				itemBuilding.setKind(Integer.parseInt((String)atts.get("kind")));
				itemBuilding.setStartline(Integer.parseInt((String)atts.get("startline")));
				itemBuilding.setEndline(Integer.parseInt((String)atts.get("endline")));
				// The label is taken from the URI; the label itself is not saved.
				itemBuilding.setLabel((String)atts.get("uri"));
				itemBuilding.setRelevance(Float.parseFloat((String)atts.get("score")));
				itemBuilding.setFileId(Integer.parseInt((String)atts.get("fileid")));
				itemBuilding.setLanguage((String)atts.get("language"));
				// The hash is recomputed from the loaded fields. The shalist entries are loaded
				// separately, without being checked against it.
				itemBuilding.makeHash();
				lines = new ArrayList<String>();
			}else if( LINE.equals(tagName) ) {
				// Decodes tabSpaceMap's output. Example: "TSS" becomes a tab followed by two
				// spaces. The element must come after its RESULT, which resets lines.
				String prefix = (String)atts.get("spacemap");
				prefix = prefix.replaceAll("S", " ");
				prefix = prefix.replaceAll("T", "\t");
				lines.add(prefix+text);
			}else if( COUNT.equals(tagName) ) {
				resultCounts.put((String)atts.get(KEYWORD), Integer.parseInt((String)atts.get("hits")));
			}else if( RELATED.equals(tagName) ){
				fuzzyTermList.add(
					new TermFreq((String)atts.get("word"), Integer.parseInt((String)atts.get("freq")))
				);
			}else if( SHA.equals(tagName) ){
				sha2result.put((String)atts.get("sha"), (String)atts.get("keyword"));
			}else if( SUB.equals(tagName) ){
				// While this flag is set, each closing RESULT goes into subItemList instead of
				// resultMap.
				actualKeyword = (String)atts.get("packagekey");
				subItemList = new ArrayList<KissyItem>();
				insideSubItems = true;
			}
		}catch( Exception e ){
			logger.error(e.getMessage());
		}
	}

	public void endTag(String tagName) throws SAXException {
		if( RESULT.equals(tagName) ){
			// For kinds 17 to 19 any loaded lines are dropped and the snippet is null.
			if( itemBuilding.getKind()>16 && itemBuilding.getKind()<20 ){
				itemBuilding.setSnippet(null);
			}else{
				itemBuilding.setSnippet(lines);
			}
			if( insideSubItems ){
				subItemList.add(itemBuilding);
			}else{
				resultMap.put(actualKeyword, itemBuilding);
			}
		}else if( SUB.equals(tagName) ) {
			subItems.put(actualKeyword, subItemList);
			insideSubItems = false;
		}
	}
	
	/**
     * Parses the given cache file into this cache.
     */
    private void parse(String fileName) {
        try{
	        SimpleSAXParser parser = new SimpleSAXParser();
	        parser.setListener(this);
	
            // The stream is closed even if parsing throws.
            InputStream stream = new FileInputStream(new File(fileName));
            try {
                parser.parse(stream);
            } finally {
                stream.close();
            }
		}catch( Exception e ){
			logger.error(e.getMessage());
		}
	}

	public void setKissyIndexManagerService(KissyIndexManagerService kissyIndexManagerService) {
		System.out.println("Setting KissyIndexManagerService in KissyCache");
		querier.setKissyIndexManagerService(kissyIndexManagerService);
	}
	
}
