/*
 * Checks how Path.getPath resolves names against the folder in the home property. Relative names
 * are joined with forward slashes, backslashes become slashes, a leading .. climbs to the parent,
 * and trailing slashes and absolute paths are kept. The property is cleared after each test, so
 * defaultsToTheWorkingFolder sees none and resolves against the working folder.
 */
package org.miridor.is.backend.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.api.exception.FileException;

class PathTest {

	@TempDir
	File home;

	@AfterEach
	void clearHome() {
		System.clearProperty(Path.HOME_PROPERTY);
	}

	@Test
	void resolvesAgainstTheKissyFolder() throws Exception {
		System.setProperty(Path.HOME_PROPERTY, home.getPath());
		String base = home.getAbsolutePath().replace('\\', '/');
		assertEquals(base + "/conf/jdbc.cfg", Path.getPath("conf/jdbc.cfg"));
		assertEquals(base + "/conf/kissy_cache.xml", Path.getPath("conf\\kissy_cache.xml"));
		assertEquals(base + "/cvs_tmp_kissy/", Path.getPath("cvs_tmp_kissy/"));
		assertEquals(home.getParentFile().getAbsolutePath().replace('\\', '/') + "/res/comments/x.cfg",
				Path.getPath("../res/comments/x.cfg"));
		assertEquals(base + "/src/", Path.getPath(base + "/src/"));
	}

	@Test
	void defaultsToTheWorkingFolder() throws Exception {
		assertEquals(new File("conf").getAbsolutePath().replace('\\', '/'), Path.getPath("conf"));
	}

	@Test
	void missingKissyFolderIsAFileException() {
		System.setProperty(Path.HOME_PROPERTY, new File(home, "missing").getPath());
		// A home folder that does not exist gives a FileException rather than a path.
		assertThrows(FileException.class, () -> Path.getPath("conf/jdbc.cfg"));
	}
}
