/*
 * Builds a Swing window that shows a scope hierarchy as a tree, with an HTML pane underneath
 * describing the selected node. renderScope walks a Scope recursively and turns its child scopes
 * and symbols into DefaultMutableTreeNode labels. display then shows those nodes in a split pane.
 * A selection listener rebuilds a dotted name from the labels on the selected path and looks it up
 * in the project scope held by OPProjectManager, not in rootScope. main loads a zip-compressed
 * serialized string table and scope from a file and opens the window for that scope.
 */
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
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Class to render a tree from a scope.
 * <p/>
 * From a given scope a tree is rendered. All sub-scopes and their symbols are inserted as nodes in the tree.
 */
public class ScopeTree {

    ///instance attributes

    /**
     * Scope which is rendered as a tree.
     */
    Scope rootScope;

    /**
     * Action which is performed when the main windows closes.
     */
    int closeAction = JFrame.EXIT_ON_CLOSE;

    /**
     * constant to inidicate that on close the main window exists the application.
     */
    public static int EXIT_ON_CLOSE = JFrame.EXIT_ON_CLOSE;
    /**
     * constant to inidicate that on close the main window is only discarded.
     */
    public static int DISPOSE_ON_CLOSE = JFrame.DISPOSE_ON_CLOSE;

    /**
     * Flag to indicate whether the 'nice' system wide look and feel is used.
     */
    private static boolean useSystemLookAndFeel = true;


    ///constructor

    public ScopeTree(Scope scope) {
        // Only the reference is stored; no nodes are built until display() is called.
        rootScope = scope;
    }


    ///public methods

