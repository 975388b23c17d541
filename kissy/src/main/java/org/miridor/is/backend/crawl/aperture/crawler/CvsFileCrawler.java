package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.miridor.is.backend.crawl.logging.CrawlLogger;
import org.miridor.is.backend.util.Path;

/**
 * Checks a CVS module out into <code>cvs_tmp_kissy/&lt;module&gt;</code>
 * (updates it at the next crawl) with the <code>cvs</code> client. The
 * repository is given as <code>:method:user@host:/root:module</code>.
 */
public class CvsFileCrawler extends CooperativeCrawlerBase {

	private Logger logger = CrawlLogger.getLogger(getClass());

	// how cvs scrambles each byte of a password in its password file (the byte at a byte's index)
	private static final int[] SCRAMBLE = {
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
			16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
			114, 120, 53, 79, 96, 109, 72, 108, 70, 64, 76, 67, 116, 74, 68, 87,
			111, 52, 75, 119, 49, 34, 82, 81, 95, 65, 112, 86, 118, 110, 122, 105,
			41, 57, 83, 43, 46, 102, 40, 89, 38, 103, 45, 50, 42, 123, 91, 35,
			125, 55, 54, 66, 124, 126, 59, 47, 92, 71, 115, 78, 88, 107, 106, 56,
			36, 121, 117, 104, 101, 100, 69, 73, 99, 63, 94, 93, 39, 37, 61, 48,
			58, 113, 32, 90, 44, 98, 60, 51, 33, 97, 62, 77, 84, 80, 85, 223,
			225, 216, 187, 166, 229, 189, 222, 188, 141, 249, 148, 200, 184, 136, 248, 190,
			199, 170, 181, 204, 138, 232, 218, 183, 255, 234, 220, 247, 213, 203, 226, 193,
			174, 172, 228, 252, 217, 201, 131, 230, 197, 211, 145, 238, 161, 179, 160, 212,
			207, 221, 254, 173, 202, 146, 224, 151, 140, 196, 205, 130, 135, 133, 143, 246,
			192, 159, 244, 239, 185, 168, 215, 144, 139, 165, 180, 157, 147, 186, 214, 176,
			227, 231, 219, 169, 175, 156, 206, 198, 129, 164, 150, 210, 154, 177, 134, 127,
			182, 128, 158, 208, 162, 132, 167, 209, 149, 241, 153, 251, 237, 236, 171, 195,
			243, 233, 253, 240, 194, 250, 191, 155, 142, 137, 245, 235, 163, 242, 178, 152 };

	@Override
	public void crawlForKissy(String user, String password, String url, long lastModified) {
		// Example: ":pserver:me@host:/var/cvs:mod" gives "", "pserver", "me@host", "/var/cvs" and
		// "mod". The user in the URL is replaced by the user argument. With fewer parts, an
		// ArrayIndexOutOfBoundsException goes to the caller, because this is outside the try.
		String[] parts = url.split(":");
		// With no "@", indexOf gives -1, and the whole part is taken as the host.
		String host = parts[2].substring(parts[2].indexOf('@') + 1);
		String root = ":" + parts[1] + ":" + user + "@" + host + ":" + parts[3];
		String module = parts[4];
		File passFile = null;
		try {
			File base = new File(Path.getPath("cvs_tmp_kissy/"));
			base.mkdirs();
			// A CVS folder means an earlier checkout, so cvs updates it: -d fetches new folders
			// and -P drops empty ones. Otherwise cvs checks out into base. -f ignores the user's
			// .cvsrc.
			ProcessBuilder cvs = new File(base, module + "/CVS").isDirectory()
					? new ProcessBuilder("cvs", "-f", "-q", "-d", root, "update", "-d", "-P").directory(new File(base, module))
					: new ProcessBuilder("cvs", "-f", "-q", "-d", root, "checkout", module).directory(base);
			// the password goes to cvs in a password file of its own (readable by this user only), not on its command line
			passFile = Files.createTempFile("kissy", ".cvspass").toFile();
			// The root in the password file names the port. 2401 is the usual cvs port, and it is
			// put before an absolute path, as in ":pserver:me@host:2401/var/cvs".
			Files.write(passFile.toPath(), passwordLine(":" + parts[1] + ":" + user + "@" + host + ":"
					+ (parts[3].startsWith("/") ? "2401" : "") + parts[3], password));
			cvs.environment().put("CVS_PASSFILE", passFile.getPath());
			// stderr is merged into stdout and read fully before waitFor, so cvs cannot block on a
			// full pipe.
			Process p = cvs.redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes());
			// A non-zero exit is only logged with cvs's output, and nothing is thrown.
			if (p.waitFor() != 0) {
				logger.error("cvs " + parts[3] + " " + module + ": " + output);
			}
		} catch (Exception e) {
			logger.error("cvs " + parts[3] + " " + module + ": " + e.getMessage());
		} finally {
			if (passFile != null) {
				// The password file is deleted whether cvs succeeded, failed or threw.
				passFile.delete();
			}
		}
	}

	/** The password file's line for root (with its port) and password. */
	private static byte[] passwordLine(String root, String password) {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// The line format is "/1 root A" followed by the scrambled password bytes. A null password
		// gives none.
		line.writeBytes(("/1 " + root + " A").getBytes());
		for (byte b : (password == null ? "" : password).getBytes()) {
			// b & 0xff maps a negative byte to 128..255, so every byte indexes the 256-entry
			// table.
			line.write(SCRAMBLE[b & 0xff]);
		}
		line.write('\n');
		return line.toByteArray();
	}
}
