/*
 * Fills three name-keyed maps from SAX events: a name tag instantiates the same-named class in the
 * antipatterns package, and the shortdesc and description tags that follow are stored under that
 * name. startDocument must run first, as it creates the maps the getters return.
 */
package org.miridor.is.backend.kissy;

import java.util.HashMap;
import java.util.Map;

import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.xml.sax.SAXException;

public class KissyAntipatternParser extends SimpleSAXAdapter {

	private static final String NAME = "name";
	private static final String SHORTDESC = "shortdesc";
	private static final String DESCRIPTION = "description";
	
	private Map<String,KissyAntipattern> classes;
	private Map<String,String> shortdescs;
	private Map<String,String> descs;
	private String apName;
	
	public void startDocument() throws SAXException {
		classes = new HashMap<String,KissyAntipattern>();
		shortdescs = new HashMap<String,String>();
		descs = new HashMap<String,String>();
	}

	public void endDocument() throws SAXException {
		
	}

	public void startTag(String tagName, Map atts, String text) throws SAXException {
		try{
			if (NAME.equals(tagName)) {
				// Set before instantiating, so if loading or casting fails, the error is only
				// printed and no class entry is made, yet later descriptions still file under this
				// name.
				apName = text;
				classes.put(
					apName,
					(KissyAntipattern) Class.forName("org.miridor.is.backend.kissy.antipatterns."+apName).newInstance()
				);
			}else if(SHORTDESC.equals(tagName)) {
				shortdescs.put(apName,text);
			}else if(DESCRIPTION.equals(tagName)) {
				descs.put(apName,text);
			}		
		}catch( Exception e ){
			e.printStackTrace();
		}
	}

	public void endTag(String tagName) throws SAXException {
	}
	
	public Map<String,KissyAntipattern> getAntipatternClasses(){
		return classes;
	}
	
	public Map<String,String> getShortDescs(){
		return shortdescs;
	}
	
	public Map<String,String> getDescriptions(){
		return descs;
	}
	
}
