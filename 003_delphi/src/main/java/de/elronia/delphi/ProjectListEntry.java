package de.elronia.delphi;

import antlr.ASTFactory;
import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;

import de.elronia.delphi.parser.AsmLexer;
import de.elronia.delphi.parser.OPDeclarationsParser;
import de.elronia.delphi.parser.OPInterface;
import de.elronia.delphi.parser.OPLexer;
import de.elronia.delphi.parser.OPParser;
import de.elronia.delphi.parser.OPReferencesParser;
import de.elronia.delphi.parser.OPTransformer;
import de.elronia.delphi.parser.debug.ExpandableASTFrame;

import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.tree.TreePath;

public class ProjectListEntry {

    private String filename = null;
    private String unitname = null;

    private long totalLines   = 0;
    private long commentLines = 0;
    private long asmLines     = 0;

    private boolean isPrimaryProjectFile;

    private boolean analyzed = false;
    private boolean aborted  = false;
    private boolean excluded = false;


    public ProjectListEntry(String filename, String unitname) {
        this.filename   = filename;
        setExcluded(false);
        setUnitname(unitname);
        setPrimaryProjectFile(false);
    }

    public ProjectListEntry(String filename, String unitname, boolean isPrimaryProjectFile) {
        this.filename   = filename;
        setExcluded(false);
        setUnitname(unitname);
        setPrimaryProjectFile(isPrimaryProjectFile);
    }

    public ProjectListEntry(String filename) {
        this.filename   = filename;
        setExcluded(false);
        setPrimaryProjectFile(false);
    }

    public String getFilename() {
        return filename;
    }

