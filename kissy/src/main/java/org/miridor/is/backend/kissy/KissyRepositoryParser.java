/*
 * Reads a repository configuration XML file into a list of KissyRepository objects, registering
 * itself as listener of Aperture's SimpleSAXParser. startDocument creates the list, a repository
 * start tag creates a fresh object, the folder, type, url, user and pass tags fill it, and the
 * repository end tag appends it. Call parse before getRepositories, which returns null until a
 * document has started.
 */
package org.miridor.is.backend.kissy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class KissyRepositoryParser extends SimpleSAXAdapter {

	private static Logger logger = LoggerFactory.getLogger(KissyRepositoryParser.class);

	private static final String REPOSITORY = "repository";
	private static final String FOLDER = "folder";
	private static final String TYPE = "type";
	private static final String URL = "url";
	private static final String USER = "user";
	private static final String PASS = "pass";

	private List<KissyRepository> repoInfos;

	/**
	 * Child tags are only applied while this is true, so folder or url tags outside a repository
	 * element are ignored.
	 */
	private boolean insideRepository = false;
	private KissyRepository repo;
	
	public void startDocument() throws SAXException {
		this.repoInfos = new ArrayList<KissyRepository>();
	}

	public void endDocument() throws SAXException {
	}


	public List<KissyRepository> getRepositories(){
		return this.repoInfos;
	}

	public void startTag(String tagName, @SuppressWarnings("unchecked") Map attributes, String text) throws SAXException {
		try {
			if (REPOSITORY.equals(tagName)){
				this.insideRepository=true;
				// A repository start tag that arrives before the previous one closed replaces the
				// object in progress, and the unclosed one is never added.
				this.repo=new KissyRepository();
			}
			
			if (this.insideRepository) {	
				if (FOLDER.equals(tagName) && text != null) {
					this.repo.setFolder(text);
				}else if (TYPE.equals(tagName) && text != null) {
					this.repo.setType(text);
				}else if (URL.equals(tagName) && text != null) {
					this.repo.setURL(text);			
				}else if (USER.equals(tagName) && text != null) {
					this.repo.setUsername(text);			
				}else if (PASS.equals(tagName) && text != null) {
					this.repo.setPassword(text);
				}
			}
		}catch(Exception e){
			// Exceptions in the handler are only logged, so parsing goes on with the next tag.
			logger.error(e.getMessage());
		}
	}

	public void endTag(String tagName) throws SAXException {
		if (REPOSITORY.equals(tagName)){
			this.repoInfos.add(this.repo);
			this.insideRepository=false;
		}
	}


	public void parse(String kissyRepoConfigFile) throws SAXException, IOException {
		try {
			SimpleSAXParser parser = new SimpleSAXParser();
			parser.setListener(this);
			InputStream stream = new FileInputStream(new File(kissyRepoConfigFile));
			try {
				parser.parse(stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			// The finally block has already closed the stream; the exception is logged and then
			// passed on to the caller.
			throw e;
		}
	}

}
