package org.miridor.is.backend.kissy;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.RenderingInterface;
import org.miridor.is.api.data.Attribute;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.DependencyFileNode;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.QueryRequestInfo;
import org.miridor.is.api.data.ResultObject;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.osgi.KissyIndexManagerService;
import org.w3c.dom.Element;

/**
 * Backs the rendering interface with the shared KissyCache from KissyConfig. It handles keyword
 * queries, sub items, click counts and a GraphML export of file dependencies.
 */
public class RenderingInterfaceImpl implements RenderingInterface {
	// Tiefe der Dependency im graphml:
	private int MAX_DEPTH = 4;
	private KissyCache kissyCache;
	private ClientInfo clientInfo;

	private static Logger logger = LoggerFactory.getLogger(RenderingInterfaceImpl.class);

	public RenderingInterfaceImpl(ClientInfo info) {
		this.clientInfo = info;
		this.kissyCache = KissyConfig.getKissyCache(); 
	}
	
	public void setKissyIndexManagerService(KissyIndexManagerService kissyIndexManagerService){
		System.out.println("Setting :: KissyIndexManagerService "+kissyIndexManagerService);
		// The service is passed on only when the cache exists; with a null cache the call does
		// nothing beyond the printout.
		if (this.kissyCache!=null)this.kissyCache.setKissyIndexManagerService(kissyIndexManagerService);
	}

	/**
	 * Without client info, doQueryRequest hands null as the ClientInfo to the cache.
	 */
	public RenderingInterfaceImpl() {
		this.clientInfo = null;
		this.kissyCache = KissyConfig.getKissyCache(); 
	}


	/**
	 * Autocompletion; not implemented, always returns null.
	 * 
	 * @param prefix
	 * @return
	 */
	public List<TermFreq> getAutoComplete(String prefix) {
		return null;
	}


	/**
	 * Internal Method for the IndexPlugin/IndexService/ResultList to store a
	 * "click" to this content.
	 * 
	 * Each time a user clicks on a search result a clickcounter is increased
	 * when appropriate
	 * 
	 * @param sha
	 */
	public void addClick(String sha) {
		this.kissyCache.addClick(sha);
		
	}

    /**
     * Internal Method for the IndexPlugin/IndexService/ResultList to store a
     * "click" to this content.
     * 
     * Each time a user clicks on a search result a clickcounter is increased
     * when appropriate
     * 
     * @param uri, keyword
     */
    public boolean addClick(String uri, String keyword)
    {
    	try{
    		return this.kissyCache.addClick(uri, keyword);
    	}catch(Exception e){
    		logger.error(e.getMessage());
    		return false;
    	}
    }

	/**
	 * Loading contents; not implemented, always returns null.
	 * 
	 * @param uris
	 * @return
	 */
	public Map<String, ResultObject> loadContent(String[] uris) {
		return null;
	}
	
	/**
	 * Methode getSubItems
	 * 
	 * @param String packageFullName
	 * 
	 * @return KissyReport
	 * @throws Exception 
	 */
	public KissyReport getSubItems(String packageFullName, String queryWord) throws Exception {
		return this.kissyCache.getSubItems(packageFullName, queryWord);
	}

	
	/**
	 * Builds GraphML of the dependencies of one file, MAX_DEPTH levels deep counting the file
	 * itself. Any failure is only logged, and the result is then the empty string.
	 */
	public String getDependenciesForGraphml(int fileid){
		String graphml = "";
		try{
			DependencyFileNode rootNode = this.kissyCache.getDependencies(fileid); 
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			//     		  Create the document object
			org.w3c.dom.Document document = builder.newDocument();
			//    		  Create the root graphml element, along with its namespace
			//    		  Element is created and added to document
			Element graphmlRoot = document.createElement("graphml");
			graphmlRoot.setAttribute("xmlns", "http://graphml.graphdrawing.org/xmlns");
			// Create the graph subelement:
			Element graphStart = document.createElement("graph");
			graphStart.setAttribute("id","G");
			graphStart.setAttribute("edgedefault","undirected");
			graphmlRoot.appendChild(graphStart);
			// Now recursively build the graphml:
			Set<DependencyFileNode> depset = new HashSet<DependencyFileNode>();
			// The root starts at depth 1, so with MAX_DEPTH 4 nodes down to the third dependency
			// level appear. depset ends up holding every node looked at, including those left out
			// of the graph.
			this.appendDepNode(rootNode,graphStart,document,depset,1);
			
			// Now calculate number of referencing projects:
			List<KissyRepository> repos = KissyConfig.getAllRepositories();
			// set of all repository-Pathes (as Strings!):
			Set<String> repopaths = new HashSet<String>();
			Set<String> unlinkedRepopaths = new HashSet<String>();
			for (KissyRepository repo:repos){
				repopaths.add(repo.getURL());
				unlinkedRepopaths.add(repo.getURL());
			}
			// Remove all repositories where we have a graph-link:
			for(DependencyFileNode d:depset){
				for(String path:repopaths){
					// A repository counts as referenced when its URL occurs anywhere in the
					// filename of a visited node. Example: 5 repositories with 3 never matched
					// gives 2.
					if (d.getFilename() != null && d.getFilename().indexOf(path) > -1){		
						unlinkedRepopaths.remove(path);
					}
				}
			}			
			
			int referencedProjects = repos.size() - unlinkedRepopaths.size();
			// The count is only printed; it is not part of the returned GraphML.
			System.out.println("Anzahl der referenzierenden Projekte: " + referencedProjects);
			document.appendChild(graphmlRoot);
			//    		  Prepare the DOM document for writing
			javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(document);
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();

			javax.xml.transform.stream.StreamResult sr = new javax.xml.transform.stream.StreamResult(bytes);		  
			transformer.transform(source, sr);	 		  
			// Insert the key definitions for the node data:
			graphml = bytes.toString("UTF-8");
			// The key definitions are spliced into the serialized text. This only works if the
			// transformer writes the graph tag with exactly these attributes in this order;
			// otherwise the output has no keys.
			graphml = graphml.replaceFirst("<graph edgedefault=\"undirected\" id=\"G\">", 
					"<graph edgedefault=\"undirected\" id=\"G\">" + 
							"<key id=\"filename\" for=\"node\" attr.name=\"filename\" attr.type=\"string\"/>" +
							"<key id=\"fileid\" for=\"node\" attr.name=\"fileid\" attr.type=\"string\"/>" +
							"<key id=\"shorttext\" for=\"node\" attr.name=\"shorttext\" attr.type=\"string\"/>"
			);			  
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e.getMessage());
		}

