/*
 * Reads a scoring configuration XML into maps of weights, initial scores, antipattern malus values
 * and antipattern queries. startTag works as a state machine: package, class, method and variable
 * tags open a scoring section whose tag name keys the weight and init values that follow. An
 * antipattern element gathers description, query and malus, and endTag stores them under the
 * description. parse only logs errors, so after a failure the maps may be partly filled.
 */
package org.miridor.is.backend.kissy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class KissyScoreInfoParser extends SimpleSAXAdapter{

	private static Logger logger = LoggerFactory.getLogger(KissyScoreInfoParser.class);

	private static final String PACKAGE = "package";
	private static final String CLASS = "class";
	private static final String METHOD = "method";
	private static final String VARIABLE = "variable";
	private static final String FEEDBACK ="feedback";
	private static final String WEIGHT = "weight";
	private static final String INIT = "init";
	private static final String ANTIPATTERN = "antipattern";
	private static final String DESCRIPTION = "description";
	private static final String MALUS = "malus";
	private static final String QUERY = "query";

	/**
	 * Keyed by section tag name, plus the fixed key "relevancefeedback" taken from the feedback
	 * tag.
	 */
	private HashMap<String, Integer> weights;
	private HashMap<String, Integer> initscores;
	private HashMap<String,Integer> antipatternMalus;
	private HashMap<String,String> antipatternQueries;

	/**
	 * Shared between both modes: inside a section it holds the section tag name, inside an
	 * antipattern it holds the description, and each overwrites the other.
	 */
	private String descriptionString;
	private boolean insideScorer = false;
	private boolean insideAntipattern = false;
	/**
	 * -1 means no malus has been read yet; the placeholder in the query is only replaced once a
	 * value above -1 is known.
	 */
	private int malusValue = -1;
	private String queryString = "";
	
	public void startDocument() throws SAXException {
		this.antipatternMalus = new HashMap<String,Integer> ();
		this.antipatternQueries = new HashMap<String,String> ();
		this.weights = new HashMap<String,Integer> ();
		this.initscores = new HashMap<String,Integer> ();
	
	}

	public void startTag(String tagName, @SuppressWarnings("unchecked") Map attributes, String text) throws SAXException {
		// Sonderfall Feedback:
		if (FEEDBACK.equals(tagName)){
			// Feedback is handled before any section state is checked; non-numeric or null text
			// makes parseInt throw, and the exception leaves the handler.
			this.weights.put("relevancefeedback", Integer.parseInt(text));	
		}else{
			// Fall 1: Der Tag oeffnet keinen Scoring-Abschnitt
			if (!PACKAGE.equals(tagName) && !CLASS.equals(tagName) && !METHOD.equals(tagName) && ! VARIABLE.equals(tagName)){
				// Inside a section only weight and init tags are used, and all other tags are
				// ignored.
				if (this.insideScorer){
					// Gewicht oder Initialwert des aktuellen Scoring-Abschnitts:
					if (WEIGHT.equals(tagName)){				
						this.weights.put(this.descriptionString, Integer.parseInt(text));				
					}else if (INIT.equals(tagName)){
						this.initscores.put(this.descriptionString, Integer.parseInt(text));				
					}
				}else{
					// Fall 3: Wir sind ausserhalb eines Scoring-Abschnitts, ggf. innerhalb einer Antipattern-Beschreibung.
					if (ANTIPATTERN.equals(tagName)){
						// Reset for every antipattern so that the query and malus of the previous
						// one do not carry over.
						this.queryString = "";
						this.malusValue = -1;
						this.insideAntipattern=true;
					}else if (this.insideAntipattern){
						// Wir sind auf unterster Ebene mit den Tags:
						if (DESCRIPTION.equals(tagName) && this.insideAntipattern){
							this.descriptionString = text;						
						}else if (QUERY.equals(tagName) && this.insideAntipattern){
							this.queryString = text;
							// Ist einmal der Malus schon gesetzt? Spaetestens jetzt!
							if (this.malusValue > -1){
								// Query and malus may come in either order, and whichever arrives
								// second does the substitution. Example: query "select a, ;param;
								// as malus from t" with malus 5 becomes "select a, 5 as malus from
								// t"; only the first occurrence is replaced.
								this.queryString = this.queryString.replaceFirst(";param; as malus",this.malusValue+" as malus");
							}
							// "Uebersetze" lt und gt:
							this.queryString = this.queryString.replaceAll(";lt;", "<");
							this.queryString = this.queryString.replaceAll(";gt;", ">");
						}else if (MALUS.equals(tagName) && this.insideAntipattern && !text.equals("")){						
							// Empty malus text is skipped, leaving malusValue at -1.
							this.malusValue = Integer.parseInt(text);
							if (!this.queryString.equals("")){
								// War scho eine Query, jetzt den Malus nachtragen.
								this.queryString = this.queryString.replaceFirst(";param; as malus",this.malusValue+" as malus");
							}
						}
					}
				}
			}else{
				// Fall 2: Der Tag oeffnet einen Scoring-Abschnitt; sein Name dient
				// als Schluessel (descriptionString) fuer die folgenden Scoring-Informationen
				this.descriptionString = tagName;
				// Any end tag with one of the four section names clears this flag, so after a
				// nested section closes, later weight and init tags of the outer section are
				// ignored.
				this.insideScorer = true;
			}
		}
	}

	public Map<String, Integer> getWeights() {		
		return this.weights;
	}
	
	public Map<String, Integer> getInitScores() {		
		return this.initscores;
	}
	
	public Map<String, String> getAntipatternQueries() {	
		return this.antipatternQueries;
	}
	
	public void endTag(String tagName) throws SAXException {
		if (PACKAGE.equals(tagName) || CLASS.equals(tagName) || METHOD.equals(tagName) || VARIABLE.equals(tagName)){
			this.insideScorer = false;
		}else if (ANTIPATTERN.equals(tagName)){			
			// Without a description tag the key is whatever descriptionString last held, and a
			// repeated description overwrites the earlier entry.
			this.antipatternMalus.put(this.descriptionString,this.malusValue);
			this.antipatternQueries.put(this.descriptionString,this.queryString);
			this.insideAntipattern = false;
		}
	}

	public void parse(String kissyScoreFile) {
		try {
			SimpleSAXParser parser = new SimpleSAXParser();
		    parser.setListener(this);
			InputStream stream = new FileInputStream(new File(kissyScoreFile));			
			try {
				parser.parse(stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			// Errors are only logged and never reach the caller.
			logger.error(e.getMessage());
		}
	}




}
