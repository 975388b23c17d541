package de.elronia.delphi.parser.debug;

import antlr.ASTFactory;
import antlr.CommonAST;
import antlr.Parser;
import antlr.collections.AST;

import java.awt.Point;
import java.util.ListIterator;

import javax.swing.tree.TreePath;

public class CommonASTFrame {
  /**
   * Shows the given AST in an expandable tree frame, using the parser's token names.
   */
  public static void show( Parser parser, CommonAST t, String title, Point screenLocation ) {
    show( parser.getTokenNames(), t, title, screenLocation );
  }

  /**
   * Shows the given AST in an expandable tree frame and selects all nodes matching the search string.
   */
  public static void show( String[] tokenNames, CommonAST t, String title, Point screenLocation ) {
    String searchString = "Fields15";
    boolean expandAll = false;
    CommonAST.setVerboseStringConversion( true, tokenNames );

    ASTFactory factory = new ASTFactory();
    AST r = factory.create( 0, "AST ROOT" );
    r.setFirstChild( t );

    ExpandableASTFrame frame = new ExpandableASTFrame( title, r );
    if ( searchString != null ) {
      ListIterator i = frame.tp.findInTree( searchString ).listIterator();
      TreePath firstHit = null;
      while ( i.hasNext() ) {
        TreePath tpath = ( TreePath ) i.next();
        if ( firstHit == null ) firstHit = tpath;
        if ( tpath != null ) {
          frame.tp.tree.addSelectionPath( tpath );
          frame.tp.expandAll( tpath, true );
          if ( tpath.getParentPath() != null ) frame.tp.expandAll( tpath.getParentPath(), true );
        }
      }
      if ( firstHit != null ) frame.tp.tree.scrollPathToVisible( firstHit );
    }
    else if ( expandAll ) frame.tp.expandAll( true );

    frame.setSize( 400, 996 );
    frame.setLocation( screenLocation );
    frame.setVisible( true );
  }
}
