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
 * This class is a lightweight component to view ASTs as a JTree.
 */
public class JExpandableTreeASTPanel extends JTreeASTPanel implements OPParserTokenTypes {
  public JTree tree;

  // Constructor
  public JExpandableTreeASTPanel( TreeModel tm, TreeSelectionListener tl ) {
    super( tm, tl );
    setLayout( new BorderLayout() );

    tree = new JTree( tm );
    tree.putClientProperty( "JTree.lineStyle", "Angled" );
    if ( tl != null ) tree.addTreeSelectionListener( tl );

    JScrollPane sp = new JScrollPane();
    sp.getViewport().add( tree );
    add( sp, BorderLayout.CENTER );
  }

  public void expandAll( boolean expand ) {
    TreeModel tm = tree.getModel();

    CommonAST root = ( CommonAST ) tm.getRoot();

    expandAll( new TreePath( root ), expand );
  }

  boolean expandFlag = false;
  long nodeCount = 0;

  /**
   * Expands or collapses the given path and all paths below it.
   *
   * @param parent path to start from
   * @param expand true to expand, false to collapse
   */
  public void expandAll( TreePath parent, boolean expand ) {
    // Traverse children
    AST node = ( AST ) parent.getLastPathComponent();
    if ( node.getNumberOfChildren() >= 0 ) {
      for ( AST e = node.getFirstChild(); e != null; e = e.getNextSibling() ) {
        TreePath path = parent.pathByAddingChild( e );
        if ( !expandFlag && e instanceof CommonAST ) {
        }
        expandAll( path, expand );
      }
    }

    // Expansion or collapse must be done bottom-up
    if ( expand )
      tree.expandPath( parent );
    else
      tree.collapsePath( parent );
  }

  public TreePath find( String name ) {
    TreeModel tm = tree.getModel();
    CommonAST root = ( CommonAST ) tm.getRoot();
    TreePath node = null;
    TreePath tree = new TreePath( root );
    placesOfDiscovery = new Vector();
    findInSubtree( tree, name );
    System.out.println( "#-# " + placesOfDiscovery.toString() );
    return node;
  }

  private TreePath find( TreePath parent, String name ) {
    AST node = ( AST ) parent.getLastPathComponent();
    if ( node.getText().compareToIgnoreCase( name ) == 0 )
      return parent;

    if ( node.getNumberOfChildren() >= 0 ) {
      AST e = node.getFirstChild();
      if ( e != null ) {
        // Traverse children
        for ( ; e != null; e = e.getNextSibling() ) {
          TreePath path = parent.pathByAddingChild( e );
          if ( e instanceof CommonAST ) {
            TreePath found = null;
            found = find( path, name );
            if ( found != null ) return found;
          }
        }
      }
      else if ( node.getText().compareToIgnoreCase( name ) == 0 ) return parent;
    }

    return null;
  }

  Vector placesOfDiscovery = null;

  public Vector findInTree( String searchString ) {
    TreeModel tm = tree.getModel();
    CommonAST root = ( CommonAST ) tm.getRoot();
    TreePath node = null;
    TreePath tree = new TreePath( root );
    placesOfDiscovery = new Vector();
    findInSubtree( tree, searchString );
    return placesOfDiscovery;
  }

  private void findInSubtree( TreePath subtree, String searchString ) {
    AST rootNode = ( AST ) ( subtree.getLastPathComponent() );
    if ( rootNode.getText().equalsIgnoreCase( searchString ) ) {
      placesOfDiscovery.addElement( subtree );
    }
    else {
      if ( rootNode.getNumberOfChildren() >= 0 ) {
        AST node = rootNode.getFirstChild();
        if ( node != null ) {
          do {
            findInSubtree( subtree.pathByAddingChild( node ), searchString );
          } while ( ( node = node.getNextSibling() ) != null );
        }
      }
    }
  }
}
