/*
 * A Swing frame that shows an AST in a JExpandableTreeASTPanel and exposes that panel as the
 * public field tp, so callers can search, select and expand nodes directly. Each selection change
 * prints the selected node and its whole path to standard output. Pressing the 5 key expands the
 * entire tree, and closing the window hides and disposes the frame.
 */
package de.elronia.delphi.parser.debug;

import antlr.collections.AST;
import antlr.debug.misc.ASTFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A frame containing a JExpandableTreeASTPanel (for viewing Abstract syntax trees).
 */
public class ExpandableASTFrame extends ASTFrame
{
	static final int WIDTH= 200;
	static final int HEIGHT= 300;
	public JExpandableTreeASTPanel tp;

  class MyTreeSelectionListener implements TreeSelectionListener
  {
    public void valueChanged(TreeSelectionEvent e)
    {
      TreePath path = e.getPath();

      System.out.println("Selected: " + path.getLastPathComponent());

      // The path array runs from the root to the selected node, so selecting a grandchild prints
      // three entries, each prefixed with an arrow.
      Object[] elements = path.getPath();
      for (int i=0; i<elements.length; i++)
        System.out.print("->"+elements[i]);
      System.out.println();
    }
  }

	public ExpandableASTFrame(String lab, AST r)
	{
		super(lab, r);
    TreeSelectionListener tsl = new MyTreeSelectionListener();

		tp= new JExpandableTreeASTPanel(new JExpandableTreeASTModel(r), tsl);
		Container content= getContentPane();
		content.add(tp, BorderLayout.CENTER);
		// Dispose when closed
		this.addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// The cast holds because this listener is registered only on this frame.
					Frame f= (Frame) e.getSource();
					f.setVisible(false);
					f.dispose();
				}
			}
		);

		tp.tree.addKeyListener(
		  new KeyAdapter()
		  {
		    public void keyPressed(KeyEvent e)
		    {
		      if (e.getKeyCode() == KeyEvent.VK_F5)
		        System.out.println("ssss");
		      else if (e.getKeyCode() == KeyEvent.VK_5)
		          expandAll(true);
		    }
		  }
		);


		setSize(WIDTH, HEIGHT);
	}

	public void expandAll(boolean expand)
	{
	 	tp.expandAll(expand);
	}
	/**
	 * The parameter named tp shadows the panel field, which is why the call goes through this.tp.
	 */
	public void expand(TreePath tp, boolean expand)
	{
	 	this.tp.expandAll(tp, expand);
	}
}
