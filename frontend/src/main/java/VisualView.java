import java.applet.AppletContext;
import java.awt.Container;
import java.net.URL;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.controls.DragControl;
import prefuse.controls.PanControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Graph;
import prefuse.data.io.GraphMLReader;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.visual.VisualItem;

/**
 * The dependency graph of a file: the GraphML of renderviz.jsf as a prefuse
 * view.
 */
public class VisualView {

	/**
	 * @param fileid     the file whose dependencies are shown
	 * @param codeBase   the address of the web app
	 * @param context    the applet's context
	 * @param dataFile   the data file of prefuse's demo; the graph comes from the web app
	 * @param labelField the node field shown as label; the file's short name where the graph has no such field
	 */
	public static Container demo(int fileid, URL codeBase, AppletContext context, String dataFile, String labelField) {
		Graph graph;
		try {
			// The graph comes from renderviz.jsf under codeBase, with fileid in the query. A bad
			// address, a read error or a GraphML parse error all become one IllegalStateException
			// that keeps the cause.
			graph = new GraphMLReader().readGraph(new URL(codeBase, "renderviz.jsf?fileid=" + fileid));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the dependency graph of file " + fileid, e);
		}
		// Falls back to "shorttext" only when the nodes have no string field with the requested
		// name.
		if (!graph.getNodeTable().canGetString(labelField)) {
			labelField = "shorttext";
		}
		Visualization vis = new Visualization();
		vis.add("graph", graph);
		vis.setRendererFactory(new DefaultRendererFactory(new LabelRenderer(labelField)));

		ActionList colors = new ActionList();
		colors.add(new ColorAction("graph.nodes", VisualItem.FILLCOLOR, ColorLib.rgb(200, 220, 255)));
		colors.add(new ColorAction("graph.nodes", VisualItem.TEXTCOLOR, ColorLib.gray(0)));
		colors.add(new ColorAction("graph.edges", VisualItem.STROKECOLOR, ColorLib.gray(150)));
		// INFINITY keeps this list running until it is stopped, so colours, a layout step and a
		// repaint repeat on every cycle.
		ActionList layout = new ActionList(Activity.INFINITY);
		layout.add(colors);
		layout.add(new ForceDirectedLayout("graph"));
		layout.add(new RepaintAction());
		vis.putAction("layout", layout);

		Display display = new Display(vis);
		// The pan below moves by half of this size; change both together.
		display.setSize(600, 500);
		// the layout spreads the nodes around (0,0): that point goes to the middle
		display.pan(300, 250);
		display.addControlListener(new DragControl());
		display.addControlListener(new PanControl());
		display.addControlListener(new ZoomControl());
		vis.run("layout");
		return display;
	}
}
