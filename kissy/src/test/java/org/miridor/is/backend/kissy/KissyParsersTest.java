/*
 * Gives the three XML parsers small inputs and checks the maps and lists they build. The scoring
 * and repository parsers read a file that the file helper writes into a per-test temporary folder.
 * The anti-pattern list parser is a SAX listener driven by a SimpleSAXParser over an in-memory
 * stream.
 */
package org.miridor.is.backend.kissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.backend.kissy.antipatterns.GodClassAttribute;
import org.semanticdesktop.aperture.util.SimpleSAXParser;

/** The XML parsers over small files in the forms of conf/ and antipatterns.xml. */
class KissyParsersTest {

	@TempDir
	File dir;

	/**
	 * Writes the XML as UTF-8 and returns the path that the parsers take.
	 */
	private String file(String name, String xml) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	void scoringFile() throws Exception {
		KissyScoreInfoParser parser = new KissyScoreInfoParser();
		parser.parse(file("kissy_scoring.xml", "<scoring><scores>"
				+ "<package><weight>5</weight><init>80</init></package>"
				+ "<class><weight> 4 </weight><init>70</init></class>"
				+ "<feedback>3</feedback></scores><antipatterns>"
				+ "<antipattern><description>Big</description><malus>7</malus>"
				+ "<query>SELECT id, ;param; as malus FROM T WHERE n ;gt; 50 AND m ;lt; 2</query></antipattern>"
				+ "<antipattern><description>Small</description>"
				+ "<query>SELECT id, ;param; as malus FROM T</query><malus>2</malus></antipattern>"
				+ "</antipatterns></scoring>"));
		// The feedback element becomes the weight relevancefeedback and has no init score. The
		// padded " 4 " must come back as 4.
		assertEquals(Map.of("package", 5, "class", 4, "relevancefeedback", 3), parser.getWeights());
		assertEquals(Map.of("package", 80, "class", 70), parser.getInitScores());
		// In each query, ;param; becomes that anti-pattern's malus, and ;gt; and ;lt; become > and
		// <. The second anti-pattern shows that the malus may come after the query.
		assertEquals(Map.of("Big", "SELECT id, 7 as malus FROM T WHERE n > 50 AND m < 2",
				"Small", "SELECT id, 2 as malus FROM T"), parser.getAntipatternQueries());
	}

	@Test
	void repositoryFile() throws Exception {
		KissyRepositoryParser parser = new KissyRepositoryParser();
		parser.parse(file("kissy_config.xml", "<kissy><repository_list>"
				+ "<repository><folder>src/a</folder><type>svn</type><url>file:///r/a</url>"
				+ "<user>u</user><pass>p</pass></repository>"
				+ "<repository><folder>src/b</folder><type>cvs</type>"
				+ "<url>:pserver:u@localhost:/cvsroot:b</url><user></user><pass></pass></repository>"
				+ "</repository_list></kissy>"));
		List<KissyRepository> repos = parser.getRepositories();
		assertEquals(2, repos.size());
		KissyRepository a = repos.get(0);
		assertEquals(List.of("src/a", "svn", "file:///r/a", "u", "p"),
				List.of(a.getRelativeFolder(), a.getType(), a.getURL(), a.getUsername(), a.getPassword()));
		// An empty pass element must give an empty string.
		assertEquals(List.of("cvs", ":pserver:u@localhost:/cvsroot:b", ""),
				List.of(repos.get(1).getType(), repos.get(1).getURL(), repos.get(1).getPassword()));
	}

	@Test
	void antipatternList() throws Exception {
		KissyAntipatternParser parser = new KissyAntipatternParser();
		SimpleSAXParser sax = new SimpleSAXParser();
		sax.setListener(parser);
		sax.parse(new ByteArrayInputStream(("<antipatterns><antipattern><name>GodClassAttribute</name>"
				+ "<shortdesc>God package</shortdesc><description>Too many public types</description>"
				+ "</antipattern></antipatterns>").getBytes(StandardCharsets.UTF_8)));
		// The name element picks the class that is instantiated, here a GodClassAttribute.
		assertTrue(parser.getAntipatternClasses().get("GodClassAttribute") instanceof GodClassAttribute);
		assertEquals(Map.of("GodClassAttribute", "God package"), parser.getShortDescs());
		assertEquals(Map.of("GodClassAttribute", "Too many public types"), parser.getDescriptions());
	}
}
