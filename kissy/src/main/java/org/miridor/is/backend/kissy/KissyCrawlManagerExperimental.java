/*
 * Crawls every configured svn, cvs or vss repository with a cooperative crawler, lists each
 * checkout folder as an "i <folder>" line in a list file and has Main.main analyze that list into
 * the database. The database is then post-processed in a fixed order: columns are added, relevance
 * feedback is reinserted, file URLs and project ids are set, a projects table is built and malus
 * points are summed in. After that, one index item of all distinct element names replaces the old
 * one. crawl() runs this on a background thread, and stop() raises a flag that is checked only
 * between repositories and after the analysis. Maps keyed by checkout path are filled in the crawl
 * loop and read later by addURLs and addProjectInfo.
 */
package org.miridor.is.backend.kissy;

import de.elronia.sissy.Main;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.DataAccessorRegistry;
import org.semanticdesktop.aperture.accessor.file.FileAccessorFactory;
import org.semanticdesktop.aperture.accessor.http.HttpAccessorFactory;
import org.semanticdesktop.aperture.accessor.impl.DataAccessorRegistryImpl;
import org.semanticdesktop.aperture.crawler.CrawlerHandler;
import org.semanticdesktop.aperture.crawler.imap.ImapCrawlerFactory;
import org.semanticdesktop.aperture.datasource.config.ConfigurationUtil;
import org.semanticdesktop.aperture.datasource.web.WebDataSource;
import org.semanticdesktop.aperture.outlook.OutlookAccessorFactory;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.exception.CrawlNotFoundException;
import org.miridor.is.api.exception.CrawlStateException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.osgi.CrawlManagerService;
import org.miridor.is.api.osgi.IndexManagerService;
import org.miridor.is.api.osgi.KissyIndexManagerService;
import org.miridor.is.backend.crawl.CrawlManager;
import org.miridor.is.backend.crawl.aperture.crawler.CooperativeCrawlerBase;
import org.miridor.is.backend.crawl.aperture.crawler.CvsFileCrawler;
import org.miridor.is.backend.crawl.aperture.crawler.SourceSafeCrawler;
import org.miridor.is.backend.crawl.aperture.crawler.SvnCrawler;
import org.miridor.is.backend.util.Path;

public class KissyCrawlManagerExperimental extends CrawlManager implements CrawlManagerService {

	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	RDFContainerFactoryImpl factory;
	
	RDFContainer configuration;
	
	/**
	 * Rebuilt by initCrawl on every crawl and handed, together with dataAccessorRegistry, to each
	 * crawler created in the repository loop.
	 */
	WebDataSource ds;
	
	DataAccessorRegistry dataAccessorRegistry;


	private IndexManagerService kissyIndexManagerService;


	/**
	 * Written by stop() on the caller's thread and read by the crawl thread; volatile so the crawl
	 * thread sees the change. initCrawl clears it.
	 */
	volatile boolean stopped;
	
	
	/**
	 * userName, passWord, repositoryURL, sourceDir and repotype are overwritten for each
	 * repository in the crawl loop and only hold the values of the current one.
	 */
	private String userName;


	private String passWord;


	private String repositoryURL;

	/**
	 * Resolved through Path.getPath; the crawl loop writes one "i <folder>" line per crawled
	 * repository into it, and the path is passed to Main.main.
	 */
	private static final String tempFileName = "include.txt";
	
	/**
	 * Single permit, so increments of done from concurrent LengthThreads happen one at a time.
	 */
	private Semaphore increaseSemaphore;
	
	/**
	 * Created with KissyConfig.getMaxThreads() permits; each LengthThread holds one while it runs,
	 * which caps how many run at once.
	 */
	private Semaphore threadSemaphore;
	
	private String cfgfile;
	
	private String sourceDir;
	
	private String repotype;
	
	/**
	 * Checkout path name -> keyword -> click count, read by readFeedbacks before the analysis and
	 * written back by reinsertFeedbacks after it.
	 */
	private HashMap<String, HashMap<String, Integer>> feedbackMap
		= new HashMap<String, HashMap<String, Integer>>();
	
	private int done = 0;
	
	private int docsCount = 0;
	
	/**
	 * Checkout path without trailing slash -> repository web URL without trailing slash; addURLs
	 * builds each file URL from it.
	 */
	private HashMap<String, String> repoMap = new HashMap<String, String>();
	
	/**
	 * Starts at 0 per project in the crawl loop and is counted up by addURLs for every file row
	 * under the project path.
	 */
	private HashMap<String, Integer> projectSizes = new HashMap<String, Integer>();
	