    public String getUnitname() {
        return unitname == null ? null : unitname.toLowerCase();
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public boolean isPrimaryProjectFile() {
        return isPrimaryProjectFile;
    }

    public void setPrimaryProjectFile(boolean isPrimaryProjectFile) {
        this.isPrimaryProjectFile = isPrimaryProjectFile;
    }

    private void readInterfaceDeclarations() {
        String astNodeClass = "de.elronia.delphi.CommonASTWithLineNumber";
        if (filename == null) {
            System.err.println("Unit '" + getUnitname() + "' not found");
            aborted = true;
            return;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            System.err.println("File '" + filename + "' not found.");
            aborted = true;
            return;
        } catch (SecurityException se) {
            System.err.println("Can't read file '" + filename + "'.");
            aborted = true;
            return;
        }

        OPDebug.debugPrintln(1);
        OPDebug.debugPrintln(1, "=============================================================================");
        if (isPrimaryProjectFile()) {
            OPDebug.debugPrintln(1, "*** Reading interface from " + getFilename() + " ***");
        } else {
            OPDebug.debugPrintln(1, "=== Reading interface from " + getFilename() + " ===");
        }
        OPDebug.debugPrintln(1, "=============================================================================");

        OPLexer opLexer = new OPLexer(is);

        asmLines     = opLexer.getAsmLines();
        commentLines = opLexer.getCommentLines();
        totalLines   = opLexer.getCurrentLine();

        OPParser opParser = new OPParser(opLexer);

        if (getFilename() != null) {
            opParser.setCurrentFilename(getFilename());
        }
        opParser.setLexer(opLexer);
        opParser.setASTNodeClass(astNodeClass);

        try {
            opParser.goal();
        } catch (RecognitionException re) {
            OPDebug.logPrint(getFilename() + " - Error while parsing interface", re);
            setAnalyzed(true);
            aborted = true;
            return;
        } catch (TokenStreamException tse) {
            OPDebug.logPrint(getFilename() + " - Error while parsing interface", tse);
            setAnalyzed(true);
            aborted = true;
            return;
        }

        try {
            is.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if ((String)OPProjectManager.getProperties().get("unit-dependencies") != null) {

            OPDebug.debugPrintln(1, "dumping unit-dependencies only ...");
            dumpUnitDependencies(opParser.getUsesList().listIterator());
            setAnalyzed(true);
            return;
        }

        OPTransformer opTransformer = new OPTransformer();
        opTransformer.setASTNodeClass(astNodeClass);
        try {
            opTransformer.goal(opParser.getAST());
        } catch (RecognitionException re) {
            OPDebug.debugPrint(2, "Error in transforming analysis of file " + getFilename() + ". Aborting.");
            OPDebug.logPrint(getFilename() + " - Error while transforming interface", re);
            setAnalyzed(true);
            aborted = true;
            return;
        } catch (Exception ee) {
            OPDebug.debugPrint(2, "Error in transforming analysis of file " + getFilename() + ". Aborting.");
            OPDebug.logPrint(getFilename() + " - Error while transforming interface", ee);
            setAnalyzed(true);
            aborted = true;
            return;
        }

        OPInterface opInterface = new OPInterface();
        opInterface.setASTNodeClass(astNodeClass);
        try {
            opInterface.goal(opTransformer.getAST());
        } catch (RecognitionException re) {
            OPDebug.debugPrint(2, "Error in transforming analysis of file " + getFilename() + ". Aborting.");
            OPDebug.logPrint(getFilename() + " - Error while analysing interface", re);
            setAnalyzed(true);
            aborted = true;
            return;
        } catch (Exception ee) {
            OPDebug.logPrint(getFilename() + " - Error while analysing interface", ee);
            setAnalyzed(true);
            aborted = true;
            return;
        }

        asmLines        = opLexer.getAsmLines();
        commentLines    = opLexer.getCommentLines();
        totalLines      = opLexer.getCurrentLine();
    }


    // debug method
    private void showTreeFrame(OPParser parser, CommonAST tree, String title, Point location) {
        showTreeFrame(parser.getTokenNames(), tree, title, location);
    }

    // debug method
    private void showTreeFrame(String[] tokenNames, CommonAST tree, String title, Point location) {
        String searchString = "Fields15";

        boolean expandAll = false;

        CommonAST.setVerboseStringConversion(true, tokenNames);

        // create a dummy upper root
        ASTFactory ast_factory = new ASTFactory();
        AST root = ast_factory.create(0, "AST ROOT");
        root.setFirstChild(tree);
        ExpandableASTFrame placeFrame = new ExpandableASTFrame(title, root);

        if (searchString != null)
        {
            ListIterator placesOfDiscovery = placeFrame.tp.findInTree(searchString).listIterator();
            TreePath firstHit = null;
            TreePath tpath; 
            while(placesOfDiscovery.hasNext())
            {
                tpath = (TreePath)placesOfDiscovery.next();
                if (firstHit == null) firstHit = tpath;
                if (tpath != null)
                {
                    placeFrame.tp.tree.addSelectionPath(tpath);
                    placeFrame.tp.expandAll(tpath, true);
                    if (tpath.getParentPath() != null)
                    	placeFrame.tp.expandAll(tpath.getParentPath(), true);
                }
            }
            if (firstHit != null)
            	placeFrame.tp.tree.scrollPathToVisible(firstHit);
        }
        else if (expandAll)
            placeFrame.tp.expandAll(true);

        placeFrame.setSize(400, 996);
        placeFrame.setLocation(location);
        placeFrame.setVisible(true);
    }

    public int hashCode() {
      return unitname.toLowerCase().hashCode();
    }

    public String toString() {
        String status;
        if (isPrimaryProjectFile()) {
            status = "Primary";
        } else {
            status = "Secondary";
        }

        if (isAborted()) {
            status += ": aborted";
        } else if (isAnalyzed()) {
            status += ": analyzed";
        } else if (isExcluded()) {
            status += ": excluded";
        }

        return filename + " [" + unitname + "] " + status;
    }

    public long getTotalLines() {
        if (!aborted) {
            return totalLines;
        } else {
            return 0;
        }
    }

    public boolean isExcluded() {
        return this.excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    private void setAnalyzed(boolean all) {
        this.analyzed = all;
    }

    public boolean isAnalyzed() {
        return this.analyzed;
    }

    public boolean isAborted() {
        return this.aborted;
    }

    public String getHtmlInfoString() {
        StringBuffer retStr = new StringBuffer();

        retStr.append("<tr>");
        retStr.append("<th>Unit name:</th>");
        retStr.append("<td>" + getUnitname() + "</td>");
        retStr.append("</tr>");

        retStr.append("<tr>");
        retStr.append("<th>Projekt-File:</th>");
        retStr.append("<td>" + isPrimaryProjectFile() + "</td>");
        retStr.append("</tr>");

        retStr.append("<tr>");
        retStr.append("<th>Filename:</th>");
        retStr.append("<td>" + getFilename() + "</td>");
        retStr.append("</tr>");

        retStr.append("<tr>");
        retStr.append("<th>Lines:</th>");
        retStr.append("<td>" + getTotalLines() + "</td>");
        retStr.append("</tr>");

        retStr.append("<tr>");
        retStr.append("<th>Status:</th>");
        retStr.append("<td>");
         if (isAborted()) {
            retStr.append("aborted");
        } else if (isExcluded()) {
            retStr.append("excluded");
        } else if (isAnalyzed()) {
            retStr.append("analyzed");
        }
        retStr.append("</td>");
        retStr.append("</tr>");


        return retStr.toString();
    }

    private void dumpUnitDependencies(Iterator iter) {
        PrintStream out = OPProjectManager.getUnitDependencySRFStream();
        if (iter.hasNext() && out != null) {
            String unitName = (String) iter.next();
            out.println("Unit\t" + unitName);
            while (iter.hasNext()) {
                String usedUnitName = (String) iter.next();
                out.println("Unit\t" + usedUnitName);
                out.println("uses\t" + unitName + "\t" + usedUnitName);
            }
        }
    }

    private CommonASTWithLineNumber AST = null;

    /**
     * Get the AST for this file.
     *
     * @return a <code>CommonASTWithLineNumber</code> value
     */
    private CommonASTWithLineNumber getAST() {
        return AST;
    }

    /**
     * Set the AST for this file.
     *
     * @param ast a <code>CommonASTWithLineNumber</code> value
     */
    private void setAST(CommonASTWithLineNumber ast) {
        this.AST = ast;
    }

    public void readDeclarations() {
        if (isExcluded()) {
            OPDebug.debugPrintln(1);
            OPDebug.debugPrintln(1, "=============================================================================");
            OPDebug.debugPrintln(1, "=== Skipping excluded file " + getFilename() + " ===");
            OPDebug.debugPrintln(1, "=============================================================================");
            return;
        }
        if (!this.isAnalyzed()) {
            setAnalyzed(true);
            if (!isPrimaryProjectFile()) {
                readInterfaceDeclarations();
                return;
            }
        }

        OPDebug.debugPrintln(1, "Current file " + getFilename() + " ... ");

        String astNodeClass = "de.elronia.delphi.CommonASTWithLineNumber";

        InputStream is = null;
        try {
            is = new FileInputStream(getFilename());
        } catch (FileNotFoundException e) {
            System.err.println("File '" + getFilename() + "' not found.");
            aborted = true;
            return;
        } catch (SecurityException se) {
            System.err.println("Can't read file '" + getFilename() + "'.");
            aborted = true;
            return;
        }

        OPDebug.debugPrintln(1);
        OPDebug.debugPrintln(1, "=============================================================================");
        if (isPrimaryProjectFile()) {
            OPDebug.debugPrintln(1, "*** Parsing input file " + getFilename() + " ***");
        } else {
            OPDebug.debugPrintln(1, "=== Parsing input file " + getFilename() + " ===");

        }
        OPDebug.debugPrintln(1, "=============================================================================");

        // antlr analyses the given file and returns an AST with the program structure.
        OPLexer mainLexer = new OPLexer(is);
        mainLexer.setTokenObjectClass("de.elronia.delphi.symbols.TokenWithStartPosition");
        AsmLexer asmLexer = new AsmLexer(mainLexer.getInputState());
        asmLexer.setTokenObjectClass("antlr.CommonHiddenStreamToken");

        OPLexer.selector.addInputStream(mainLexer, "main");
        OPLexer.selector.addInputStream(asmLexer, "asmlexer");
        OPLexer.selector.select("main"); // start with main lexer



        OPParser parser =  new OPParser(OPLexer.selector);
        if (getFilename() != null)
            parser.setCurrentFilename(getFilename());
        parser.setLexer (mainLexer);
        parser.setASTNodeClass(astNodeClass);

        try {
            parser.goal();
        } catch (RecognitionException re) {
            OPDebug.logPrint(getFilename() + " - Parsing error", re);
            OPDebug.debugPrint(2, "Parsing error in " + getFilename() + ". Aborting analysis.");
            setAnalyzed(true);
            aborted = true;
            return;
        } catch (TokenStreamException tse) {
            OPDebug.logPrint(getFilename() + " - Parsing error", tse);
            OPDebug.debugPrint(2, "Parsing error in " + getFilename() + ". Aborting analysis.");
            setAnalyzed(true);
            aborted = true;
            return;
        }

        try{
            is.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if ((String)OPProjectManager.getProperties().get("unit-dependencies") != null) {
            OPDebug.debugPrintln(1, "dumping unit-dependencies only ...");
            dumpUnitDependencies(parser.getUsesList().listIterator());
            setAnalyzed(true);
            return;
        }

        if (((String)OPProjectManager.getProperties().get("showParseTree")).equalsIgnoreCase("true")) {
            showTreeFrame(parser, (CommonAST)parser.getAST(), "OPParser - " + ((getUnitname() != null) ? getUnitname() : getFilename()), new Point(0, 24));
        }


        // Transforming AST from OPParser
        OPDebug.debugPrintln(1);

        if (isPrimaryProjectFile()) {
            OPDebug.debugPrintln(1, "*** Transforming AST of " + getFilename() + " ***");
        } else {
            OPDebug.debugPrintln(1, "=== Transforming AST of " + getFilename() + " ===");
        }

        OPTransformer opTransformer = new OPTransformer();
        opTransformer.setASTNodeClass(astNodeClass);

        try {
            opTransformer.goal(parser.getAST());
        } catch (RecognitionException re) {
            OPDebug.logPrint(getFilename() + " - Transformation error", re);
            OPDebug.debugPrint(2, "Transformation error in " + getFilename() + ". Aborting analysis.");
            setAnalyzed(true);
            aborted = true;
            return;
        } catch (Exception e) {
            OPDebug.logPrint(getFilename() + " - Transformation error", e);
            OPDebug.debugPrint(2, "Transformation error in " + getFilename() + ". Aborting analysis.");
            setAnalyzed(true);
            aborted = true;
            return;
        }
        if (((String)OPProjectManager.getProperties().get("showTransformedTree")).equalsIgnoreCase("true")) {
            showTreeFrame(parser, (CommonAST)opTransformer.getAST(), "OPTransformer - " + ((getUnitname() != null) ? getUnitname() : getFilename()), new Point(300, 24));
        }

        // parse the declarations in the given tree
        if (isPrimaryProjectFile()) {
            OPDebug.debugPrintln(1, "*** Collecting declarations of " + getFilename() + " ***");
        } else {
            OPDebug.debugPrintln(1, "=== Collecting declarations of " + getFilename() + " ===");
        }
        OPDeclarationsParser symbolTableParser = new OPDeclarationsParser();
        symbolTableParser.setASTNodeClass(astNodeClass);

          try {
            symbolTableParser.goal(opTransformer.getAST());
        } catch (RecognitionException re) {
            OPDebug.debugPrint(2, "Error in declaration analysis of file " + getFilename() + ". Aborting.");
            OPDebug.logPrint(getFilename() + " - Error in declaration analysis", re);
            setAnalyzed(true);
            aborted = true;
            return;
        } catch (Exception e) {
            OPDebug.debugPrint(2, "Error in declaration analysis of file " + getFilename() + ". Aborting.");
            OPDebug.logPrint(getFilename() + " - Error in declaration analysis", e);
            setAnalyzed(true);
            aborted = true;
            return;
        }

        if (((String)OPProjectManager.getProperties().get("showSymbolTree")).equalsIgnoreCase("true")) {
            showTreeFrame(parser, (CommonAST)symbolTableParser.getAST(), "Declarations - " + ((getUnitname() != null) ? getUnitname() : getFilename()), new Point(600, 24));
        }

        setAST((CommonASTWithLineNumber)symbolTableParser.getAST());
        asmLines        = mainLexer.getAsmLines();
        commentLines    = mainLexer.getCommentLines();
        totalLines      = mainLexer.getCurrentLine();
    }


    public void readReferences() {
        String astNodeClass = "de.elronia.delphi.CommonASTWithLineNumber";

        if (isPrimaryProjectFile()) {
            OPDebug.debugPrintln(1, "*** Collecting cross reference information of " + getFilename() + " ***");
        } else {
            OPDebug.debugPrintln(1, "=== Collecting cross reference information of " + getFilename() + " ===");
        }

        OPReferencesParser referencesParser = new OPReferencesParser();
        referencesParser.setASTNodeClass(astNodeClass);

        OPProjectManager.getOutput().printCommentLine("References of unit '" + getUnitname() + "' in file '" + getFilename() + "' (" + ((isPrimaryProjectFile()) ? "primary" : "secondary") + ")");

        try {
            referencesParser.goal(getAST());
        } catch (RecognitionException re) {
            OPDebug.debugPrint(2, "Error in reference analysis of file " + getFilename() + ". Aborting.");
            OPDebug.logPrint(getFilename() + " - Error in reference analysis", re);
            setAnalyzed(true);
            aborted = true;
            return;
        } catch (Exception e) {
            OPDebug.debugPrint(2, "Error in reference analysis of file " + getFilename() + ". Aborting.");
            OPDebug.logPrint(getFilename() + " - Error in reference analysis", e);
            setAnalyzed(true);
            aborted = true;
            return;
        }

        if (((String)OPProjectManager.getProperties().get("showReferenceTree")).equalsIgnoreCase("true")) {
            showTreeFrame(referencesParser.getTokenNames(), (CommonAST) referencesParser.getAST(), "References - " + ((getUnitname() != null) ? getUnitname() : getFilename()), new Point(600, 24));
        }
    }


}
