package org.miridor.is.backend.kissy;

import java.io.File;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import org.miridor.is.api.RenderingInterface;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.QueryRequestInfo;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.backend.util.Path;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/** A KISSy folder for the crawl tests: Delphi units in a new svn repository, and conf/ made from the shipped files. */
public class KissyHome {

	/** The units (each named by its "unit X;" line) in the new repository's trunk. */
	public static SVNURL svn(File home, String... units) throws Exception {
		File src = new File(home, "src");
		src.mkdir();
		for (String unit : units) {
			Files.writeString(new File(src, unit.replaceFirst("(?s)unit (\\w+);.*", "$1") + ".pas").toPath(), unit);
		}
		SVNURL svn = SVNRepositoryFactory.createLocalRepository(new File(home, "svnroot"), true, false).appendPath("trunk", false);
		SVNClientManager.newInstance().getCommitClient().doImport(src, svn, "units", null, true, true, SVNDepth.INFINITY);
		return svn;
	}

	/** conf/ with the database, the repositories (their XML) and the scoring file as changed; sets kissy.home. */
	public static void conf(File home, String jdbcUrl, String repositories, UnaryOperator<String> scoring) throws Exception {
		File conf = new File(home, "conf");
		conf.mkdir();
		Files.writeString(new File(conf, "jdbc.cfg").toPath(), Files.readString(new File("../conf/jdbc.cfg").toPath())
				.replace("jdbc:hsqldb:hsql://localhost/sissy", jdbcUrl).replace("\"res/", "\"" + new File("../res").getAbsolutePath() + "/"));
		Files.writeString(new File(conf, "kissy_config.xml").toPath(), "<kissy><repository_list>" + repositories + "</repository_list></kissy>");
		Files.writeString(new File(conf, "kissy_scoring.xml").toPath(), scoring.apply(Files.readString(new File("../conf/kissy_scoring.xml").toPath())));
		System.setProperty(Path.HOME_PROPERTY, home.getPath());
	}

	public static String svnRepository(String folder, SVNURL svn) {
		return "<repository><folder>" + folder + "</folder><type>svn</type><url>" + svn + "</url><user>u</user><pass>p</pass></repository>";
	}

	/** The first count results of a search, as the web front end asks for them. */
	public static KissyReport search(RenderingInterface kissy, String word, int count) throws Exception {
		QueryRequestInfo request = new QueryRequestInfo(word);
		request.setResultParams(new ResultParams());
		request.setCount(count);
		return kissy.doQueryRequest(request);
	}
}