	/**
	 * Project number, assigned 1, 2, 3... in the order of KissyConfig.getAllRepositories().
	 */
	private HashMap<String, Integer> projectId = new HashMap<String, Integer>();
	
	private Connection connection;
	
	private List<CrawlInfo> crawlInfos = new ArrayList<CrawlInfo>();
	
	/**
	 * getCrawlInfo(0) finds the entry added here; any other id throws CrawlNotFoundException
	 * unless addCrawlInfo registered it.
	 */
	public KissyCrawlManagerExperimental() {
		// the one crawl of KISSy: all configured repositories
		addCrawlInfo(new CrawlInfo(0, "KISSy repositories"));
	}
	
	private boolean isStopRequested() {
		return stopped;
	}


	/**
	 * Must run before crawlObjects, because the crawlers built there use ds and
	 * dataAccessorRegistry. crawl() calls it on the caller's thread before starting the crawl
	 * thread.
	 */
	private void initCrawl() {
		stopped = false;

		// Prepare crawl
		factory = new RDFContainerFactoryImpl();
		configuration = factory.newInstance("source:kissy");
		configuration.add(new URIImpl("waves:source"), "kissy");

		ConfigurationUtil.setUsername("dummyuser", configuration);
		ConfigurationUtil.setPassword("dummypass", configuration);

		ds = new WebDataSource();
		ds.setConfiguration(configuration);
		ds.setRootUrl("http://www.google.de");

		dataAccessorRegistry = new DataAccessorRegistryImpl();

		dataAccessorRegistry.add(new FileAccessorFactory());
		dataAccessorRegistry.add(new OutlookAccessorFactory());
		dataAccessorRegistry.add(new HttpAccessorFactory());
		dataAccessorRegistry.add(new ImapCrawlerFactory());
	}
	
	
	public void setKissyIndexManagerService(IndexManagerService im) {
		kissyIndexManagerService = im;
	}
	
	/**
	 * Both setters fill the same field. If neither is called, crawlObjects loads the index manager
	 * class by name.
	 */
	public void setIndexManagerService(IndexManagerService im) {
		setKissyIndexManagerService(im);
	}

	public void addCrawlInfo(CrawlInfo ci) {
		crawlInfos.add(ci);
	}

	public void updateCrawlInfo(CrawlInfo toUpdate)
			throws CrawlNotFoundException, FileException {

	}