		return graphml;
	}

	/**
	 * Adds the node, then its edges and dependencies depth first. The depth check can only trigger
	 * on a direct call, because the loop below recurses only while depth < MAX_DEPTH.
	 */
	private void appendDepNode(DependencyFileNode node,org.w3c.dom.Element graph,org.w3c.dom.Document doc,Set<DependencyFileNode> visited,int depth){
		if (visited.contains(node)){
			return;
		}
		if (depth> MAX_DEPTH){
			return;
		}
		// Marked as visited before the filename filter below, so a dropped node is not examined
		// again through another path.
		visited.add(node);
		org.w3c.dom.Element nodeElement = doc.createElement("node");
		nodeElement.setAttribute("id",node.getFileId()+"");
		// Create the content:  
		org.w3c.dom.Element fileIdData = doc.createElement("data");
		fileIdData.setAttribute("key","fileid");
		fileIdData.setTextContent(node.getFileId()+"");
		org.w3c.dom.Element fileNameData = doc.createElement("data");
		fileNameData.setAttribute("key","filename");
		// A null filename becomes the text "null" through string concatenation.
		fileNameData.setTextContent(node.getFilename()+"");
		org.w3c.dom.Element shortTextData = doc.createElement("data");
		shortTextData.setAttribute("key","shorttext");
		String shortText = node.getFilename();
		if (shortText == null){
			shortText = "";
		}
		// Keeps the part after the last "/": "a/b/C.java" gives "C.java". A name without "/" stays
		// whole, since lastIndexOf gives -1 and the substring starts at 0.
		shortText = shortText.substring(shortText.lastIndexOf("/")+1);
		shortTextData.setTextContent(shortText);
		// Insert into Element:
		nodeElement.appendChild(fileIdData);
		nodeElement.appendChild(fileNameData);
		nodeElement.appendChild(shortTextData);
		// Fuegt nur dann ein Element neu ein, wenn entweder der Filename nicht null
		// ist oder aber die ID 0.
		if (node.getFilename() == null && node.getFileId() != 0 ){
			// The element built above is discarded, and the node's dependencies are not followed.
			return;
		}
		// Nun erst an den uebergebenen Knoten anhaengen (egal ob Folder oder Datei!):
		graph.appendChild(nodeElement);
		List<DependencyFileNode> deplist = node.getDependencyList();
		if (depth < MAX_DEPTH){
			for (DependencyFileNode dependency: deplist){
				// This is the same rule as for the node itself, so every edge points to a node
				// that is or will be in the graph. An edge to an already visited node is still
				// written, which keeps cycles visible.
				if (dependency.getFilename() == null && dependency.getFileId() != 0 ){
					continue;
				}
				org.w3c.dom.Element edge = doc.createElement("edge");
				edge.setAttribute("source", node.getFileId()+"");
				edge.setAttribute("target", dependency.getFileId()+"");
				graph.appendChild(edge);			
				this.appendDepNode(dependency,graph,doc,visited,depth+1);
			}
		}
	}

	/**
	 * Throws on an invalid request, when the cache fails (the cause is only logged) and when the
	 * cache returns null.
	 */
	public KissyReport doQueryRequest(QueryRequestInfo info)
	throws Exception {
		long starttime = System.currentTimeMillis();
		// Was the QueryRequest valid?
		if (!info.isValidRequest()) {
			logger
			.error("An invalid QueryRequest was sent!\n QueryString: "
					+ info.getQueryString());
			throw new Exception("Invalid QueryRequest.");
		}

		logger
		.info("Rendering Interface got a QueryRequest and wants independent results. Query: "
				+ info.getQueryString());
		KissyReport results = null;
		try {
			
			// This changes the caller's result params and adds the attribute again on every call
			// with the same info object.
			info.getResultParams().getAttributes().add(new Attribute("contained_items",false));
			// Only logs. A null cache then fails in the call below and surfaces as "Error during
			// Query processing."
			if (this.kissyCache == null) logger.warn("KISSy cache is null!!!");
			// Only the query string, count and start reach the cache; the result params are not
			// passed on.
			results = kissyCache.executeKeywordQuery(
					clientInfo, 
					info.getQueryString(), 
					info.getCount(), 
					info.getStart());
			
		} catch (Exception e) {
			logger.error("An exception occured while sending a QueryRequest to KiSSy", e);
			throw new Exception("Error during Query processing.");
		}
		
		
		if (results == null) {
			logger.error("The QueryService sent no results back???");
			throw new Exception("Empty ResultList.");
		}
		
		long endtime = System.currentTimeMillis();
		logger.info("Searching complete in "+(endtime-starttime)+" milliseconds");

		return results;
	}
}
