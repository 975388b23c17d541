/*
 * Reads a file line by line, one byte at a time, dropping every carriage return so LF and CRLF
 * endings both work; each byte is cast directly to a char.
 */
package org.miridor.is.backend.kissy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RobustTextReader {

	private FileInputStream stream;
	private boolean eof;
	
	public RobustTextReader(String filename) throws FileNotFoundException{
		stream = new FileInputStream (filename);		
		eof = false;
	}

	public String readLine() throws IOException{ 
		String line="";
		int i;
		if (eof) return null;
		while ((i = stream.read())!=-1){
			if (i != '\r' && i != '\n'){
				line += (char)i;
			}else if (i == '\n'){
				// Ende der Zeile
				break;
			}
		}
		// wir sind am Ende des Files
		if (i == -1) eof = true;
		// The last line is returned even when empty, and only the next call returns null. For
		// example, "a\nb" yields "a", "b", null, and "a\n" yields "a", "", null.
		return line;
	}

	public void close() throws IOException{ 
		stream.close();
	}

}
