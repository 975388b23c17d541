package de.elronia.delphi.parser.debug;

import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.ProjectListEntry;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.ScopingEngine;
import de.elronia.delphi.symbols.StringTabelle;
import de.elronia.delphi.symbols.Symbol;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class ScopeTree
{
  Scope rootScope;
  int closeAction = WindowConstants.EXIT_ON_CLOSE;

  public static int EXIT_ON_CLOSE = WindowConstants.EXIT_ON_CLOSE;
  public static int DISPOSE_ON_CLOSE = WindowConstants.DISPOSE_ON_CLOSE;

  private static boolean  useSystemLookAndFeel = true;

  public ScopeTree(Scope scope)
  {
    rootScope = scope;
  }

  public void display(DefaultMutableTreeNode root)
  {
    final DefaultMutableTreeNode rootNode = root;
    if (useSystemLookAndFeel)
    {
      try
      {
        UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
      }
      catch (Exception e)
      {
        System.err.println("Couldn't use system look and feel.");
      }
    }

    final JTree tree = new JTree(rootNode);

    JPanel panel = new JPanel();

    panel.setLayout(new BorderLayout());

    JFrame.setDefaultLookAndFeelDecorated(true);

     tree.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);

    // Create the scroll pane and add the tree to it.
    JScrollPane treeView = new JScrollPane(tree);
    panel.add(treeView, BorderLayout.CENTER);
    panel.setPreferredSize(new Dimension(500, 600));

    final JEditorPane htmlPane = new JEditorPane();
    htmlPane.setContentType("text/html");

    HTMLEditorKit htmlkit = new HTMLEditorKit();
    StyleSheet stylesheet = new StyleSheet();
    stylesheet.addRule("table { background-color:#999999; }");
    stylesheet.addRule("th { background-color:#BBBBBB; font-weight:bold; }");
    stylesheet.addRule("td { background-color:#DDDDDD; }");
    htmlkit.setStyleSheet(stylesheet);
    htmlPane.setEditorKit(htmlkit);
    htmlPane.setEditable(false);
    JScrollPane htmlView = new JScrollPane(htmlPane);

    treeView.setPreferredSize(new Dimension(500, 400));
    htmlPane.setPreferredSize(new Dimension(500, 200));

    JFrame.setDefaultLookAndFeelDecorated(true);

    // Display it all in a scrolling window and make the window appear
    JFrame frame = new JFrame("Scope-Tree: "+rootScope.getFullName());
    frame.setDefaultCloseOperation(closeAction);

    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setTopComponent(treeView);
    splitPane.setBottomComponent(htmlView);

    tree.addTreeSelectionListener(new TreeSelectionListener()
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                               tree.getLastSelectedPathComponent();
            if (node == null) return;

            Object nodeInfo = node.getUserObject();
            if (node.isLeaf())
            {
              String temp = "";
              for (int i=0; i<e.getPath().getPath().length; i++)
              {
                String currentPathcomp = e.getPath().getPath()[i].toString();
                if ( currentPathcomp.indexOf(" ") != -1)
                {
                  temp += ".".concat(currentPathcomp.substring(0,currentPathcomp.indexOf(" ")));
                }
                else
                {
                  temp += ".".concat(currentPathcomp);
                }
              }
              String path = temp.substring(1,temp.lastIndexOf("."));
              Scope scope = OPProjectManager.getProjectScope().getPartialSubScope(path);
              assert(temp != null && scope != null);
              Symbol sym = null;
              sym = (new ScopingEngine(scope)).resolve(temp.substring(temp.lastIndexOf(".")+1));
              if (sym != null) htmlPane.setText("<table cellspacing=\"1\" cellpadding=\"1\">"+sym.getHtmlInfoString()+"</table>");
            }
            if (node.isLeaf() == false)
            {
              // Reconstruct the scope path from the tree path
              String temp = "";
              for (int i=0; i<e.getPath().getPath().length; i++)
              {
                String currentPathcomp = e.getPath().getPath()[i].toString();
                if ( currentPathcomp.indexOf(" ") != -1)
                {
                  temp += ".".concat(currentPathcomp.substring(0,currentPathcomp.indexOf(" ")));
                }
                else
                {
                  temp += ".".concat(currentPathcomp);
                }
              }
              temp = temp.substring(1);
              StringBuffer paneText = new StringBuffer();
              paneText.append("<table cellspacing=\"0\" cellpadding=\"1\">"+OPProjectManager.getProjectScope().getPartialSubScope(temp).getHtmlInfoString()+"</table>");
              // append scope info
              Scope scope = OPProjectManager.getProjectScope().getPartialSubScope(temp);
              if (scope.isRootScope() == false)
              {
                if (scope.isCompilationUnit())
                {
                  ProjectListEntry pe = OPProjectManager.getProjectListEntry(scope.getName());
                  if (scope.equals(OPProjectManager.getUnresolvedScope()))
                    paneText.append("<h3>Unresolved Symbol Scope:</h3>");
                  else
                  {
                    paneText.append("<h3>Project list entry:</h3>");
                    paneText.append(pe.getHtmlInfoString());
                  }
                }
              }
              else
                paneText.append(scope.getHtmlInfoString());

              htmlPane.setText(paneText.toString());
            }
        }
    });
    frame.setContentPane(splitPane);

    frame.pack();
    frame.setVisible(true);
  }

  public void display()
  {
    DefaultMutableTreeNode root = renderScope(rootScope);
    display(root);
  }

  private DefaultMutableTreeNode renderScope(Scope scope)
  {
    // add Name of scope
    DefaultMutableTreeNode currentNode;
    ProjectListEntry pe = OPProjectManager.getProjectListEntry(scope.getName().toLowerCase());
    if (pe != null)
    {
      String append = "";
      if (pe.isPrimaryProjectFile()) append += " (primary)";
      else append += " (interface)";
      if (pe.isAnalyzed() == false) append += "*";
      currentNode = new DefaultMutableTreeNode(scope.getName()+append);
    }
    else if (scope != null && scope.getParent() != null)
    {
      if (scope.getCorrespondingSymbol() != null && scope.getCorrespondingSymbol().isInstanceOf("SubScoped"))
      {
        String className = scope.getCorrespondingSymbol().getClass().getName();
        className = className.substring(className.lastIndexOf('.')+1);
        currentNode = new DefaultMutableTreeNode(scope.getName()+" {"+className+"}");
      }
      else
        currentNode = new DefaultMutableTreeNode(scope.getName()+" {Scope}");
    }
    else
    {
      currentNode = new DefaultMutableTreeNode(scope.getName());
    }

    // add name of all subscope rootNodes
    Vector childScopes = new Vector(scope.getChildScopes());
    Collections.sort(childScopes,new ScopeComparator());

    List childScopeNames = new Vector();
    if (scope.getChildScopes().size() > 0)
    {
      ListIterator li = childScopes.listIterator();
      while (li.hasNext())
      {

        Scope currentSubScope = (Scope)li.next();
        currentNode.add(renderScope(currentSubScope));
        childScopeNames.add(currentSubScope.getName());
      }
    }

    // add the leafs for all symbol rootNodes
    if (scope.getSymbols().size() > 0)
    {
      Vector symbolTable = new Vector(scope.getSymbols());
      Collections.sort(symbolTable,new SymbolComparator());

      ListIterator li = symbolTable.listIterator();
      while (li.hasNext())
      {
        Symbol currentSymbol = (Symbol)li.next();
        if (!childScopeNames.contains(currentSymbol.getName()))
        {
          currentNode.add(new DefaultMutableTreeNode(currentSymbol.getName()
                                                     +" {"
                                                     +currentSymbol.getClass().getName().substring(currentSymbol.getClass().getName().lastIndexOf(".")+1)
                                                     +"}"));
        }
      }
    }

    // add "empty" leaf
    if (scope.getSymbols().size() == 0 && scope.getChildScopes().size() == 0 && scope.getName().equalsIgnoreCase("[error]") == false)
    {
      currentNode.add(new DefaultMutableTreeNode("(empty)"));
    }

    return currentNode;
  }

  public void setCloseAction(int closeAction)
  {
    this.closeAction = closeAction;
  }

  public static void main(String[] argv)
  {
    String filename = argv[0];
    Scope scope = null;
    try
    {
        FileInputStream fis = new FileInputStream(filename);
        ZipInputStream zis = new ZipInputStream(fis);
        zis.getNextEntry(); // assume only one entry in file
        ObjectInputStream ois = new ObjectInputStream(zis);
        StringTabelle.setTable((Hashtable)ois.readObject());
        scope = (Scope)ois.readObject();
        ois.close();
        zis.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    if (scope != null)
    {
      ScopeTree st = new ScopeTree(scope);
      st.display();
    }
  }

  private Scope getRootScope()
  {
    return rootScope;
  }

  private void setRootScope(Scope scope)
  {
    rootScope = scope;
  }

  private class ScopeComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      if (o1 instanceof Scope && o2 instanceof Scope)
      {
        if (((Scope)o1).getName().equalsIgnoreCase("[Unresolved]"))
        {
          return 1;
        }
        else if (((Scope)o2).getName().equalsIgnoreCase("[Unresolved]"))
        {
          return -1;
        }
        else return ((Scope)o1).getName().compareTo(((Scope)o2).getName());
      }
      else return 0;
    }
  }

  private class SymbolComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      if (o1 instanceof Symbol && o2 instanceof Symbol)
      {
        return ((Symbol)o1).getName().compareTo(((Symbol)o2).getName());
      }
      else return 0;
    }
  }

}
