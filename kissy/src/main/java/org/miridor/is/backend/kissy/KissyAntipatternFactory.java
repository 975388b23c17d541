package org.miridor.is.backend.kissy;

import java.io.InputStream;
import java.util.Map;

import org.semanticdesktop.aperture.util.SimpleSAXAdapter;
import org.semanticdesktop.aperture.util.SimpleSAXParser;

/** 
 * A factory responsible for creating all build-in KISSy antipatterns. They
 * are loaded once into static variables.
 *
 */
public class KissyAntipatternFactory extends SimpleSAXAdapter {

	private static KissyAntipatternParser apParser;
	
	static{
		// Runs once, when the class is first used. Any failure, including a missing
		// antipatterns.xml, is only printed, so the getters may return partial maps, or throw if
		// the parser was never created.
		try{
			SimpleSAXParser parser = new SimpleSAXParser();
	        apParser = new KissyAntipatternParser();
	        parser.setListener(apParser);
			InputStream inputStream = KissyAntipatternFactory.class.getResourceAsStream("/org/miridor/is/backend/kissy/antipatterns.xml"); 
			parser.parse(inputStream);
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a String-mapping of all classes.
	 * 
	 * @return a String-mapping of all classes.
	 */
	public static Map<String,KissyAntipattern> getAntipatternClasses(){
		// Returns the parser's map itself, shared by every caller.
		return apParser.getAntipatternClasses();
	}
	
	/**
	 * Returns a String-mapping of all short-descriptions.
	 * 
	 * @return Return a String-mapping of all short-descriptions.
	 */
	public static Map<String, String> getShortDescs() {
		return apParser.getShortDescs();
	}

	public static Map<String, String> getDescriptions() {
		return apParser.getDescriptions();
	}
	
}
