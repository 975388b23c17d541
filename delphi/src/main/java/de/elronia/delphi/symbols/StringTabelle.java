/*
 * A global static table maps the hash code of a lower-cased identifier to the first spelling
 * registered under it, so symbols can store names as ints. findOrCreate registers a name and
 * returns its key, getText maps a key back to text, and init preloads quoted values from a
 * key=value file.
 */
package de.elronia.delphi.symbols;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class StringTabelle {
	
	private  static Hashtable table = new Hashtable();

	private StringTabelle() {}

	public static int findOrCreate(String name) throws NullPointerException {
		Integer key = null;
		assert name != null ;
		// Keys ignore case, so "Foo" and "FOO" give the same key and the stored text is whichever
		// spelling arrived first; two different names with equal hash codes also share one entry.
		key = new Integer(name.toLowerCase().hashCode());
		if (!table.containsKey(key)) {
			table.put(key,name);
		}
		// An Integer's hashCode is its own value, so this returns the key itself.
		return key.hashCode();
	}

	public static String getText(int key) {
		return (String) table.get(new Integer(key));
	}


	public static void init(String filename) {
		BufferedReader reader = null;
		String line;
		String currentToken = "";
		StringTokenizer st = null;
		
		try {
			reader = new BufferedReader( new FileReader( filename ));
		} catch (FileNotFoundException e) {
			System.err.println( "File '" + filename + "' not found." );
			return;
		} catch (SecurityException e) {
			System.err.println( "Can't read file '" + filename + "'." );
			return;
		}
		
		try {
			while( (line = reader.readLine() ) != null ) {
				  // Only the second '='-separated token is checked: the line name="Begin" yields
				  // "Begin", whose quotes become spaces and are trimmed, so Begin is registered.
				  st = new StringTokenizer (line,"=");
			      if (st.hasMoreTokens() ) currentToken = st.nextToken();
			      if (st.hasMoreTokens() ) currentToken = st.nextToken();
			      if (currentToken.startsWith("\""))findOrCreate(currentToken.replace('"',' ').trim()); 
			      if (st.hasMoreTokens() )currentToken = st.nextToken();
		   
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void printAll(){

		for(Enumeration e = table.elements(); e.hasMoreElements(); ) {
			String s =(String)e.nextElement();
			// This prints the hash of the stored spelling, which differs from the table key when
			// that spelling has upper-case letters.
			System.out.println("\t"+s+" {0x"+Integer.toHexString(s.hashCode())+"}");
		}

	}

	/**
	 * Returns the hashtable.
	 * @return Hashtable
	 */
	public static Hashtable getTable() {
		return table;
	}

	/**
	 * Sets the hashtable.
	 * @param hashtable The hashtable to set
	 */
	public static void setTable(Hashtable hashtable) {
		StringTabelle.table = hashtable;
	}

}
