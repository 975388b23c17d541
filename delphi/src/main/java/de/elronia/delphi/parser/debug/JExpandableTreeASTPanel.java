/*
 * A JTree view of an AST in which the AST nodes themselves are the path elements, with recursive
 * expand or collapse and case-insensitive search on node text. Both operations walk first-child
 * and next-sibling links depth-first and build each TreePath by appending a child to its parent's
 * path. The searches share placesOfDiscovery and replace it on every call, so each call returns a
 * new result list. The model's root must be a CommonAST because the root is cast to that type.
 */
package de.elronia.delphi.parser.debug;

import antlr.CommonAST;
import antlr.collections.AST;
import antlr.debug.misc.JTreeASTPanel;

import de.elronia.delphi.parser.OPParserTokenTypes;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This JPanel uses JTree to show an AST.
 *
 * @see ExpandableASTFrame
 */
public class JExpandableTreeASTPanel extends JTreeASTPanel implements OPParserTokenTypes
{
  public JTree tree;
  boolean expandFlag = false;
  long nodeCount = 0;

  public JExpandableTreeASTPanel(TreeModel tm, TreeSelectionListener tsl)
  {
    super(tm, tsl);

    setLayout(new BorderLayout());

    // Create a JTree and tell it to display our model
    tree= new JTree(tm);
    tree.putClientProperty("JTree.lineStyle", "Angled");
    // A null listener is allowed and only leaves the tree without a selection listener.
    if (tsl != null) tree.addTreeSelectionListener(tsl);

    // Add the tree and a scrollbar
    JScrollPane sp= new JScrollPane();
    sp.getViewport().add(tree);
    add(sp, BorderLayout.CENTER);
  }

  public void expandAll(boolean expand)
  {
    TreeModel tm = tree.getModel();
    CommonAST root = (CommonAST)tm.getRoot();
    expandAll(new TreePath(root), expand);
  }
  /**
   * Children are handled before the parent itself is expanded or collapsed. The recursion
   * therefore goes as deep as the subtree, and collapsing closes the deepest paths first.
   */
  public void expandAll(TreePath parent, boolean expand)
  {
    // traverse children
    AST node = (AST) parent.getLastPathComponent();
    if (node.getNumberOfChildren() >= 0)
    {
      AST child = node.getFirstChild( );
      if (child != null)
      {
        TreePath path = parent.pathByAddingChild(child);
        if (!expandFlag)
        {
          boolean isCommonAST = child instanceof CommonAST;
        }
        expandAll(path, expand);
        while ((child = child.getNextSibling( )) != null)
        {
          path = parent.pathByAddingChild(child);
          if (!expandFlag)
          {
            boolean isCommonAST = child instanceof CommonAST;
          }
          expandAll(path, expand);
        }
      }
    }

    if (expand)
    {
      tree.expandPath(parent);
    }
    else
    {
      tree.collapsePath(parent);
    }
  }

  /**
   * Collects every match through findInSubtree, prints the list, and returns the first match in
   * pre-order, or null if nothing matches.
   */
  public TreePath find(String name)
  {
    TreeModel tm = tree.getModel();
    CommonAST root = (CommonAST)tm.getRoot();
    TreePath node = null;
    TreePath rootPath= new TreePath(root);
    placesOfDiscovery= new Vector();
    findInSubtree(rootPath, name);
    System.out.println("#-# " + placesOfDiscovery);
    if (!placesOfDiscovery.isEmpty()) node = (TreePath) placesOfDiscovery.firstElement();
    return node;
  }
  /**
   * Returns the first depth-first match or null. It checks a node's own text before its children
   * and descends only into children that are CommonAST instances.
   */
  private TreePath find(TreePath parent, String name)
  {
    // traverse children
    AST node = (AST) parent.getLastPathComponent();
    if (node.getText().compareToIgnoreCase(name) == 0) return parent;
    if (node.getNumberOfChildren() >= 0)
    {
      AST child = node.getFirstChild( );
      if (child != null)
      {
        TreePath path = parent.pathByAddingChild(child);
        TreePath found = null;
        if (child instanceof CommonAST)
        {
          found = find(path, name);
          if (found != null) return found;
        }
        while ((child = child.getNextSibling( )) != null)
        {
          path = parent.pathByAddingChild(child);
          if (child instanceof CommonAST)
          {
            TreePath currentPlaceOfDiscovery = null;
            currentPlaceOfDiscovery = find(path, name);
            if (currentPlaceOfDiscovery != null) return currentPlaceOfDiscovery;
          }
        }
        // Reached only when no child subtree matched.
        return null;
      }
      else
      {
        if (node.getText().compareToIgnoreCase(name) == 0)
        {
          return parent;
        }
      }
    }
    return null;
  }

  /**
   * Holds the paths found by the most recent findInTree or find call.
   */
  Vector placesOfDiscovery = null;

  public Vector findInTree(String searchString)
  {
    TreeModel tm = tree.getModel();
    CommonAST root = (CommonAST)tm.getRoot();
    TreePath node = null;
    TreePath rootPath= new TreePath(root);
    placesOfDiscovery= new Vector();
    findInSubtree(rootPath, searchString);
    return placesOfDiscovery;
  }

  /**
   * Pre-order search that records a matching node and does not visit its descendants. For example,
   * if a node "a" has a child "A", searching "a" records only the path to the outer node.
   */
  private void findInSubtree(TreePath subtree, String searchString)
  {
    AST rootNode = (AST) subtree.getLastPathComponent();
    if (rootNode.getText().equalsIgnoreCase(searchString))
    {
      placesOfDiscovery.addElement(subtree);
    }
    else if (rootNode.getNumberOfChildren() >= 0)
    {
      AST node = rootNode.getFirstChild( );
      if (node != null)
      {
        do
        {
          // Each sibling gets its own path that extends this subtree's path, so every recorded
          // path runs from the root.
          findInSubtree(subtree.pathByAddingChild(node), searchString);
        } while( (node = node.getNextSibling( )) != null );
      }
    }
  }

}
