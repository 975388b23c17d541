/*
 * Reads the integer fileid applet parameter and installs the panel from VisualView.demo as
 * content.
 */
import prefuse.util.ui.JPrefuseApplet;

public class VisualApplet extends JPrefuseApplet {

    public void init() {
		  int fileid = Integer.parseInt(this.getParameter("fileid"));
		  setContentPane(VisualView.demo(fileid, this.getCodeBase(), this.getAppletContext(), "socialnet.xml", "asdf"));	
    }

}