	/**
	 * synchronized, so two callers cannot both see a non-RUNNING state and start two crawl
	 * threads. Returns false if the crawl is already running, and true as soon as the thread is
	 * started.
	 */
	@Override
	public synchronized boolean crawl(int crawlId) throws CrawlNotFoundException,
			FileException {
		final CrawlInfo info = getCrawlInfo(crawlId);
		if (info.getState().equals(CrawlInfo.RUNNING)) {
			return false;
		}
		initCrawl();
		info.setState(CrawlInfo.RUNNING);
		// the crawl runs on its own thread: the caller does not wait for it
		new Thread("KISSy crawl") {
			public void run() {
				boolean done = crawlObjects();
				// Example: stop() during the repository loop makes crawlObjects return false with
				// stopped set, so the state becomes STOPPED. A false return without the flag
				// becomes FAILED.
				info.setState(done ? CrawlInfo.FINISHED : isStopRequested() ? CrawlInfo.STOPPED : CrawlInfo.FAILED);
			}
		}.start();
		return true;
	}
	
	
	/**
	 * Returns true only when every step has completed. Any exception is logged and turns into
	 * false, which crawl() records as FAILED or STOPPED.
	 */
	protected boolean crawlObjects() {
		
		try {
		 
			increaseSemaphore = new Semaphore(1);
			
			
			// A new semaphore on each crawl; at the end the crawl acquires all of its permits,
			// which succeeds only once every LengthThread has released its own.
			threadSemaphore = new Semaphore(KissyConfig.getMaxThreads());
			
			KissyConfig.getKissyCache().flush();
			
			long starttime = System.currentTimeMillis();
			
			cfgfile = KissyConfig.getConfigFile();
			
			connection = KissyConfig.getConnection();
			// Without a connection, nothing is crawled. The message depends only on whether a
			// database URL is configured.
			if (connection==null) {
				if (KissyConfig.getDatabaseURL()!=null
					 && !KissyConfig.getDatabaseURL().equals("")) {
					logger.error("KISSy is deactivated. Make sure the database is running and reachable.");
				}
				else {
					logger.error("KISSy is deactivated. Check the database settings in WEB-INF\\conf\\jdbc.cfg.");					
				}
				return false;
			}
			
			// Must come before the analysis run, so that reinsertFeedbacks can write the captured
			// rows back afterwards.
			readFeedbacks();
			
			// read repos from cfg
			List<KissyRepository> repolist = KissyConfig.getAllRepositories();
			
			BufferedWriter writer =
				new BufferedWriter(new FileWriter(Path.getPath(tempFileName)));
			
			CrawlerHandler handler = new KissyCrawlerHandlerExperimental();
			
			
			// contains the updated repo stats
			Map<String, Long> times = KissyConfig.getLastModdedTimes();
			// Starts as a copy of the stored times, so repositories that are not svn keep their
			// stored value when it is saved.
			Map<String, Long> timesUpdated = new HashMap<String, Long>();
			
			for (String s : times.keySet()) {
				timesUpdated.put(s, times.get(s));
			}
			
		    int projID = 1;
			
			// crawl repositories for kissy
			for (KissyRepository repo : repolist) {
				
				this.repositoryURL = repo.getURL();
				userName = repo.getUsername();
				passWord = repo.getPassword();
				sourceDir = repo.getFolder();
				repotype = repo.getType();
				
				logger.info("repository type: " + repotype);
				logger.info("repositoryURL: " + repositoryURL);
				logger.info("userName: " + userName);
				logger.info("passWord: " + (passWord != null ? "****" : null));
				
				// The CVS root is rewritten into a web URL. Example
				// ":pserver:anon@host:/cvsroot/proj:mod" splits into "", "pserver", "anon@host",
				// "/cvsroot/proj", "mod". It needs at least five fields, otherwise cvsrepo[4]
				// throws and the whole crawl fails.
				if (repotype.equalsIgnoreCase("cvs")){
					
	
					// derive the checkout folder and the web URL from the CVS root
					String[] cvsrepo = this.repositoryURL.split(":");
					
					
					// For the example, the checkout folder is the cvs_tmp_kissy folder plus "mod".
					sourceDir = Path.getPath("cvs_tmp_kissy/") + cvsrepo[4];
	
					boolean rootfound = false;
					int i;
					// The field with "@" resets the URL to what follows it ("host/"). Every later
					// field has its leading "/" removed and is appended with a trailing slash,
					// giving "host/cvsroot/proj/mod/".
					for (i=0; i<cvsrepo.length; i++){
						
						if ( rootfound){
							if (cvsrepo[i].startsWith("/")){
								cvsrepo[i] = cvsrepo[i].substring(1);
							}
							this.repositoryURL = this.repositoryURL + cvsrepo[i];
							if (! this.repositoryURL.endsWith("/")){
								this.repositoryURL += "/";
							}
						}
						
						int j = cvsrepo[i].indexOf("@");
						if (j>-1){
							this.repositoryURL =  cvsrepo[i].substring(j+1);
							if (! this.repositoryURL.endsWith("/")){
								this.repositoryURL += "/";
							}
							rootfound = true;
						}
					}
				
					// remove /cvsroot part of the repositoryURL
					this.repositoryURL = this.repositoryURL.replaceFirst("/cvsroot", "");
					this.repositoryURL = "http://" + this.repositoryURL;
				}
				
				// The trailing slash is ensured on both values, so the substring calls below strip
				// exactly one "/". Example: "/work/proj/" becomes the key "/work/proj".
				if (! this.repositoryURL.endsWith("/")){
					this.repositoryURL += "/";
				}
				
				if (! this.sourceDir.endsWith("/")){
					this.sourceDir += "/";
				}
				
				// Normalized before it becomes the key of repoMap, projectSizes and projectId,
				// which addURLs compares against stored path names.
				sourceDir = KissyUtilities.changeBackslashesToSlashes(sourceDir);
				sourceDir = KissyUtilities.backslashDoubleToSingle(sourceDir);
				
				String completePath = sourceDir.substring(0, sourceDir.length() - 1);
				
				repoMap.put(completePath, repositoryURL.substring(0, repositoryURL.length() - 1));
				projectSizes.put(completePath, 0);
				// Every repository is registered here, even one whose type matches none of the
				// branches below. That case crawls nothing and writes no list line.
				projectId.put(completePath, projID);
				
				projID++;
				
				if (repotype.equalsIgnoreCase("svn")) {
					
					CooperativeCrawlerBase crawler = new SvnCrawler();
					crawler.setDataAccessorRegistry(dataAccessorRegistry);
					crawler.setCrawlerHandler(handler);
					crawler.setDataSource(ds);		
					
					long lastModded;
					
					// The stored time is looked up by the slash-terminated URL. 0 is used when
					// none is stored.
					if (times.get(repositoryURL) != null) {
						lastModded = times.get(repositoryURL);
						System.out.println("Last Modded:" + lastModded);
					} else{
						lastModded = 0;
					}
					
					long startsvn = System.currentTimeMillis();				
					crawler.crawlForKissy(userName, passWord, repositoryURL, lastModded);
					long endsvn = System.currentTimeMillis();
				
					// The start time, not the end time, is stored, so the next svn crawl's
					// lastModded is no later than the moment this crawl began.
					timesUpdated.put(repositoryURL, startsvn);
					
					System.out.println(endsvn - startsvn);
					
					writer.write("i " + sourceDir);
					writer.newLine();
				}			
			
				if (repotype.equalsIgnoreCase("cvs")) {
					
					CooperativeCrawlerBase crawler = new CvsFileCrawler();
					crawler.setDataAccessorRegistry(dataAccessorRegistry);
					crawler.setCrawlerHandler(handler);
					crawler.setDataSource(ds);		
					
					// This crawler gets the raw CVS root from repo.getURL(), not the rewritten web
					// URL. The folder written below is sourceDir without its trailing slash.
					crawler.crawlForKissy(userName, passWord, repo.getURL());
								
					writer.write("i " + Path.getPath("cvs_tmp_kissy/")
							+ repo.getURL().split(":")[4]);
				
					writer.newLine();
				}
						
				if (repotype.equalsIgnoreCase("vss")) {
					
					CooperativeCrawlerBase crawler = new SourceSafeCrawler();
					
					crawler.setDataAccessorRegistry(dataAccessorRegistry);
					crawler.setCrawlerHandler(handler);
					crawler.setDataSource(ds);		
					
					crawler.crawlForKissy(userName, passWord, repo.getURL());
								
					// The same fixed folder is written for every vss repository.
					writer.write("i " + Path.getPath("sourcesafe_temp_kissy/"));
		
					writer.newLine();
				}
				
	   		 // Checked once per repository, after its crawler returns. A crawl already under way
	   		 // is not interrupted. The writer is closed before returning, and the list file is not
	   		 // analyzed.
	   		 if(isStopRequested()){
	   			 writer.close();
	   			 return false;
	   		 }
			}
			
			writer.close();
			
			System.gc();
			
			logger.info(tempFileName);
			logger.info(cfgfile);
			
			// Arguments: the language flag, the list file, "-export", the scoring config file and
			// the comment analyzer config. The call runs on the crawl thread.
			Main.main(new String[]{"-" + KissyConfig.getKissyLanguage(), Path.getPath(tempFileName), "-export",
					"-cfg", cfgfile, "-comment", Path.getPath("../res/comments/comment_analyzer.cfg")});

			// A stop during the analysis skips all database post-processing, and the update times
			// are not saved.
			if(isStopRequested()){
				return false;
			}
			
			// Must run first, because it adds the url, projectId and malus columns that addURLs
			// and calculateMalusPoints write. Its exceptions propagate and fail the crawl.
			alterTables();
			
			logger.info("Saving repository update times...");
			
			// Times are saved only once analysis and table changes have succeeded, so a failed
			// crawl is retried from the old times.
			KissyConfig.saveLastModdedTimes(timesUpdated);
			
			reinsertFeedbacks();
			
			// Must precede addProjectInfo, which reads the projectSizes counts and the
			// TFiles.projectId values set here.
			addURLs();
			
			addProjectInfo();
			
			calculateMalusPoints();
			
			logger.info("Working with KISSy index manager...");
			
			if (kissyIndexManagerService == null) {
				// Loaded by reflection when no service was injected. It must implement
				// KissyIndexManagerService, or the cast throws.
				kissyIndexManagerService = (KissyIndexManagerService) Class.forName(
						"org.miridor.is.backend.index.KissyIndexManager")
						.newInstance();
			}						
			
			kissyIndexManagerService.initIndex();
			// The previous item with the same id is removed before its replacement is added, so
			// the index keeps one KISSy item.
			kissyIndexManagerService.deleteItem("wasweissich_id");
	        // createKissyItem starts a LengthThread per name; those threads may still be running
	        // after flush returns.
	        kissyIndexManagerService.addItem(createKissyItem());
	        kissyIndexManagerService.flush();
	        
	        // wait until all length threads have finished
	        threadSemaphore.acquire(KissyConfig.getMaxThreads());
	        
	        long endtime = System.currentTimeMillis();
	        
	        logger.info("Kissy crawling is complete in " + (endtime - starttime) + " milliseconds.");
					
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			
			return false;
		}
		
	}
	

