import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Stand-in for the browser's applet host (browsers no longer run applets): reads the first applet of a page, gives it
 * the page's parameters and code base, and shows it in a frame. The applet's classes come from the class path.
 * <p>
 * Usage: AppletLauncher PAGE, e.g. http://localhost:8080/graph.jsf?fileid=1 (the dependency graph's VisualApplet).
 */
public class AppletLauncher implements AppletStub {

	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private final URL page;
	private final URL codeBase;
	private final Map<String, String> parameters = new HashMap<String, String>();

	private AppletLauncher(URL page, URL codeBase) {
		this.page = page;
		this.codeBase = codeBase;
	}

	public static void main(String[] args) throws Exception {
		URL page = new URL(args[0]);
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher applet = Pattern.compile("<applet([^>]*)>(.*?)</applet>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if (!applet.find()) {
			throw new IllegalArgumentException("No applet on " + page);
		}
		Map<String, String> tag = attributes(applet.group(1));
		AppletLauncher stub = new AppletLauncher(page, new URL(page, tag.getOrDefault("codebase", ".")));
		Matcher param = Pattern.compile("<param([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(applet.group(2));
		while (param.find()) {
			Map<String, String> p = attributes(param.group(1));
			stub.parameters.put(p.get("name").toLowerCase(), p.get("value"));
		}

		Applet a = (Applet) Class.forName(tag.get("code").replaceFirst("\\.class$", "")).getDeclaredConstructor().newInstance();
		a.setStub(stub);
		a.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
		JFrame frame = new JFrame(page.toString());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(a);
		a.init();
		frame.pack();
		frame.setVisible(true);
		a.start();
	}

	private static Map<String, String> attributes(String tag) {
		Map<String, String> attributes = new HashMap<String, String>();
		for (Matcher m = ATTRIBUTE.matcher(tag); m.find();) {
			attributes.put(m.group(1).toLowerCase(), m.group(2));
		}
		return attributes;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.get(name.toLowerCase());
	}

	/** No browser: VisualApplet only hands the context on. */
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
