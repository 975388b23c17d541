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
		if (this.kissyCache!=null)this.kissyCache.setKissyIndexManagerService(kissyIndexManagerService);
	}

	public RenderingInterfaceImpl() {
		this.clientInfo = null;
		this.kissyCache = KissyConfig.getKissyCache(); 
	}


	/**
	 * Autocompletion; not implemented, always returns null.
	 * 
	 * @param str
	 * @return
	 */
	public List<TermFreq> getAutoComplete(String str) {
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

	
	public String getDependenciesForGraphml(int fileid){
		String s = "";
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
			this.appendDepNode(rootNode,graphStart,document,depset,1);
			
			// Now calculate number of referencing projects:
			List<KissyRepository> repos = KissyConfig.getAllRepositories();
			// set of all repository-Pathes (as Strings!):
			Set<String> repopaths = new HashSet<String>();
			Set<String> repopaths2 = new HashSet<String>();
			for (KissyRepository kiro:repos){
				repopaths.add(kiro.getURL());
				repopaths2.add(kiro.getURL());
			}
			// Remove all repositories where we have a graph-link:
			for(DependencyFileNode d:depset){
				for(String path:repopaths){
					if (d.getFilename() != null && d.getFilename().indexOf(path) > -1){		
						repopaths2.remove(path);
					}
				}
			}			
			
			int referencedProjects = repos.size() - repopaths2.size();
			System.out.println("Anzahl der referenzierenden Projekte: " + referencedProjects);
			document.appendChild(graphmlRoot);
			//    		  Prepare the DOM document for writing
			javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(document);
			java.io.ByteArrayOutputStream so = new java.io.ByteArrayOutputStream();
			java.io.OutputStream stream = so;	 

			javax.xml.transform.stream.StreamResult sr = new javax.xml.transform.stream.StreamResult(stream);		  
			transformer.transform(source, sr);	 		  
			// Insert the key definitions for the node data:
			s = so.toString("UTF-8");
			s = s.replaceFirst("<graph edgedefault=\"undirected\" id=\"G\">", 
					"<graph edgedefault=\"undirected\" id=\"G\">" + 
							"<key id=\"filename\" for=\"node\" attr.name=\"filename\" attr.type=\"string\"/>" +
							"<key id=\"fileid\" for=\"node\" attr.name=\"fileid\" attr.type=\"string\"/>" +
							"<key id=\"shorttext\" for=\"node\" attr.name=\"shorttext\" attr.type=\"string\"/>"
			);			  
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e.getMessage());
		}

		return s;
	}

	private void appendDepNode(DependencyFileNode d,org.w3c.dom.Element e,org.w3c.dom.Document doc,Set<DependencyFileNode> s,int depth){
		if (s.contains(d)){
			return;
		}
		if (depth> MAX_DEPTH){
			return;
		}
		s.add(d);
		org.w3c.dom.Element el = doc.createElement("node");
		el.setAttribute("id",d.getFileId()+"");
		// Create the content:  
		org.w3c.dom.Element data1 = doc.createElement("data");
		data1.setAttribute("key","fileid");
		data1.setTextContent(d.getFileId()+"");
		org.w3c.dom.Element data2 = doc.createElement("data");
		data2.setAttribute("key","filename");
		data2.setTextContent(d.getFilename()+"");
		org.w3c.dom.Element data3 = doc.createElement("data");
		data3.setAttribute("key","shorttext");
		String temp = d.getFilename();
		if (temp == null){
			temp = "";
		}
		temp = temp.substring(temp.lastIndexOf("/")+1);
		data3.setTextContent(temp);
		// Insert into Element:
		el.appendChild(data1);
		el.appendChild(data2);
		el.appendChild(data3);
		// Fuegt nur dann ein Element neu ein, wenn entweder der Filename nicht null
		// ist oder aber die ID 0.
		if (d.getFilename() == null && d.getFileId() != 0 ){
			return;
		}
		// Nun erst an den uebergebenen Knoten anhaengen (egal ob Folder oder Datei!):
		e.appendChild(el);
		List<DependencyFileNode> deplist = d.getDependencyList();
		if (depth < MAX_DEPTH){
			for (DependencyFileNode dnew: deplist){
				if (dnew.getFilename() == null && dnew.getFileId() != 0 ){
					continue;
				}
				org.w3c.dom.Element edge = doc.createElement("edge");
				edge.setAttribute("source", d.getFileId()+"");
				edge.setAttribute("target", dnew.getFileId()+"");
				e.appendChild(edge);			
				this.appendDepNode(dnew,e,doc,s,depth+1);
			}
		}
	}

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
			
			info.getResultParams().getAttributes().add(new Attribute("contained_items",false));
			if (this.kissyCache == null) logger.warn("KISSy cache is null!!!");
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
