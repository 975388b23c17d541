/*
 * Holds the state of one source unit in a project and runs its analysis through a chain of grammar
 * stages. readDeclarations either reads only the interface part through readInterfaceDeclarations
 * (first call on a non-primary entry) or runs the full chain: lexing with a main and an asm lexer,
 * parsing, transforming and collecting declarations, then keeps the resulting tree in the ast
 * field. readReferences later walks that stored tree, so it needs an earlier full
 * readDeclarations. Errors are logged and recorded in the aborted and analyzed flags rather than
 * thrown; a set "unit-dependencies" property stops each run after parsing and dumps the uses list
 * instead.
 */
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

/** Wrapper class for project entries.
 *
 */
public class ProjectListEntry {

    // filename of current ProjectListEntry
    private String filename = null;
    /**
     * Kept exactly as given; getUnitname and hashCode lower-case it, but toString prints it
     * unchanged.
     */
    private String unitname = null;
    /**
     * Line statistics are copied from the lexer as the last step of a successful run; on a failed
     * run they keep whatever an earlier copy left.
     */
    private long   totalLines = 0;
    private long   commentLines = 0;
    private long   asmLines = 0;

    /**
     * New entries start as neither excluded nor primary; analyzed and aborted start false from
     * their field initializers.
     */
    public ProjectListEntry(String filename, String unitname) {
        this.filename = filename;
        this.setExcluded(false);
        this.setUnitname(unitname);
        this.setPrimaryProjectFile(false);
    }

    /** Creates a ProjectListEntry.
     * @param filename Name of the project entries file.
     * @param unitname Name of the project entries unit.
     * @param isPrimaryProjectFile Whether this entry is a primary project file (PP).
     */
    public ProjectListEntry(String filename, String unitname, boolean isPrimaryProjectFile) {
        // The only constructor that can mark an entry as primary, which makes the first
        // readDeclarations call run the full parse instead of the interface-only read.
        this.filename = filename;
        this.setExcluded(false);
        this.setUnitname(unitname);
        this.setPrimaryProjectFile(isPrimaryProjectFile);
    }

    /**
     * unitname stays null here, so getUnitname returns null and the debug frame titles fall back
     * to the filename.
     */
    public ProjectListEntry(String filename) {
        this.filename = filename;
        this.setExcluded(false);
        this.setPrimaryProjectFile(false);
    }

    public String getFilename() {
        return filename;
    }

