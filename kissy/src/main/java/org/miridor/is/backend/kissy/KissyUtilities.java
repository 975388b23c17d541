package org.miridor.is.backend.kissy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Diese Klasse enthält Methoden-Templates für Hilfs-Funktionen die in mehreren Klassen des
* Packages {@link org.miridor.is.backend.kissy} benötigt werden.
*/
public class KissyUtilities {
	/**
	 * Methode cloneRepositoryList
	 * @param inputList
	 * 
	 * @return List<KissyRepository>
	 */
	public static List<KissyRepository> cloneRepositoryList(List<KissyRepository> inputList){
		// Stops at the first clone that throws, and the list then holds only the repositories
		// copied before it. A null input gives an empty list.
		List<KissyRepository> outputList = new ArrayList<KissyRepository>();
		try{
			for(KissyRepository repository : inputList){
	    		outputList.add(repository.clone());
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
		return outputList;
	}

	/**
	 * Returns null instead of throwing for a null map. A null value becomes the text "null",
	 * because StringBuffer.append writes that for a null String.
	 */
	public static Map<String, String> cloneStringMap(Map<String,String> map){
		try{
			Map<String, String> clonedMap = new HashMap<String, String>();
			for(String s : map.keySet()){
				StringBuffer copy = new StringBuffer();
				copy.append(map.get(s));
				clonedMap.put(s,copy.toString());
			}
			return clonedMap;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Integer values are immutable, so sharing them is enough. A null map gives null.
	 */
	public static Map<String,Integer> cloneIntegerMap(Map<String, Integer> map){
		try{
			Map<String, Integer> clonedMap = new HashMap<String, Integer>();
			for(String s : map.keySet()){
				clonedMap.put(s, map.get(s));
			}
			return clonedMap;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Methode backslashDoubleToSingle
	 *   
	 *  @param input
	 *  
	 *  @return String
	 */
	public static String backslashDoubleToSingle(String input){    
		// Aus java doku:
		// $Substitutions  
		// Note that backslashes (\) and dollar signs ($) in the replacement string may cause the results to be different than if it were being treated as a literal replacement string. 
		// Dollar signs may be treated as references to captured subsequences as described above, and backslashes are used to escape literal characters in the replacement string. 
		return input.replaceAll("\\\\\\\\","\\\\");   
	}

	/**
	 * Methode backslashSingleToDouble
	 *   
	 *  @param input
	 *  
	 *  @return String
	 */
	public static String backslashSingleToDouble(String input){    
		// The regex "\\\\" matches one backslash and the replacement writes two; for example, a\b
		// becomes a\\b.
		return input.replaceAll("\\\\","\\\\\\\\");   
	}
	
	public static String changeBackslashesToSlashes(String input){
		char[] c = input.toCharArray();
		for (int i =0; i< c.length; i++){
			if (c[i]== '\\'){
				c[i] = '/';
			}
		}	 
		return new String(c);
	}

	public static String changeSlashesToBackslashes(String input){
		char[] c = input.toCharArray();
		for (int i =0; i< c.length; i++){
			if (c[i]== '/'){
				c[i] = '\\';
			}
		}	 
		return new String(c);
	}

	public static String getFileName(String input){
		// Only backslash separators are recognized, so "a/b.txt" comes back unchanged.
		int i = input.lastIndexOf("\\");		
		if (i == -1)
			return input;
		return input.substring(i+1);
	}
	
	/**
	 * Returns the parent in the input's own style. For example, escaped C:\\src\\A.java gives
	 * C:\\src, plain C:\src\A.java gives C:\src, and src/A.java gives src. With no separator the
	 * input is returned unchanged.
	 */
	public static String getDirectoryPath(String input) {
		String unescaped = backslashDoubleToSingle(input);
		String slashed = changeBackslashesToSlashes(unescaped);
		int i = slashed.lastIndexOf("/");		
		if (i == -1)
			return input;
		String output = slashed.substring(0,i);
		// Converts back only when the input had backslashes. A path mixing / and \ then comes back
		// with backslashes only.
		if (!unescaped.equals(slashed))
			output = changeSlashesToBackslashes(output);
		if (!input.equals(unescaped))
			output = backslashSingleToDouble(output);
		
		return output;
	}
	
	/**
	 * Unlike String.trim, this strips only spaces and tabs and keeps other whitespace such as
	 * newlines. Null or empty input gives "".
	 */
	public static String tabTrim(String input) {
		if (input == null || input.length()==0)
			return "";
		char[] workArray = input.toCharArray();
		int start = 0;
		int end = workArray.length-1;
		boolean finished = false;
		while(!finished){
			if (start <= end && (workArray[start] == ' ' || workArray[start] == '\t')){
				start++;						
			}else{
				finished = true;
			}
		}
		// Nur Leerzeichen und Tabs
		if (start > end)
			return "";
		finished = false;
		// No bound check is needed here: the first loop stopped on a non-blank character at start,
		// so end cannot move past it.
		while(!finished){
			if (workArray[end] == ' ' || workArray[end] == '\t'){
				end--;						
			}else{
				finished = true;
			}
		}
		return new String(workArray, start, end + 1 - start);
	}
}
