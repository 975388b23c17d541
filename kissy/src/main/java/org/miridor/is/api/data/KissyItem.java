package org.miridor.is.api.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * One KISSy search result: a package, class, method or variable of the code
 * model with its score, place in the source and snippet.
 */
public class KissyItem {

	private boolean loadOnDemand;
	private int clicks;
	private float relevance;
	private String uri;
	private String filepath;
	private String packageName;
	private String highlightWord;
	private int kind;
	private int startline;
	private int endline;
	private int fileId;
	private String language;
	private String label;
	private List<String> snippet;
	private int projectSize;
	private int referencedProjects;
	private String hashValue;

	/**
	 * @param loadOnDemand
	 *            true if the item's contents (sub items) are loaded only when
	 *            asked for
	 */
	public KissyItem(boolean loadOnDemand) {
		this.loadOnDemand = loadOnDemand;
	}

	public boolean loadOnDemandPossible() {
		return loadOnDemand;
	}

	/**
	 * Computes the hash value (SHA-1, hex) that identifies the item from its
	 * uri, package, name, kind and place.
	 */
	public void makeHash() {
		// Fields are joined with ";", and a null field appears as "null", so the hash works with
		// no field set. Call makeHash after the six fields are set: later setter calls do not
		// update hashValue.
		String key = uri + ";" + packageName + ";" + highlightWord + ";" + kind + ";" + startline + ";" + endline;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8))) {
				// Formatter treats a negative byte as unsigned, so each byte gives exactly two
				// digits: the 20 SHA-1 bytes give 40 characters.
				hex.append(String.format("%02x", b));
			}
			hashValue = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null until makeHash has been called.
	 */
	public String getHashValue() {
		return hashValue;
	}

	public int getClicks() {
		return clicks;
	}

	public void setClicks(int clicks) {
		this.clicks = clicks;
	}

	public float getRelevance() {
		return relevance;
	}

	public void setRelevance(float relevance) {
		this.relevance = relevance;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getHighlightWord() {
		return highlightWord;
	}

	public void setHighlightWord(String highlightWord) {
		this.highlightWord = highlightWord;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getStartline() {
		return startline;
	}

	public void setStartline(int startline) {
		this.startline = startline;
	}

	public int getEndline() {
		return endline;
	}

	public void setEndline(int endline) {
		this.endline = endline;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The source lines or member list shown for the item; null for packages. */
	public List<String> getSnippet() {
		return snippet;
	}

	public void setSnippet(List<String> snippet) {
		this.snippet = snippet;
	}

	public void setProjectSize(int projectSize) {
		this.projectSize = projectSize;
	}

	public void setReferencedProjects(int referencedProjects) {
		this.referencedProjects = referencedProjects;
	}
}
