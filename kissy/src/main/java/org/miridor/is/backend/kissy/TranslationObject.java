/*
 * Turns one search word into two forms in a single pass in the constructor. The query form maps *
 * to % and ? to _, escapes > and < as entities, and drops ~. The protection form keeps *, ? and ~
 * as they are. Backslashes and single quotes are removed from both forms, and flags record whether
 * wildcards or fuzzy search appeared.
 */
package org.miridor.is.backend.kissy;

public class TranslationObject {

	private String originalWord;
	private String antiSQLInjectionWord;
	private String queryWord;
	private boolean metaSearch;
	private boolean fuzzySearch;

	public String getOriginalWord(){
		return originalWord;
	}

	public String getTranslatedWord(){
		return queryWord;
	}

	public String getProtectionWord(){
		return antiSQLInjectionWord;
	}

	public boolean isMetaSearch(){
		return metaSearch;
	}

	public boolean isFuzzySearch(){
		return fuzzySearch;
	}

	public TranslationObject(String query){
		originalWord = query;
		StringBuffer query_buffer=new StringBuffer();
		StringBuffer prot_buffer=new StringBuffer();
		// A null query throws a NullPointerException here.
		for(int i=0;i<originalWord.length();i++){
			switch (originalWord.charAt(i)){	
			case '\\':
				break;
			case '>':
				query_buffer.append("&gt;");
				break;
			case '<':
				query_buffer.append("&lt;");
				break;
			case '\'':
				break;	
			case '*':
				query_buffer.append("%");
				prot_buffer.append("*");
				metaSearch = true;
				break;	
			// Goes only into the protection form. Example: "fo*~" gives query form "fo%",
			// protection form "fo*~", and sets both metaSearch and fuzzySearch.
			case '~':     	      	    	
				prot_buffer.append("~");
				metaSearch = true;
				fuzzySearch = true;
				break;
			case '?':
				query_buffer.append("_");
				prot_buffer.append("?");
				metaSearch = true;
				break;	
			default:
				query_buffer.append(originalWord.charAt(i));
				prot_buffer.append(originalWord.charAt(i));
			}
		}
		queryWord = query_buffer.toString();
		antiSQLInjectionWord = prot_buffer.toString();
	}

}
