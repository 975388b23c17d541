package de.elronia.delphi;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug messages by verbose level, and the log of parse errors.
 */
public class OPDebug {

	/**
	 * With the default 1, only messages of level 0 and 1 are printed.
	 */
	private static int verboseLevel = 1;

	/**
	 * Stays System.err until setLogfile opens a file.
	 */
	private static PrintStream log = System.err;

	private OPDebug() {
	}

	/**
	 * Prints the message if level is not above the verbose level.
	 */
	public static void debugPrint(int level, String message) {
		if (level <= verboseLevel) {
			System.out.print(message);
		}
	}

	public static void debugPrintln(int level, String message) {
		if (level <= verboseLevel) {
			System.out.println(message);
		}
	}

	public static void debugPrintln(int level) {
		debugPrintln(level, "");
	}

	public static String getTimeStamp() {
		// Time of day only, as the prefix of log and progress lines.
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/**
	 * Writes the message and the exception to the logfile, or to System.err without one.
	 */
	public static void logPrint(String message, Exception e) {
		log.println(getTimeStamp() + " " + message + ": " + e);
		log.flush();
	}

	public static void setLogfile(String filename) {
		try {
			// Appends to an existing file; if it can't be opened, the previous stream stays in
			// use.
			log = new PrintStream(new FileOutputStream(filename, true));
		} catch (FileNotFoundException e) {
			System.err.println("Can't write logfile '" + filename + "'.");
		}
	}

	public static void setVerboseLevel(int level) {
		verboseLevel = level;
	}
}
