/*
 * Runs the web app in an embedded Jetty for the tests and gives them static helpers: start and
 * stop the server, run SQL on the in-memory HSQLDB database named by DB, and send GET or form POST
 * requests relative to the server's base URL. start must run before get and post, because it sets
 * base. The HTTP client keeps cookies in one CookieManager, so successive requests share a
 * session. The default HttpClient follows no redirects, which lets tests assert 302 answers and
 * their Location headers.
 */
package de.elronia.waves.is.frontend.web;

import java.io.File;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.miridor.is.backend.util.Path;

/**
 * The web app in an embedded Jetty on a loopback port, over a KISSy folder
 * whose conf/jdbc.cfg names an in-memory SISSy database with the schema of
 * res/sql/init-hsql.sql and the columns a crawl adds.
 */
public class WebAppServer {

	/**
	 * The tests' own JDBC queries, sql, and the jdbc.cfg written by schema all use this URL, so
	 * the web app and the tests reach the same data.
	 */
	public static final String DB = "jdbc:hsqldb:mem:frontend";

	private static Server server;
	private static String base;
	/**
	 * Holding the session cookie keeps the session that issued a page's ViewState, so a later POST
	 * carrying that ViewState is accepted.
	 */
	private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/** Starts the web app over the KISSy folder home; without its conf/, over an empty in-memory database. */
	public static void start(File home) throws Exception {
		// When conf/ already exists, the caller has configured the home folder, and schema is
		// skipped. The database is then whatever that configuration names.
		if (!new File(home, "conf").isDirectory()) schema(home);
		// The home property is set before the server starts, so anything the web app reads from it
		// during start-up sees this folder.
		System.setProperty(Path.HOME_PROPERTY, home.getPath());

		// Port 0 picks a free port. The real port is read back from the connector once the server
		// has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext app = new WebAppContext();
		app.setContextPath("/");
		// Resources are looked up in src/main/webapp and then in the stubs folder. Both paths are
		// relative, so the working directory must be the frontend module.
		app.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "../stubs/zapatec" }));
		app.setParentLoaderPriority(true);
		// Only the jsf-impl jar on the container class path is scanned, so its META-INF resources
		// and annotations are found.
		app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/jsf-impl-[^/]*\\.jar$");
		app.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
		server.setHandler(app);
		server.start();
		// base ends with a slash, so callers pass paths without a leading slash, such as
		// "kissy.jsf".
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	/** conf/ naming the in-memory database, with SISSy's schema and the columns a crawl adds (no crawl). */
	private static void schema(File home) throws Exception {
		File conf = new File(home, "conf");
		conf.mkdirs();
		// Files.copy fails if the target already exists. That cannot happen here, because conf/
		// was just created.
		for (String name : new String[] { "kissy_config.xml", "kissy_scoring.xml", "kissy_cache.xml" }) {
			Files.copy(new File("../conf", name).toPath(), new File(conf, name).toPath());
		}
		// The server-mode database URL in the shared jdbc.cfg is swapped for the in-memory DB,
		// leaving the rest of the file unchanged.
		Files.writeString(new File(conf, "jdbc.cfg").toPath(), Files.readString(new File("../conf/jdbc.cfg").toPath())
				.replace("jdbc:hsqldb:hsql://localhost/sissy", DB));
		// Whole-line "--" comments are removed, then the script is split at every semicolon. The
		// script must therefore have no semicolon except at statement ends. The empty piece after
		// the last semicolon is skipped by sql.
		for (String statement : Files.readString(new File("../res/sql/init-hsql.sql").toPath())
				.replaceAll("(?m)^--.*$", "").split(";")) {
			sql(statement);
		}
		// Adds the columns a crawl adds, so the pages can query them without a crawl having run.
		sql("ALTER TABLE TFiles ADD url VARCHAR(2048)", "ALTER TABLE TFiles ADD projectId INTEGER");
		for (String table : new String[] { "TTypes", "TPackages", "TVariables", "TFunctions" }) {
			sql("ALTER TABLE " + table + " ADD malus INTEGER DEFAULT 0");
		}
	}

	public static void stop() throws Exception {
		server.stop();
	}

	public static void sql(String... statements) throws Exception {
		// Each call opens its own connection as SA with an empty password. Statements run in
		// order, and the first failure throws and skips the rest.
		try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement s = c.createStatement()) {
			for (String statement : statements) {
				if (!statement.isBlank()) {
					s.execute(statement);
				}
			}
		}
	}

	/**
	 * No timeout is set, so a hanging page blocks the test.
	 */
	public static HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * The form body is sent as given, so callers must URL-encode it themselves. A search post gets
	 * one minute to answer.
	 */
	public static HttpResponse<String> post(String path, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofMinutes(1))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