	/**
	 * Linear search by id. Unknown ids throw instead of returning null.
	 */
	public CrawlInfo getCrawlInfo(int crawlId) throws CrawlNotFoundException {
		for (CrawlInfo ci : crawlInfos) {
			if (ci.getId() == crawlId) {
				return ci;
			}
		}
		throw new CrawlNotFoundException("No crawl with id " + crawlId);
	}


	public List<CrawlInfo> getCrawlInfos() throws FileException {
		return crawlInfos;
	}


	/**
	 * crawlId is ignored: the single flag stops whatever crawl is running, at its next checkpoint.
	 */
	public void stop(int crawlId) throws CrawlStateException, IndexException {
		stopped = true;
	}
	
	/**
	 * Merges rows into feedbackMap. A repeated keyword for the same path keeps the last clicks
	 * value read. A SQLException is only logged, and the crawl continues with the rows read so
	 * far.
	 */
	private void readFeedbacks() {
		
		logger.info("Reading feedbacks...");		
		
		try {
			if (connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			
			
			
			Statement s = connection.createStatement();
			
			String query = "SELECT tfiles.pathname, trelevancefeedback.keyword, trelevancefeedback.clicks"
			  + " FROM tfiles, trelevancefeedback"
			  + " WHERE tfiles.id = trelevancefeedback.fileid"
			  + " ORDER BY tfiles.pathname ; ";
			
			
			ResultSet rs = s.executeQuery(query);
			
			while (rs.next()) {
				String pathname = rs.getString("pathname");
				String keyword = rs.getString("keyword");
				Integer hits = rs.getInt("clicks");
			
				HashMap<String, Integer> hitsmap = feedbackMap.get(pathname);
				if (hitsmap==null) {
					hitsmap = new HashMap<String, Integer>();
				}
				
				hitsmap.put(keyword, hits);
				
				feedbackMap.put(pathname, hitsmap);
			}
			
		}
		catch (SQLException e) {
			logger.warn(e.getMessage());
		}
	}

	/**
	 * Each stored path is mapped to its file id in the freshly analyzed TFiles. If several rows
	 * match, the last one wins. If none matches, fileId stays -1 and the feedback rows are
	 * inserted with -1.
	 */
	private void reinsertFeedbacks() {
		
		logger.info("Reinserting feedbacks...");
		
		try {
			if (connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			
			PreparedStatement updateStatement = connection.prepareStatement(
					"INSERT INTO TRelevanceFeedback VALUES (?,?,?) ; ");
			PreparedStatement idStatement = connection.prepareStatement(
					"SELECT id FROM TFiles WHERE pathname=?");
			
			for (String s : feedbackMap.keySet()) {
				
				idStatement.setString(1,s);
				ResultSet rs = idStatement.executeQuery();
				
				int fileId = -1;			
				
				while (rs.next()) {
					fileId = rs.getInt("id");
				}
				
				HashMap<String,Integer> keywordMap = feedbackMap.get(s);
				for (String t : keywordMap.keySet()) {
					updateStatement.setInt(1, fileId);
					updateStatement.setString(2, t);
					updateStatement.setInt(3, keywordMap.get(t));
					
					updateStatement.execute();
				}
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	
	
	/**
	 * Runs after the analysis. It adds the columns that later steps fill and sets malus to 0, so
	 * calculateMalusPoints adds onto zero.
	 */
	private void alterTables() throws Exception {
		
		logger.info("Altering tables...");		
		
		if (connection.isClosed()) {
			connection = KissyConfig.getConnection();
		}
		
		Statement s = connection.createStatement();
		
		// A second statement runs the updates while s iterates its result set. Executing on s
		// would close that result set under JDBC rules.
		Statement updateStatement = connection.createStatement();
		
		String alterer = "ALTER TABLE TTypes ADD malus INTEGER; ";
		s.execute(alterer);
		alterer = "ALTER TABLE TPackages ADD malus INTEGER; ";
		s.execute(alterer);
		alterer = "ALTER TABLE TVariables ADD malus INTEGER; ";
		s.execute(alterer);
		alterer = "ALTER TABLE TFunctions ADD malus INTEGER; ";
		s.execute(alterer);
		alterer = "ALTER TABLE TFiles ADD url varchar(2048) ; ";
		s.execute(alterer);
		alterer = "ALTER TABLE TFiles ADD projectId INTEGER ; ";
		s.execute(alterer);
		
		
		alterer = "update TFunctions set malus = 0 ; ";
		s.execute(alterer);
		alterer = "update TTypes set malus = 0 ; ";
		s.execute(alterer);
		alterer = "update TVariables set malus = 0 ; ";
		s.execute(alterer);
		alterer = "update TPackages set malus = 0 ; ";
		s.execute(alterer);

		
		
		
		alterer = "ALTER TABLE TVariables ADD status INTEGER; ";
		s.execute(alterer);
		// Copies status from TModelElements rows in this KindOfElement range to the TVariables row
		// with the same id. The next block does the same for TTypes with another range.
		String selectorvariables = "SELECT TModelElements.id, status FROM TModelElements WHERE KindOfElement >= 65 AND KindOfElement <= 70";
		ResultSet rs = s.executeQuery(selectorvariables);
		while (rs.next()) {
			
			String updater = "UPDATE TVariables SET status = " + rs.getInt("status") + " WHERE id = " + rs.getInt("id");
			updateStatement.execute(updater);
		}
		
		
		alterer = "ALTER TABLE TTypes ADD status INTEGER; ";
		s.execute(alterer);
		selectorvariables = "SELECT TModelElements.id, status FROM TModelElements WHERE KindOfElement >= 33 AND KindOfElement <= 42";
		rs = s.executeQuery(selectorvariables);
		while (rs.next()) {
			
			String updater = "UPDATE TTypes SET status = " + rs.getInt("status") + " WHERE id = " + rs.getInt("id");
			updateStatement.execute(updater);
		}
		
		
		
	}

	
	
	
	/**
	 * Collects id -> malus per anti-pattern, sums them per id, then adds each sum to the malus
	 * column of all four tables where a row with that id exists. Any exception is logged and stops
	 * the remaining updates.
	 */
	private void calculateMalusPoints() {
		
		
		HashMap<Integer, Integer> idMalus = new HashMap<Integer, Integer>();
		
		logger.info("Calculating Malus points...");
		
		try {
			
			Statement st = connection.createStatement();
			
			Map<String, KissyAntipattern> antipatternClasses = KissyAntipatternFactory.getAntipatternClasses();
			Map<String, String> shortDescs = KissyAntipatternFactory.getShortDescs();			
			
			Map<String, String> configured = KissyConfig.getAntipatterns();
			Map<String, Map<Integer, Integer>> matches = new HashMap<String, Map<Integer, Integer>>();
			for (String s : antipatternClasses.keySet()) {
				// an anti-pattern of the scoring file replaces the built-in one of its description
				if (!configured.containsKey(shortDescs.get(s))) matches.put(shortDescs.get(s), antipatternClasses.get(s).getMatchingEntities());
			}
			// Each configured query must return the columns id and malus, and is keyed by its
			// description.
			for (String s : configured.keySet()) {
				Map<Integer, Integer> found = new HashMap<Integer, Integer>();
				ResultSet rs = st.executeQuery(configured.get(s));
				while (rs.next()) found.put(rs.getInt("id"), rs.getInt("malus"));
				matches.put(s, found);
			}
			
			for (String s : matches.keySet()) {
				
				logger.info("Executing query for: " + s);
				
				Map<Integer, Integer> entityMalus = matches.get(s);
				
				// Sums across anti-patterns. Example: id 7 scoring 2 in one and 3 in another ends
				// at 5.
				for (int id : entityMalus.keySet()) {
					if (idMalus.containsKey(id)) {
						int score = idMalus.get(id);
						score += entityMalus.get(id);
						idMalus.remove(id);
						idMalus.put(id, score);
					}
					else {
						idMalus.put(id, entityMalus.get(id));
					}
				}
			}
			
			for (Integer id : idMalus.keySet()) {
				
				String updater = "UPDATE TTypes SET malus = malus + "
					+ idMalus.get(id) + " WHERE id=" + id + "; ";
				st.executeUpdate(updater);
				updater = "UPDATE TVariables SET malus = malus + "
					+ idMalus.get(id) + " WHERE id=" + id + "; ";
				st.executeUpdate(updater);
				updater = "UPDATE TFunctions SET malus = malus + "
					+ idMalus.get(id) + " WHERE id=" + id + "; ";
				st.executeUpdate(updater);
				updater = "UPDATE TPackages SET malus = malus + "
					+ idMalus.get(id) + " WHERE id=" + id + "; ";
				st.executeUpdate(updater);
			}
			
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * The path must already be a key of projectSizes, or unboxing the missing value throws.
	 */
	private void increaseProjectSize(String projectPath) {
		
		int i = projectSizes.get(projectPath);
		
		i++;
		
		projectSizes.put(projectPath, i);
	}
	
	/**
	 * Rebuilds TProjects with one row per repository: its number, the files counted by addURLs,
	 * and refs. Failures are printed and logged only.
	 */
	private void addProjectInfo() {
		
		logger.info("Adding project informations...");
		
		try {
			
			if (connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			
			// recreate the projects table once, then fill it with one row per project
			Statement tableStatement = connection.createStatement();
			try {
				// A missing table is tolerated here, while a failing CREATE ends the whole method.
				tableStatement.execute("DROP TABLE TProjects");
			}
			catch (Exception e) {
				logger.warn("TProjects table not found");
			}

			tableStatement.execute("CREATE TABLE TProjects(id INTEGER, numberOfFiles INTEGER, refProjects INTEGER)");
			
			for (String s : projectId.keySet()) {
			
				int id = projectId.get(s);
				
				// Counts the distinct other projects containing a file that imports a type defined
				// in one of this project's files.
				String query = "SELECT distinct projectid FROM tfiles " +
						"WHERE not projectid=" + id + " AND id in " +
						"(SELECT distinct fileid " +
						 "FROM timports " +
						 "WHERE targetid in " +
						 "(select id from tsourceentities where sourcefileid in " +
						 "(select id from tfiles where projectid=" + id + ")" +
						 	" and id in (select id from ttypes)))";
				
				Statement st = connection.createStatement();
				
				ResultSet rs = st.executeQuery(query);
				int refs = 0;
				
				while (rs.next()) refs++;
				
				String update = "INSERT INTO TProjects VALUES (" + id
					+ "," + projectSizes.get(s)
				    + "," + refs + ")";
				
				st.execute(update);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Gives each TFiles row a web URL and project number by matching its path name against the
	 * repository paths. Failures are printed and logged, and the crawl continues.
	 */
	private void addURLs() {
		logger.info("Method: private void addURLs()");
		
		try {
			
			if (connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}

			PreparedStatement urlStatement = connection.prepareStatement("UPDATE tfiles SET url=? WHERE id=?");
			Statement tableUpdateStatement = connection.createStatement();
			
			String thingsToUpdate = "SELECT pathname, id FROM tfiles";
			PreparedStatement findStatement = connection.prepareStatement(thingsToUpdate);
			ResultSet rs = findStatement.executeQuery();
			
			while (rs.next()) {
				
				for (String s : repoMap.keySet()) {
										
					String pathname = KissyUtilities.backslashDoubleToSingle(rs.getString(1));
					
					int startIndex = s.length();
					
					if (pathname.startsWith("FILE:" + s)) {
						startIndex = s.length() + 5;
						// Every matching key counts the file. With nested repository paths, a row
						// matches several keys, and the key visited last sets its URL and project.
						increaseProjectSize(s);
					}
					else if (pathname.startsWith("ARCHIVE:" + s)) {
						startIndex = s.length() + 8;
						increaseProjectSize(s);
					}
					else if (pathname.startsWith(s)) {
						startIndex = s.length();
						increaseProjectSize(s);
					}
					else {
						continue;
					}
										
					String url = repoMap.get(s);
					if (!url.endsWith("\\") && !url.endsWith("/")) {
						url += "/";
					}
					String relativePath = KissyUtilities.changeBackslashesToSlashes(pathname.substring(startIndex));
					
					if (relativePath.startsWith("/")) {
						relativePath = relativePath.substring(1);
					}
					url += relativePath;
					
					
					// Replaces every remaining backslash, including any in the repository part of
					// the URL.
					char[] c = url.toCharArray();
					for (int i=0; i<c.length; i++) {
						if (c[i]=='\\') {
							c[i]='/';
						}
					}
					url = new String(c);
					urlStatement.setString(1, url);
					urlStatement.setInt(2, rs.getInt(2));
										
					urlStatement.executeUpdate();
					
					int projID = projectId.get(s);
					
					
					tableUpdateStatement.executeUpdate(
							"UPDATE TFiles SET projectID=" + projID + " WHERE id=" + rs.getInt(2));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		
			
			
	}
	
	
	/**
	 * Builds the index item from every distinct lowercased element name except empty names and
	 * "<self>". For each name it starts a length thread, which can block while the maximum number
	 * of threads is running. Any exception is rethrown, so crawlObjects fails.
	 */
	private Indexable createKissyItem() throws Exception {
		logger.info("Method: private Indexable createKissyItem()");
		
		Indexable item = new KnowledgeArtifact();
		
		try {
						
			if (connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			
			String query =
				"SELECT DISTINCT lower(name) FROM TModelElements WHERE not name='' AND not name='<self>'";
			
			PreparedStatement namesStatement = connection.prepareStatement(query);
				
        	ResultSet rs = namesStatement.executeQuery();
        	
        	StringBuffer documentContent = new StringBuffer("");
        	
        	while (rs.next()) {
        		docsCount++;
        		documentContent.append(rs.getString(1).toLowerCase());
        		documentContent.append(" ");
        		calculateLength(rs.getString(1));
        	}
        	
            item.setId("wasweissich_id");
            item.setUri("localhost");
            item.setLabel("KISSy");
            item.setContent(documentContent.toString());
            // mimetype means kissy mimetype
            item.setMimetype("kissy");
            item.setSource("kissy");
            
			return item;
			
		} catch (Exception e) {
			e.printStackTrace();
			// no item: the old one stays in the index and the crawl fails
			throw e;
		}
	}
	
	/**
	 * The permit is taken here, before the thread starts, and the thread releases it when it
	 * finishes. All threads share the crawl's connection.
	 */
	private void calculateLength(String s) throws Exception {
		
		threadSemaphore.acquire();
		
		new LengthThread(s, connection).start();
		

	}
	
	/**
	 * Doubles single quotes so a value can sit inside a SQL string literal: "it's" becomes
	 * "it''s", and null becomes "".
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
	
	/**
	 * A failed acquire is only logged, and done is then not counted.
	 */
	private void increaseDone() {
		
		try {
			increaseSemaphore.acquire();
			done++;
			increaseSemaphore.release();
		}
		catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	
	/**
	 * Counts the search results for one name: matching packages plus matching entities outside
	 * those packages. The name is used as a LIKE pattern, so "%" or "_" in it act as wildcards.
	 */
	private class LengthThread extends Thread {
		
		private Connection connection;
		private String name;
		
		public LengthThread(String name, Connection connection) {
			this.connection = connection;
			this.name = name;
		}
		
		@Override
		public void run() {
						
			try {
				
				int total = 0;		
				
				
				
				String getPackages = "SELECT fullname from TPackages " +
					"where lcase(name) LIKE lcase(?)";
				
				String exclude = "";
				Statement s = connection.createStatement();
				PreparedStatement packagesStatement = connection.prepareStatement(getPackages);
				try {
					packagesStatement.setString(1, name);
					ResultSet rs = packagesStatement.executeQuery();
					
				
					while (rs.next()) {
						total++;
						// Example: packages "a.b" and "a.c" add " AND NOT lcase(pa.Fullname) LIKE
						// lcase('a.b%')" and the same clause for "a.c".
						exclude += " AND NOT lcase(pa.Fullname) LIKE lcase('" + quoteLiteral(rs.getString("fullname")) + "%')";
					}		
					
					
					String numHitsQuery =
						 "SELECT COUNT(*) FROM ("
						 + KissyConstants.makeEntityQueryForCrawler(name, exclude)
					 + ") AS xxx ";
					
					
					ResultSet cnt = s.executeQuery(numHitsQuery);
					
					cnt.next();
					total += cnt.getInt(1);
				} finally {
					s.close();
					packagesStatement.close();
				}
				
				
				// Names with no results get no row in TResultLengths.
				if (total>0) {
					
					// send to the DB
					PreparedStatement insertStatement = connection.prepareStatement(
						"INSERT INTO TResultLengths values (?, ?)");
					try {
						insertStatement.setString(1, name);
						insertStatement.setInt(2, total);
						insertStatement.executeUpdate();
					} finally {
						insertStatement.close();
					}
				}
				
				logger.info("Length for the query string " + name + " added.");
				
			} catch (Exception e) {
				logger.error(e.getMessage());
			}		
			
            // Reached even when the work above threw, since the catch only logs. A failed name
            // therefore still returns its permit to crawlObjects' final acquire.
            threadSemaphore.release();
			increaseDone();
		}
	}
	
	
}
