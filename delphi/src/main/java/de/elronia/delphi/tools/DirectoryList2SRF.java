/*
 * Reads a file of Windows paths, one per line, and prints tab-separated records to standard output
 * for each path under the fixed base directory. Each directory level gives a Subsystem record, and
 * each parent-child pair of directories gives a containsSubsystem record. The file name gives a
 * File record and a containsUnit record tied to its innermost directory. Lines outside the base
 * are skipped.
 */
package de.elronia.delphi.tools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DirectoryList2SRF {

	/**
	 * @param args args[0] ist eine Datei mit Pfaden unterhalb von c:\source\delphi\Rtl, ein Pfad pro Zeile
	 */
	public static void main(String[] args) {
		
		String common;
		
		BufferedReader reader =null;
		// Backslashes are doubled twice, once for Java and once for the regex, so each matches one
		// literal backslash.
		common="c:\\\\source\\\\delphi\\\\Rtl\\\\";
		
		try {
			reader = new BufferedReader(new FileReader(args[0]));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		
		String line =null;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// An empty input file prints nothing.
		if (line == null) {
			return;
		}
		
		do {
			String unit;
			String path;
			
			// Gruppe 1: Verzeichnisse unterhalb der Basis, Gruppe 2: Dateiname
			Pattern pattern = Pattern.compile(common+"(.+\\\\)+(.+)");
			// The greedy match puts all directories into group 1. For example,
			// c:\source\delphi\Rtl\Sys\Win\Windows.pas gives group 1 "Sys\Win\" and group 2
			// "Windows.pas".
			Matcher matcher = pattern.matcher(line);
			boolean matches = matcher.matches();
			if( matches ) {
				unit=matcher.group(2);
				path=matcher.group(1);
			} else {
				unit=null;
				path=null;
			}
			
			String lastDirectory=null;
			String currentDirectory=null;

			
			if( matches ) {
				StringTokenizer tokenizer = new StringTokenizer(path,"\\");
				
				
				while (tokenizer.hasMoreTokens() ) {
					currentDirectory=tokenizer.nextToken();					
					System.out.println("Subsystem\t"+currentDirectory);
					if (lastDirectory!= null) {
					System.out.println("containsSubsystem\t"+lastDirectory+"\t"+currentDirectory);
					}
					lastDirectory=currentDirectory;
				}
				
				System.out.println("File\t"+unit);
				if (lastDirectory!= null) {
				System.out.println("containsUnit\t"+lastDirectory+"\t"+unit);
				}
				
				
			}
				
			try {
				line = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
						
		} while (line != null);

	}
}
