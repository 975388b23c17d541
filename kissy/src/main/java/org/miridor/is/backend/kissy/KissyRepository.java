/*
 * Holds the settings of one repository (folder, type, URL, user name and password) as strings that
 * start empty and are filled through setters, for example by KissyRepositoryParser. getFolder
 * resolves the stored folder through Path.getPath, while getRelativeFolder returns it unchanged.
 */
package org.miridor.is.backend.kissy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.backend.util.Path;

public class KissyRepository {

	private static Logger logger = LoggerFactory.getLogger(KissyRepository.class);

	/**
	 * Builds a new instance and copies all five field references instead of calling super.clone,
	 * so nothing in the body can actually throw the declared CloneNotSupportedException.
	 */
	public KissyRepository clone()throws CloneNotSupportedException{
		KissyRepository kr = new KissyRepository();
		kr.ordner=ordner;
		kr.repository_typ = repository_typ;
		kr.url = url;
		kr.username = username;
		kr.password = password;
		return kr;
	}
	
	private String ordner = "";
	private String repository_typ = "";
	private String url = "";
	private String username = "";
	private String password = "";

	public KissyRepository() {
	}

	public void setFolder(String folder) {
		this.ordner = folder;
	}

	public void setType(String type) {
		this.repository_typ = type;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setUsername(String user) {
		this.username = user;
	}

	public void setPassword(String pass) {
		this.password = pass;
	}

	public String getFolder() {
		String s = "";
		try{
			// If Path.getPath throws a FileException, it is only logged and the empty string is
			// returned.
			s = Path.getPath(this.ordner);
		}catch(FileException e){
			logger.error(e.getMessage());
		}
		return s;
	}
	
	public String getRelativeFolder() {
		return this.ordner;
	}	

	public String getType() {
		return this.repository_typ;
	}

	public String getURL() {
		return this.url;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}
}
