package org.miridor.is.backend.util;

import java.io.File;
import java.nio.file.Paths;

import org.miridor.is.api.exception.FileException;

/**
 * Finds KISSy's files (conf/, res/, checkouts, index). Relative names are
 * resolved against the KISSy folder: the system property
 * <code>kissy.home</code>, else the working folder.
 */
public class Path {

	public static final String HOME_PROPERTY = "kissy.home";

	/**
	 * Returns the absolute form of a name, with '/' as separator ('/' and '\'
	 * are both accepted); a trailing separator is kept.
	 * 
	 * @throws FileException
	 *             if the KISSy folder does not exist
	 */
	public static String getPath(String name) throws FileException {
		// kissy.home wins over the working folder. The tests point it at a temporary folder.
		String base = System.getProperty(HOME_PROPERTY, System.getProperty("user.dir"));
		if (!new File(base).isDirectory()) {
			throw new FileException("KISSy folder '" + base + "' does not exist (set -D" + HOME_PROPERTY + ")");
		}
		// Backslashes become '/' before resolving, so "conf\\jdbc.cfg" finds the same file on
		// every system.
		name = name.replace('\\', '/');
		String path = Paths.get(base).toAbsolutePath().resolve(name).normalize().toString()
				.replace('\\', '/');
		// normalize drops a trailing separator, so it is put back: "checkouts/" stays
		// ".../checkouts/".
		if (name.endsWith("/") && !path.endsWith("/")) {
			path += "/";
		}
		return path;
	}
}