    public String getUnitname() {
        // Lower-cased on every call so that differently cased spellings of the same unit give the
        // same result; a null name passes through as null.
        return unitname == null ? null : unitname.toLowerCase();
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    /*
     * file with name of this ProjectListEntry is primary
     * project file -> PP -> CPP
     */
    private boolean isPrimaryProjectFile = false;

    // Returns <code>true</code> if ProjectListEntry is pf PP (primary project)
    public boolean isPrimaryProjectFile() {
        return isPrimaryProjectFile;
    }

    // Indicates whether or not this ProjectListEntry is PP (CPP).
    public void setPrimaryProjectFile(boolean isProject) {
        this.isPrimaryProjectFile = isProject;
    }

    /** Builds interface declarations for the unit described by this object.
     *  Read unit description from the file specified by {@link #getFilename()}
     *  and analyze content with help from OPParser, OPTransformer and
     *  OPInterface.
     */
    //    ---------------------------------------------------------------------------------------------
    private void readInterfaceDeclarations() {
        //   ---------------------------------------------------------------------------------------------

        String astNodeClass = "de.elronia.delphi.CommonASTWithLineNumber";
        InputStream inputStream = null; // file to parse

        // A null filename means no file is known for this unit; the entry is marked aborted and
        // nothing is opened.
        if ( filename == null ) {
            System.err.println( "Unit '" + getUnitname() + "' not found" );
            aborted = true;
            return;
        }

        try {
            // Opening is kept apart from parsing so that a missing or unreadable file ends the run
            // before any lexer exists and needs no close.
            inputStream = new FileInputStream( filename );
        } catch ( FileNotFoundException e ) {
            System.err.println( "File '" + filename + "' not found." );
            aborted = true;
            return;
        } catch ( SecurityException e ) {
            System.err.println( "Can't read file '" + filename + "'." );
            aborted = true;
            return;
        }

        //
        // Parse inputStream
        //
        OPDebug.debugPrintln( 1 );
        OPDebug.debugPrintln( 1, "=============================================================================" );

        if ( this.isPrimaryProjectFile() ) {
            OPDebug.debugPrintln( 1, "*** Reading interface from " + this.getFilename() + " ***" );
        } else {
            OPDebug.debugPrintln( 1, "=== Reading interface from " + this.getFilename() + " ===" );
        }

        OPDebug.debugPrintln( 1, "=============================================================================" );

        // Unlike the full read in readDeclarations, this lexer keeps its default token class and
        // no asm lexer or selector is set up.
        OPLexer lexer = new OPLexer( inputStream );

        // update generation statistics
        asmLines = lexer.getAsmLines();
        // Copied before parsing, so if parsing fails these fields keep the lexer's values from
        // before any input was read.
        commentLines = lexer.getCommentLines();
        totalLines = lexer.getCurrentLine();

        // Initialize Parser
        OPParser parser = new OPParser( lexer );

        // Pass the current filename to the parser
        if ( this.getFilename() != null ) {
            parser.setCurrentFilename( this.getFilename() );
        }

        parser.setLexer( lexer );
        // Makes the parser build its tree from CommonASTWithLineNumber nodes; the later stages get
        // the same class name so all trees share one node type.
        parser.setASTNodeClass( astNodeClass );

        try {
            // goal is the entry rule that parses the whole file and builds the tree.
            parser.goal();
        } catch ( RecognitionException e ) {
            OPDebug.logPrint( this.getFilename() + " - Error while parsing interface", e );
            // analyzed is set together with aborted so the entry counts as processed; toString
            // shows it as aborted because that check comes first.
            this.setAnalyzed( true );
            aborted = true;
            return;
        } catch ( TokenStreamException e ) {
            OPDebug.logPrint( this.getFilename() + " - Error while parsing interface", e );
            this.setAnalyzed( true );
            aborted = true;
            return;
        } finally {
            // Close Input-File
            try {
                // Runs on success and on both parse errors, so the file is always closed; a
                // failing close turns into an unchecked exception that escapes this method.
                inputStream.close();
            } catch ( IOException e ) {
                throw new RuntimeException( e );
            }
        }

        // Report units used by this unit
        if ( OPProjectManager.getProperties().get( "unit-dependencies" ) != null ) {
            // Only the presence of the property matters, not its value; the entry is marked
            // analyzed but not aborted, and the transform and interface stages are skipped.
            OPDebug.debugPrintln( 1, "dumping unit-dependencies only ..." );
            dumpUnitDependencies( parser.getUsesList().listIterator() );
            this.setAnalyzed( true );
            return;
        }

        //
        // Transfom AST tree
        //

        OPTransformer transformer = new OPTransformer();

        transformer.setASTNodeClass( astNodeClass );

        try {
            // Works on the raw parser tree; any exception from this stage, not only recognition
            // errors, ends the run as aborted.
            transformer.goal( parser.getAST() );
        } catch ( RecognitionException e ) {          
            OPDebug.debugPrint( 2, "Error in transforming analysis of file " + this.getFilename() + ". Aborting." );
            OPDebug.logPrint( this.getFilename() + " - Error while transforming interface", e );
            this.setAnalyzed( true );
            aborted = true;
            return;
        } catch ( Exception e ) {
            OPDebug.debugPrint( 2, "Error in transforming analysis of file " + this.getFilename() + ". Aborting." );
            OPDebug.logPrint( this.getFilename() + " - Error while transforming interface", e );
            this.setAnalyzed( true );
            aborted = true;
            return;
        }

        //
        // Extract interface
        //
        OPInterface interfaceGenerator = new OPInterface();

        interfaceGenerator.setASTNodeClass( astNodeClass );

        try {
            // Walks the transformed tree to collect the interface; nothing from this stage is
            // stored in the entry, so the ast field stays unset after an interface-only read.
            interfaceGenerator.goal( transformer.getAST() );
        } catch ( RecognitionException e ) {          
            OPDebug.debugPrint( 2, "Error in transforming analysis of file " + this.getFilename() + ". Aborting." );
            OPDebug.logPrint( this.getFilename() + " - Error while analysing interface", e );
            this.setAnalyzed( true );
            aborted = true;
            return;
        } catch ( Exception e ) {
            OPDebug.logPrint( this.getFilename() + " - Error while analysing interface", e );
            this.setAnalyzed( true );
            aborted = true;
            return;
        }

        // update generation statistics
        asmLines = lexer.getAsmLines();
        // Refreshed only after all three stages succeed, replacing the values copied right after
        // the lexer was built.
        commentLines = lexer.getCommentLines();
        totalLines = lexer.getCurrentLine();
    }

    /** DBG: show AST Tree in a separate frame.
     *
     * @param parser      Parser supplying the token names.
     * @param tree        Tree to draw.
     * @param title         Title of tree.
     * @param location       Where to draw frame.
     */
    private void showTreeFrame( OPParser parser, CommonAST tree, String title, Point location ) {
        // Passes the parser's token names so the frame can show readable token types instead of
        // numbers.
        showTreeFrame( parser.getTokenNames(), tree, title, location );
    }

    private void showTreeFrame( String tokenNames[], CommonAST tree, String title, Point location ) {

        // Matches for this fixed text are selected and expanded when the frame opens.
        String   searchString     = "Fields15";
        boolean   scrollToGivenString  = false;

        // This switch is static, so it changes how every CommonAST converts to a string from here
        // on, not just this frame.
        CommonAST.setVerboseStringConversion( true, tokenNames );
        ASTFactory factory = new ASTFactory();
        // A synthetic root of type 0 holds the tree as its first child, so the tree and its
        // siblings show under a single node.
        AST r = factory.create( 0, "AST ROOT" );
        r.setFirstChild( tree );

        // Init tree frame
        ExpandableASTFrame frame = new ExpandableASTFrame( title, r );
        // findInTree yields one TreePath per match; an empty list leaves the tree collapsed and
        // unscrolled.
        ListIterator placesOfDiscovery = frame.tp.findInTree( searchString ).listIterator();
        TreePath firstHit = null;

        while ( placesOfDiscovery.hasNext() ) {

            TreePath tpath = ( TreePath ) placesOfDiscovery.next();

            // Only the first match is kept so the view scrolls to it once all matches are
            // selected.
            if ( firstHit == null ) {
                firstHit = tpath;
            }

            if ( tpath != null ) {
                frame.tp.tree.addSelectionPath( tpath );
                // Both the match and its parent are expanded so the hit and its surrounding nodes
                // are visible.
                frame.tp.expandAll( tpath, true );
                if ( tpath.getParentPath() != null ) {
                    frame.tp.expandAll( tpath.getParentPath(), true );
                }
            }
        }

        if ( firstHit != null ) {
            frame.tp.tree.scrollPathToVisible( firstHit );
        }
        // The fixed height and the caller's location let the frames for parse, transform and
        // declaration trees sit side by side at x = 0, 300 and 600.
        frame.setSize( 400, 996 );
        frame.setLocation( location );
        frame.setVisible( true );
    }

    //-------------------------------------------------------------------------
    // hashCode() method:
    //-------------------------------------------------------------------------

    public int hashCode() {
        // Uses the lower-cased unit name, so two entries whose names differ only in case hash
        // alike, matching getUnitname.
        return unitname.toLowerCase().hashCode();
    }

    //-------------------------------------------------------------------------
    // Methods to check and get the status of this project list entry:
    //-------------------------------------------------------------------------

    public String toString() {
        // Base label is the primary or secondary role; one status suffix may follow.
        String status = "";

        if ( isPrimaryProjectFile() ) {
            status = "Primary";
        } else {
            status = "Secondary";
        }

        // aborted is checked before analyzed because failed runs set both flags; analyzed here
        // outranks excluded, the reverse of getHtmlInfoString.
        if ( isAborted() ) {
            status += ": aborted";
        } else if ( isAnalyzed() ) {
            status += ": analyzed";
        } else if ( isExcluded() ) {
            status += ": excluded";
        }

        // Prints the stored unitname without lower-casing, e.g. "a.pas [MyUnit] Primary:
        // analyzed".
        return filename + " [" + unitname + "] " + status;
    }

    public long getTotalLines() {
        // Aborted entries report zero lines whatever the lexer counted, so failed files add
        // nothing to a sum of these values.
        if ( !aborted ) {
            return totalLines;
        }

        return 0;
    }

    //-------------------------------------------------------------------------

    /**
     * Returns the excluded status.
     * @return Returns the excluded.
     */
    public boolean isExcluded() {
        // Set only through setExcluded; readDeclarations checks it first and returns without
        // touching the other flags.
        return excluded;
    }

    /**
     * Sets the excluded status.
     * @param excluded The excluded to set.
     */
    public void setExcluded( boolean excluded ) {
        this.excluded = excluded;
    }

    /**
     * Mark this entry as analyzed.
     */
    private void setAnalyzed( boolean analyzed ) {
        // Private, so only this class's analysis methods decide when an entry counts as analyzed.
        this.analyzed = analyzed;
    }

    public boolean isAnalyzed() {
        return analyzed;
    }

    /** Returns whether analysis of this entry was aborted.
     *
     * @return <code>true</code> if analysis of this entry was aborted due to some error.
     */
    public boolean isAborted() {
        return aborted;
    }

    //-------------------------------------------------------------------------
    // Private data:
    //-------------------------------------------------------------------------

    private boolean analyzed = false;
    /**
     * Set by every failure path and never reset by any method shown, so once set it stays set for
     * the entry's lifetime.
     */
    private boolean aborted = false;
    private boolean excluded = false;

    //-------------------------------------------------------------------------

    /**
     * Convert this object to description in HTML table format.
     *
     * @return Information about this project list entry in HTML format suitable for pretty printing in edit panel.
     */
    public String getHtmlInfoString() {
        // Produces only table rows, no enclosing table element, so the caller must wrap the
        // result.
        StringBuffer retStr = new StringBuffer();

        retStr.append( "<tr>" );
        retStr.append( "<th>Unit name:</th>" );
        retStr.append( "<td>" + getUnitname() + "</td>" );
        retStr.append( "</tr>" );

        retStr.append( "<tr>" );
        retStr.append( "<th>Projekt-File:</th>" );
        retStr.append( "<td>" + this.isPrimaryProjectFile() + "</td>" );
        retStr.append( "</tr>" );

        retStr.append( "<tr>" );
        retStr.append( "<th>Filename:</th>" );
        retStr.append( "<td>" + getFilename() + "</td>" );
        retStr.append( "</tr>" );

        retStr.append( "<tr>" );
        retStr.append( "<th>Lines:</th>" );
        // Goes through getTotalLines, so an aborted entry shows 0 lines here.
        retStr.append( "<td>" + getTotalLines() + "</td>" );
        retStr.append( "</tr>" );

        retStr.append( "<tr>" );
        retStr.append( "<th>Status:</th>" );
        retStr.append( "<td>" );

        // Here excluded outranks analyzed, and with no flag set the status cell is left empty.
        if ( isAborted() ) {
            retStr.append( "aborted" );
        } else if ( isExcluded() ) {
            retStr.append( "excluded" );
        } else if ( isAnalyzed() ) {
            retStr.append( "analyzed" );
        }

        retStr.append( "</td>" );
        retStr.append( "</tr>" );

        return retStr.toString();
    }

    //    ---------------------------------------------------------------------------------------------
    private void dumpUnitDependencies( Iterator usesList ) {
        //    ---------------------------------------------------------------------------------------------

        // may be revised to eliminate duplicates from list

        //
        // get unit-dependency dump stream
        //
        PrintStream unitDependencyStream = OPProjectManager.getUnitDependencySRFStream();

        // iterate usesList and dump content
        if ( usesList.hasNext() && ( unitDependencyStream != null ) ) {
            // The first element of the list is taken as the unit doing the using; the rest are the
            // units it uses. For a list [A, B, C] the output is "Unit A", "Unit B", "uses A B",
            // "Unit C", "uses A C", one per line. An empty list or a null stream writes nothing,
            // and repeated names are written again each time.
            String currentUnit = ( String ) usesList.next();

            unitDependencyStream.println( "Unit\t" + currentUnit );

            while ( usesList.hasNext() ) {
                String usedUnit = ( String ) usesList.next();
                unitDependencyStream.println( "Unit\t" + usedUnit );
                unitDependencyStream.println( "uses\t" + currentUnit + "\t" + usedUnit );
            }
        }
    }

    /**
     * Set only at the end of a successful full readDeclarations run and read by readReferences; it
     * stays null otherwise.
     */
    private CommonASTWithLineNumber ast = null; // root of AST tree

    private CommonASTWithLineNumber getAST() {
        return ast;
    }

    private void setAST( CommonASTWithLineNumber ast ) {
        this.ast = ast;
    }

    /** Analyze ProjectListEntry: Do we need to analyze the interface part or
     * has our interface symbol already been analyzed.
     *
     */
    public void readDeclarations() {
        // Skip file if it is excluded from analysis.
        if ( isExcluded() ) {
            // Excluded entries are skipped before any flag changes, so they stay neither analyzed
            // nor aborted.
            OPDebug.debugPrintln( 1 );
            OPDebug.debugPrintln( 1, "=============================================================================" );
            OPDebug.debugPrintln( 1, "=== Skipping excluded file " + this.getFilename() + " ===" );
            OPDebug.debugPrintln( 1, "=============================================================================" );
            return;
        }

        // our interface has not been analyzed (and hence our interface not build)
        if ( !this.isAnalyzed() ) {
            // The first call marks the entry analyzed; a non-primary entry then gets only the
            // interface read and returns. A primary entry on its first call, and any entry on a
            // later call, falls through to the full parse. For example, a secondary unit needs two
            // calls, interface then full parse, while a primary unit gets the full parse on its
            // first call. aborted is not checked here, so a later call still runs the full parse
            // after a failed interface read.
            this.setAnalyzed( true );

            if ( !this.isPrimaryProjectFile() ) {
                this.readInterfaceDeclarations();
                return;
            }
        }

        OPDebug.debugPrintln( 1, "Current file " + this.getFilename() + " ... " );

        String astNodeClass = "de.elronia.delphi.CommonASTWithLineNumber";
        InputStream inputStream = null; // file to parse

        try {
            // Unlike readInterfaceDeclarations, there is no separate null-filename check before
            // opening.
            inputStream = new FileInputStream( this.getFilename() );
        } catch ( FileNotFoundException e ) {
            System.err.println( "File '" + this.getFilename() + "' not found." );
            aborted = true;
            return;
        } catch ( SecurityException e ) {
            System.err.println( "Can't read file '" + this.getFilename() + "'." );
            aborted = true;
            return;
        }

        //
        // Parse inputStream main and asm
        //
        OPDebug.debugPrintln( 1 );
        OPDebug.debugPrintln( 1, "=============================================================================" );

        if ( this.isPrimaryProjectFile() ) {
            OPDebug.debugPrintln( 1, "*** Parsing input file " + this.getFilename() + " ***" );
        } else {
            OPDebug.debugPrintln( 1, "=== Parsing input file " + this.getFilename() + " ===" );
        }

        OPDebug.debugPrintln( 1, "=============================================================================" );

        OPLexer lexer = new OPLexer( inputStream );
        // Tokens from the main lexer carry their start position, unlike the default tokens used in
        // the interface-only read.
        lexer.setTokenObjectClass( "de.elronia.delphi.symbols.TokenWithStartPosition" );
        // The asm lexer shares the main lexer's input state, so both read the same character
        // stream and position.
        AsmLexer asmLexer = new AsmLexer(lexer.getInputState());
        asmLexer.setTokenObjectClass( "antlr.CommonHiddenStreamToken" );
        
        // Create a single selector for both lexers
        OPLexer.selector.addInputStream(lexer, "main");
        OPLexer.selector.addInputStream(asmLexer, "asmlexer");
        // Parsing must start in the main lexer; switching to the asm lexer is done by name through
        // the shared selector.
        OPLexer.selector.select("main"); // start with   lexer     
         
        // Initialize Parser
        OPParser parser = new OPParser( OPLexer.selector );

        // Pass the current filename to the parser
        if ( this.getFilename() != null ) {
            parser.setCurrentFilename( this.getFilename() );
        }

        // The main lexer is also handed to the parser directly, besides the selector it reads
        // tokens from.
        parser.setLexer( lexer );
        parser.setASTNodeClass( astNodeClass );

        try {
            parser.goal();
        } catch ( RecognitionException e ) {
            OPDebug.logPrint( this.getFilename() + " - Parsing error", e );
            OPDebug.debugPrint( 2, "Parsing error in " + this.getFilename() + ". Aborting analysis." );
            this.setAnalyzed( true );
            aborted = true;
            return;
        } catch ( TokenStreamException e ) {
            OPDebug.logPrint( this.getFilename() + " - Parsing error", e );
            OPDebug.debugPrint( 2, "Parsing error in " + this.getFilename() + ". Aborting analysis." );
            this.setAnalyzed( true );
            aborted = true;
            return;
        } finally {
            // Close Input-File
            try {
                inputStream.close();
            } catch ( IOException e ) {
                throw new RuntimeException( e );
            }
        }

        // Report units used by this unit
        if ( OPProjectManager.getProperties().get( "unit-dependencies" ) != null ) {
            // Same dump-only shortcut as in readInterfaceDeclarations: the remaining stages are
            // skipped and the ast field is not set.
            OPDebug.debugPrintln( 1, "dumping unit-dependencies only ..." );
            dumpUnitDependencies( parser.getUsesList().listIterator() );
            this.setAnalyzed( true );
            return;
        }

        // DBG: show AST Tree in a separate frame
        if ( ( ( String ) OPProjectManager.getProperties().get( "showParseTree" ) ).equalsIgnoreCase( "true" ) ) {
            showTreeFrame( parser, ( CommonAST ) parser.getAST(), 
                    "OPParser - " + ((this.getUnitname() != null)? this.getUnitname(): this.getFilename()),
                    new Point( 0, 24 ) );
        }

        //
        // Transfom AST tree
        //
        OPDebug.debugPrintln( 1 );

        if ( this.isPrimaryProjectFile() ) {
            OPDebug.debugPrintln( 1, "*** Transforming AST of " + this.getFilename() + " ***" );
        } else {
            OPDebug.debugPrintln( 1, "=== Transforming AST of " + this.getFilename() + " ===" );
        }

        OPTransformer transformer = new OPTransformer();

        transformer.setASTNodeClass( astNodeClass );

        try {
            // Any exception from the transform stage, not only recognition errors, marks the entry
            // aborted and analyzed and ends the run.
            transformer.goal( parser.getAST() );
        } catch ( RecognitionException e ) {
            OPDebug.logPrint( this.getFilename() + " - Transformation error", e );
            OPDebug.debugPrint( 2, "Transformation error in " + this.getFilename() + ". Aborting analysis." );
            this.setAnalyzed( true );
            aborted = true;
            return;
        } catch ( Exception e ) {
            OPDebug.logPrint( this.getFilename() + " - Transformation error", e );
            OPDebug.debugPrint( 2, "Transformation error in " + this.getFilename() + ". Aborting analysis." );
            this.setAnalyzed( true );
            aborted = true;
            return;
        }

        // DBG: show AST Tree in a separate frame
        if ( ( ( String ) OPProjectManager.getProperties().get( "showTransformedTree" ) ).equalsIgnoreCase( "true" ) ) {
            showTreeFrame( parser, ( CommonAST ) transformer.getAST(), 
                    "OPTransformer - " + ((this.getUnitname() != null)? this.getUnitname(): this.getFilename()),
                    new Point( 300, 24 ) );
        }

        //
        // Analyse AST tree
        // 
        if ( this.isPrimaryProjectFile() ) {
            OPDebug.debugPrintln( 1, "*** Collecting declarations of " + this.getFilename() + " ***" );
        } else {
            OPDebug.debugPrintln( 1, "=== Collecting declarations of " + this.getFilename() + " ===" );
        }

        // The declarations stage walks the transformed tree and produces the tree that
        // readReferences later walks.
        OPDeclarationsParser declParser = new OPDeclarationsParser();

        declParser.setASTNodeClass( astNodeClass );

        try {
            // If this stage fails the ast field stays null, since it is set only after this call
            // succeeds.
            declParser.goal( transformer.getAST() );
        } catch ( RecognitionException e ) {
            OPDebug.debugPrint( 2, "Error in declaration analysis of file " + this.getFilename() + ". Aborting." );
            OPDebug.logPrint( this.getFilename() + " - Error in declaration analysis", e );
            this.setAnalyzed( true );
            aborted = true;
            return;
        } catch ( Exception e ) {
            OPDebug.debugPrint( 2, "Error in declaration analysis of file " + this.getFilename() + ". Aborting." );
            OPDebug.logPrint( this.getFilename() + " - Error in declaration analysis", e );
            this.setAnalyzed( true );
            aborted = true;
            return;
        }

        // DBG: show AST Tree in a separate frame
        if ( ( ( String ) OPProjectManager.getProperties().get( "showSymbolTree" ) ).equalsIgnoreCase( "true" ) ) {
            showTreeFrame( parser, ( CommonAST ) declParser.getAST(), 
                    "Declarations - " + ((this.getUnitname() != null)? this.getUnitname(): this.getFilename()),
                    new Point( 600, 24 ) );
        }

        // set AST for later use ....
        this.setAST( ( CommonASTWithLineNumber ) declParser.getAST() );

        // update generation statistics
        asmLines = lexer.getAsmLines();
        // Counts are refreshed from the lexer only after every stage has succeeded.
        commentLines = lexer.getCommentLines();
        totalLines = lexer.getCurrentLine();
    }

    //
    // Analyser to run after we have collected names, signatures and declarations 
    // of all identifiers used by compiler.
    //
    // For this ProjectListEntry, run the reference parser on the
    // AST stored by readDeclarations().
    //

    /**
     * Generate references for this file.
     *       
     */
    public void readReferences() {
        //
        // Analyse AST tree
        //

        String astNodeClass = "de.elronia.delphi.CommonASTWithLineNumber";

        // Works on the tree stored by readDeclarations and reads no file, so it must come after a
        // successful full readDeclarations.
        if ( this.isPrimaryProjectFile() ) {
            OPDebug.debugPrintln( 1, "*** Collecting cross reference information of " + this.getFilename() + " ***" );
        } else {
            OPDebug.debugPrintln( 1, "=== Collecting cross reference information of " + this.getFilename() + " ===" );
        }

        OPReferencesParser referenceParser = new OPReferencesParser();
        referenceParser.setASTNodeClass( astNodeClass );

        // write file header info
        OPProjectManager.getOutput().printCommentLine( "References of unit '" + this.getUnitname() + "' in file '" + this.getFilename() + "' (" + ( this.isPrimaryProjectFile()? "primary": "secondary" ) + ")" );

        try {
            // The walk runs on the stored declarations tree; if no full parse stored one, the ast
            // field is still null.
            referenceParser.goal( this.getAST() );
        }  catch ( RecognitionException e ) {
            OPDebug.debugPrint( 2, "Error in reference analysis of file " + this.getFilename() + ". Aborting." );
            OPDebug.logPrint( this.getFilename() + " - Error in reference analysis", e );
            // Errors here also set analyzed and aborted, so the entry then reports zero lines and
            // shows as aborted.
            this.setAnalyzed( true );
            aborted = true;
            return;
        } catch ( Exception e ) {
            OPDebug.debugPrint( 2, "Error in reference analysis of file " + this.getFilename() + ". Aborting." );
            OPDebug.logPrint( this.getFilename() + " - Error in reference analysis", e );
            this.setAnalyzed( true );
            aborted = true;
            return;
        }

        // DBG: show AST Tree in a separate frame
        if ( ( ( String ) OPProjectManager.getProperties().get( "showReferenceTree" ) ).equalsIgnoreCase( "true" ) ) {
            // Uses the reference parser's own token names and the same location as the
            // declarations frame, so the two frames open at the same place.
            showTreeFrame( referenceParser.getTokenNames(), ( CommonAST ) referenceParser.getAST(), 
                    "References - " + ((this.getUnitname() != null)? this.getUnitname(): this.getFilename()),
                    new Point( 600, 24 ) );
        }
    }
}
