/*
 * Shows a parsed ANTLR tree in a debug window, hung under a synthetic root node, then searches it
 * case-insensitively for a fixed node text. It selects and fully expands every hit, expands each
 * hit's parent, and scrolls the first hit into view. The Parser overload only passes on the
 * parser's token names.
 */
package de.elronia.delphi.parser.debug;

import antlr.ASTFactory;
import antlr.CommonAST;
import antlr.Parser;
import antlr.collections.AST;

import java.awt.Point;
import java.util.ListIterator;

import javax.swing.tree.TreePath;

public class CommonASTFrame
{
  public static void show(Parser parser, CommonAST t, String title, Point screenLocation)
  {
    show(parser.getTokenNames(), t, title, screenLocation);
  }
  public static void show(String[] tokenNames, CommonAST t, String title, Point screenLocation)
  {
    String searchString = "Fields15";
    boolean expandAll = false;

    // Assign the text for the Tree nodes
    CommonAST.setVerboseStringConversion(true, tokenNames);

    ASTFactory factory = new ASTFactory();
    // Type 0 and the text "AST ROOT" give one wrapper root, so the whole sibling list starting at
    // t appears under a single tree root.
    AST r = factory.create(0,"AST ROOT");
    r.setFirstChild(t);

    // Create the frame, tree, and expand the tree
    ExpandableASTFrame frame = new ExpandableASTFrame(title, r);
    ListIterator placesOfDiscovery = frame.tp.findInTree(searchString).listIterator();
    TreePath firstHit = null;
    while (placesOfDiscovery.hasNext())
    {
      TreePath tpath = (TreePath)placesOfDiscovery.next();
      
      // Hits arrive in pre-order, so the first one kept is the topmost, leftmost match, and that
      // is the one scrolled to.
      if (firstHit == null) firstHit = tpath;
      if (tpath != null)
      {
        frame.tp.tree.addSelectionPath(tpath);
        frame.tp.expandAll(tpath, true);
        if (tpath.getParentPath() != null)
          frame.tp.expandAll(tpath.getParentPath(), true);
      }
    }
    if (firstHit != null)
      frame.tp.tree.scrollPathToVisible(firstHit);
    // This size replaces the 200 by 300 default that the frame's constructor sets.
    frame.setSize(400,996);
    frame.setLocation(screenLocation);
    frame.setVisible(true);
  }
}
