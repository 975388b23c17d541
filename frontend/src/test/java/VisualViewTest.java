/*
 * Serves a hand-written GraphML document from the JDK's HttpServer on a loopback port and checks
 * what VisualView.demo builds from it: the node labels, the edge count and where the view puts the
 * origin. The server answers only the query fileid=7 and sends 404 for anything else, so the test
 * also proves that demo builds its request from the code base and the file id. The server is
 * stopped in finally, so a failed assertion still frees the port.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import prefuse.Display;
import prefuse.render.LabelRenderer;
import prefuse.visual.VisualItem;

/** The dependency-graph view over the GraphML that the web app serves at renderviz.jsf. */
class VisualViewTest {

	private static String node(int id, String url) {
		return "<node id=\"" + id + "\"><data key=\"fileid\">" + id + "</data><data key=\"filename\">" + url
				+ "</data><data key=\"shorttext\">" + url.substring(url.lastIndexOf('/') + 1) + "</data></node>";
	}

	@Test
	void showsTheServedGraphLabelledByFileNames() throws Exception {
		// All three node keys are declared as strings, so the node table can give shorttext as a
		// string and demo can fall back to it.
		byte[] graphml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">"
				+ "<graph edgedefault=\"undirected\" id=\"G\">"
				+ "<key id=\"filename\" for=\"node\" attr.name=\"filename\" attr.type=\"string\"/>"
				+ "<key id=\"fileid\" for=\"node\" attr.name=\"fileid\" attr.type=\"string\"/>"
				+ "<key id=\"shorttext\" for=\"node\" attr.name=\"shorttext\" attr.type=\"string\"/>"
				+ node(7, "http://svn.example.org/zoo/Zoo.pas") + "<edge source=\"7\" target=\"8\"/>"
				+ node(8, "http://svn.example.org/zoo/Animals.pas") + "</graph></graphml>").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, and the URL below reads the real port back from
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app/renderviz.jsf", exchange -> {
			boolean file7 = "fileid=7".equals(exchange.getRequestURI().getQuery());
			// A length of -1 tells HttpServer that the 404 has no body, so the empty write that
			// follows sends nothing.
			exchange.sendResponseHeaders(file7 ? 200 : 404, file7 ? graphml.length : -1);
			exchange.getResponseBody().write(file7 ? graphml : new byte[0]);
			exchange.close();
		});
		server.start();
		try {
			// "asdf" is not a node field of this GraphML, so demo labels the nodes by shorttext.
			Display display = (Display) VisualView.demo(7, new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/app/"),
					null, "socialnet.xml", "asdf");
			Set<String> labels = new TreeSet<String>();
			for (Iterator<?> nodes = display.getVisualization().items("graph.nodes"); nodes.hasNext();) {
				VisualItem node = (VisualItem) nodes.next();
				// Each label is read through the field its own LabelRenderer uses, so this checks
				// the field demo actually chose.
				labels.add(node.getString(((LabelRenderer) node.getRenderer()).getTextField()));
			}
			assertEquals(Set.of("Animals.pas", "Zoo.pas"), labels);
			assertEquals(1, display.getVisualization().getGroup("graph.edges").getTupleCount());
			// the layout spreads the nodes around (0,0), shown in the middle of the view
			assertEquals(new Point2D.Double(300, 250), display.getTransform().transform(new Point2D.Double(0, 0), null));
		} finally {
			server.stop(0);
		}
	}
}