    public void display(DefaultMutableTreeNode root) {
        // The look and feel is set globally through UIManager before any component is created; a
        // failure only prints a message and keeps the default look.
        if (useSystemLookAndFeel) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) {
                System.err.println("Couldn't use system look and feel.");
            }
        }

        // The tree uses whatever node structure is passed in, but selection handling still
        // resolves the node labels against the project scope.
        JTree tree = new JTree(root);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JFrame.setDefaultLookAndFeelDecorated(true);

        // Single selection makes getLastSelectedPathComponent name exactly the one node that the
        // pane describes.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        JScrollPane treeView = new JScrollPane(tree);

        panel.add(treeView, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(500, 600));

        // Add html page    
        JEditorPane htmlPane = new JEditorPane();
        htmlPane.setContentType("text/html");
        HTMLEditorKit htmlkit = new HTMLEditorKit();
        StyleSheet stylesheet = new StyleSheet();
        // These rules style the table markup that the listener wraps around each getHtmlInfoString
        // result.
        stylesheet.addRule("table { background-color:#999999; }");
        stylesheet.addRule("th { background-color:#BBBBBB; font-weight:bold; }");
        stylesheet.addRule("td { background-color:#DDDDDD; }");
        htmlkit.setStyleSheet(stylesheet);
        htmlPane.setEditorKit(htmlkit);
        htmlPane.setEditable(false);
        JScrollPane htmlView = new JScrollPane(htmlPane);

        // When pack() runs, these preferred heights of 400 and 200 make the tree take about two
        // thirds of the split pane's height.
        treeView.setPreferredSize(new Dimension(500, 400));
        htmlPane.setPreferredSize(new Dimension(500, 200));

        // The decoration flag only affects frames created after it is set, so it must precede the
        // JFrame constructor.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JFrame frame = new JFrame("Scope-Tree: " + rootScope.getFullName());
        // closeAction is read only here, so setCloseAction must be called before display to have
        // any effect.
        frame.setDefaultCloseOperation(closeAction);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(treeView);
        splitPane.setBottomComponent(htmlView);

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {

                // With single selection this is the selected node; it is null when the selection
                // is cleared.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

                if (node == null) return;

                node.getUserObject();

                // A leaf is a symbol, a "(empty)" placeholder or a scope with no children. Each
                // label is cut at its first space to drop suffixes such as " {Scope}" or "
                // (primary)". For example, the labels "Project", "Unit1 (primary)" and "Foo {Var}"
                // give ".Project.Unit1.Foo".
                if (node.isLeaf()) {

                    String dottedPath = "";
                    for (int i = 0; i < e.getPath().getPath().length; i++) {
                        String currentPathcomp = e.getPath().getPath()[i].toString();
                        if (currentPathcomp.indexOf(" ") != -1) {
                            dottedPath += "." + currentPathcomp.substring(0, currentPathcomp.indexOf(" "));
                        }
                        else {
                            dottedPath += "." + currentPathcomp;
                        }
                    }
                    // The leading dot and the last component are removed to name the enclosing
                    // scope, for example "Project.Unit1"; the last name is resolved separately
                    // below.
                    String path = dottedPath.substring(1, dottedPath.lastIndexOf("."));

                    Scope scope = OPProjectManager.getProjectScope().getPartialSubScope(path);

                    // This check runs only when the JVM has assertions enabled.
                    assert((dottedPath != null) && (scope != null));

                    Symbol sym = null;
                    // Resolves only the last name, "Foo" in the example, within the enclosing
                    // scope. If nothing resolves, the pane keeps its previous text.
                    sym = new ScopingEngine(scope).resolve(dottedPath.substring(dottedPath.lastIndexOf(".") + 1));

                    if (sym != null) {
                        htmlPane.setText("<table cellspacing=\"1\" cellpadding=\"1\">" + sym.getHtmlInfoString() + "</table>");

                    }
                }

                // For a non-leaf node the full dotted path names the scope itself, so only the
                // leading dot is stripped.
                if (!node.isLeaf()) {
                    String dottedPath = "";
                    for (int i = 0; i < e.getPath().getPath().length; i++) {
                        String currentPathcomp = e.getPath().getPath()[i].toString();
                        if (currentPathcomp.indexOf(" ") != -1) {
                            dottedPath += "." + currentPathcomp.substring(0, currentPathcomp.indexOf(" "));
                        }
                        else {
                            dottedPath += "." + currentPathcomp;
                        }
                    }
                    dottedPath = dottedPath.substring(1);

                    StringBuffer paneText = new StringBuffer();
                    paneText.append("<table cellspacing=\"0\" cellpadding=\"1\">" +
                            OPProjectManager.getProjectScope().getPartialSubScope(dottedPath).getHtmlInfoString() + "</table>");


                    Scope scope = OPProjectManager.getProjectScope().getPartialSubScope(dottedPath);

                    // The root scope's info is appended a second time after the table. A
                    // compilation unit gets a heading, plus its project list entry, unless it is
                    // the unresolved-symbol scope, which gets only the heading.
                    if (scope.isRootScope()) {
                        paneText.append(scope.getHtmlInfoString());
                        
                    }
                    else {
                        if (scope.isCompilationUnit()) {
                            ProjectListEntry pe = OPProjectManager.getProjectListEntry(scope.getName());
                            if (scope.equals(OPProjectManager.getUnresolvedScope())) {
                                paneText.append("<h3>Unresolved Symbol Scope:</h3>");
                                
                            }
                            else {
                                paneText.append("<h3>Project list entry:</h3>");
                                paneText.append(pe.getHtmlInfoString());
                                
                            }
                        }
                    }

                    // Replaces the pane contents on every non-leaf selection.
                    htmlPane.setText(paneText.toString());

                }
            }
        }
        );


        // The split pane, which holds the tree view and the HTML view, becomes the frame content.
        // pack() then sizes the frame from the preferred sizes set above.
        frame.setContentPane(splitPane);
        frame.pack();

        frame.setVisible(true);
    }

    /**
     * Render a tree from the root scope given on construction of this class.
     */
    public void display() {
        // The whole tree is built eagerly, so building time grows with the number of scopes and
        // symbols.
        DefaultMutableTreeNode root = renderScope(rootScope);

        display(root);
    }

    ///private (helper) methods

    /**
     * Class to sort Symbols by name.
     */
    private class SymbolComparator implements Comparator {
        /**
         * Non-Symbol pairs compare as equal; Collections.sort is stable, so they keep their
         * relative order.
         */
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof Symbol) && (o2 instanceof Symbol))
                return (((Symbol) o1).getName().compareTo(((Symbol) o2).getName()));
            else
                return 0;
        }
    }

    /**
     * Class to sort Scopes by name.
     */
    private class ScopeComparator implements Comparator {
        /**
         * A scope named "[Unresolved]" (any case) is placed after every other scope.
         */
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof Scope) && (o2 instanceof Scope)) {
                // get unresolved to the end
                if (((Scope) o1).getName().equalsIgnoreCase("[Unresolved]")) {
                    return 1;
                }
                else if (((Scope) o2).getName().equalsIgnoreCase("[Unresolved]")) {
                    return -1;

                }
                else {

                    // String.compareTo is case-sensitive, so uppercase names sort first: "Zeta"
                    // comes before "alpha".
                    return (((Scope) o1).getName().compareTo(((Scope) o2).getName()));
                }
            }
            return 0;
        }
    }

    /**
     * Helper method: Render a tree from this scope.
     * For this the scope is displayed as single node in a DefaultMutableTreeNode. Then
     * for each subsheets and each symbol in that their corresponding scope or any other
     * symbol recursively child nodes are rendered and inserted into the parent node.
     *
     * @param scope Scope that is turned into a tree.
     * @return DefaultMutableTreeNode with tree rooted with the scope.
     */
    private DefaultMutableTreeNode renderScope(Scope scope) {

        DefaultMutableTreeNode currentNode;

        
        // The project list entry is looked up by the lower-cased name. A found entry yields labels
        // such as "Unit1 (interface)*", where "*" marks an entry that has not been analyzed yet.
        ProjectListEntry pe = OPProjectManager.getProjectListEntry(scope.getName().toLowerCase());
        if (pe != null) {
            // This scope has a project list entry
            String suffix = "";
            if (pe.isPrimaryProjectFile())
                suffix += " (primary)";
            else suffix += " (interface)";
            if (!pe.isAnalyzed())
                suffix += "*";
            currentNode = new DefaultMutableTreeNode(scope.getName() + suffix);
        }
        else {
            // A scope without a parent, such as the top scope, is labelled with its plain name.
            if ((scope == null) || (scope.getParent() == null)) {
                currentNode = new DefaultMutableTreeNode(scope.getName());
            }
            else {
                // When the scope's corresponding symbol is SubScoped, the label shows that
                // symbol's simple class name: for class "a.b.Foo" the label ends in " {Foo}".
                if ((scope.getCorrespondingSymbol() != null) && (scope.getCorrespondingSymbol().isInstanceOf("SubScoped"))) {
                    String className = scope.getCorrespondingSymbol().getClass().getName();
                    className = className.substring(className.lastIndexOf('.') + 1);

                    currentNode = new DefaultMutableTreeNode(scope.getName() + " {" + className + "}");
                }
                else {
                    currentNode = new DefaultMutableTreeNode(scope.getName() + " {Scope}");
                }
            }
        }

        // The child scopes are copied into a new Vector, so sorting does not reorder the scope's
        // own collection.
        Vector childScopes = new Vector(scope.getChildScopes());
        Collections.sort(childScopes, new ScopeComparator());
        // Collects the child scope names so that a symbol sharing a name with a child scope is not
        // listed a second time as a plain node.
        List childScopeNames = new Vector();

        if (scope.getChildScopes().size() > 0) {
            ListIterator li = childScopes.listIterator();

            while (li.hasNext()) {
                Scope currentSubScope = (Scope) li.next();

                // Recursion depth equals the nesting depth of the scopes; child scope nodes come
                // before symbol nodes.
                currentNode.add(renderScope(currentSubScope));

                childScopeNames.add(currentSubScope.getName());
            }
        }

        if (scope.getSymbols().size() > 0) {
            Vector symbolTable = new Vector(scope.getSymbols());
            Collections.sort(symbolTable, new SymbolComparator());

            ListIterator li = symbolTable.listIterator();

            while (li.hasNext()) {
                Symbol currentSymbol = (Symbol) li.next();

                // List.contains uses equals, so the name match is case-sensitive.
                if (!childScopeNames.contains(currentSymbol.getName())) {
                    currentNode.add(
                            new DefaultMutableTreeNode(
                                    currentSymbol.getName() + " {" + currentSymbol.getClass().getName().substring(currentSymbol.getClass().getName().lastIndexOf(".") + 1) + "}"
                            )
                    );
                }
            }
        }

        // The placeholder keeps an empty scope a non-leaf, so selecting it is handled as a scope.
        // A scope named "[error]" is given no placeholder and so appears as a leaf.
        if ((scope.getSymbols().size() == 0) && (scope.getChildScopes().size() == 0) && !(scope.getName().equalsIgnoreCase("[error]"))) {
            currentNode.add(new DefaultMutableTreeNode("(empty)"));
        }

        return currentNode;
    }

    ///setters and getters

    public void setCloseAction(int closeAction) {
        // The value is read only when display builds the frame.
        this.closeAction = closeAction;
    }


    ///main method for tesing of this class

    public static void main(String[] argv) {

        // The input file path is the first argument; with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        String filename = argv[0];
        Scope scope = null;
        try {
            // create data inputstream from disk file
            FileInputStream fis = new FileInputStream(filename);
            // create zip decompression inputstream from data inputstream
            ZipInputStream zis = new ZipInputStream(fis);
            // position on the zip entry
            zis.getNextEntry();

            // create the serialized object input stream from the zip entry
            ObjectInputStream ois = new ObjectInputStream(zis);

            // Objects are read from the first zip entry in the order they were written: first the
            // Hashtable string table, then the Scope.
            StringTabelle.setTable((Hashtable) ois.readObject());
            scope = (Scope) ois.readObject();
            ois.close();
            zis.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Any exception above leaves scope null, so no window is opened.
        if (scope != null) {
            ScopeTree st = new ScopeTree(scope);
            st.display();
        }
    }

    private Scope getRootScope() {
        return rootScope;
    }

    private void setRootScope(Scope scope) {
        rootScope = scope;
    }

}
