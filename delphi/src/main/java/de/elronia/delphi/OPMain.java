/*
 * Runs a two-pass analysis of Pascal source files from the command line. main merges command-line
 * options into the shared OPProjectManager properties and saves them to .config.properties. It
 * then picks an output writer and gathers the input files from a list file, a .dpr project file,
 * the remaining arguments or a dialog, and registers them with OPProjectManager. run then reads
 * declarations, repeatedly resolves leftover symbols, optionally reads references from primary
 * files, closes the output and prints statistics. The properties object is the state every step
 * reads, so options must be stored before output and file selection happen.
 */
package de.elronia.delphi;

import antlr.TokenStreamSelector;

import de.elronia.delphi.dialog.ProjectListDialog;
import de.elronia.delphi.output.DebugOutput;
import de.elronia.delphi.output.GraphvizOutput;
import de.elronia.delphi.output.NoOutput;
import de.elronia.delphi.output.SRFOutput;
import de.elronia.delphi.parser.debug.ScopeTree;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.StringTabelle;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OPMain
{
    static private String currentFilename = null;
    static private String NEWLINE = System.getProperty("line.separator");
    /**
     * Single static ANTLR token stream selector, public so other classes share the same instance.
     */
    static public TokenStreamSelector selector = new TokenStreamSelector();
    /**
     * Stays null unless the SRF format opens output.srf; the dpr branch of main reuses it so
     * project data lands in the same file as the header.
     */
    static private FileOutputStream srfStream = null;

    /**
     * The order of steps matters: properties are filled first, then output and logging are
     * configured, files are registered, and only then does run() consume them.
     */
    public static void main(String[] argv) throws IOException
    {
	InputStream inputStream = null;
	Vector files = null;
        Vector excludedFiles = null;
	CmdLineParser clParser = new CmdLineParser();
	CmdLineParser.Option verboseOption = clParser.addIntegerOption('v', "verbose");
	CmdLineParser.Option parsetreeOption = clParser.addBooleanOption('p', "parse-tree");
	CmdLineParser.Option transformedtreeOption = clParser.addBooleanOption('t', "transformed-tree");
	CmdLineParser.Option symboltreeOption = clParser.addBooleanOption('s', "symbol-tree");
	CmdLineParser.Option referenceTreeOption = clParser.addBooleanOption('r', "reference-tree");
	CmdLineParser.Option formatOption = clParser.addStringOption('f', "format");
        CmdLineParser.Option debugOption = clParser.addStringOption('d',"debug");
	CmdLineParser.Option includePathOption = clParser.addStringOption('I',"include-path");
	CmdLineParser.Option fileList = clParser.addStringOption('l',"list");
        CmdLineParser.Option dprFile = clParser.addStringOption('j',"dpr");
        CmdLineParser.Option excludeList = clParser.addStringOption('x',"exclude-list");
        // A blank short name is used for options meant to be given by their long form only.
        CmdLineParser.Option scopeTree = clParser.addBooleanOption(' ',"scope-tree");
	CmdLineParser.Option helpOption = clParser.addBooleanOption('h', "help");
	CmdLineParser.Option unitDependencies = clParser.addStringOption('u',"unit-dependencies-only");
	CmdLineParser.Option logFile = clParser.addStringOption(' ',"logfile");
	CmdLineParser.Option noReferenceAnalysis = clParser.addBooleanOption(' ',"noref");


	// A malformed command line prints the parser message and usage, then exits with status 2.
	try 
	    {
	    clParser.parse(argv);
	    }
	catch (CmdLineParser.OptionException e)
	    {
	    System.err.println(e.getMessage());
	    showHelp();
	    System.exit(2);
	    }

	// Help exits with status 0 before any property is written or the config file is touched.
	if (clParser.getOptionValue(helpOption)!=null) 
	    {
	    showHelp();
	    System.exit(0);
	    }


	/* check for specific options */
	Integer verboseValue = (Integer)clParser.getOptionValue(verboseOption);
	// An explicit value wins; otherwise the existing property, or "1" when absent, is written back
	// so the key is always present, e.g. no -v and no stored level gives verboseLevel "1".
	if (verboseValue != null)
	    {
	    OPProjectManager.getProperties().setProperty("verboseLevel",verboseValue.toString());
	    }
	else 
	    {
	    OPProjectManager.getProperties().setProperty("verboseLevel",
							 OPProjectManager.getProperties().getProperty("verboseLevel","1"));
	    }
	
	// Boolean flags can only switch a display on; when absent the previously held value, or
	// "false", is kept.
	if (clParser.getOptionValue(parsetreeOption)!=null) {
	    OPProjectManager.getProperties().setProperty("showParseTree","true");
	} else OPProjectManager.getProperties().setProperty("showParseTree",OPProjectManager.getProperties().getProperty("showParseTree","false"));		
	
	if (clParser.getOptionValue(transformedtreeOption)!=null) {
	    OPProjectManager.getProperties().setProperty("showTransformedTree","true");
	} else OPProjectManager.getProperties().setProperty("showTransformedTree",OPProjectManager.getProperties().getProperty("showTransformedTree","false"));		
	
	if (clParser.getOptionValue(symboltreeOption)!=null) {
	    OPProjectManager.getProperties().setProperty("showSymbolTree","true");
	} else OPProjectManager.getProperties().setProperty("showSymbolTree",OPProjectManager.getProperties().getProperty("showSymbolTree","false"));
		
	if (clParser.getOptionValue(referenceTreeOption)!=null) {
	    OPProjectManager.getProperties().setProperty("showReferenceTree","true");
	} else OPProjectManager.getProperties().setProperty("showReferenceTree",OPProjectManager.getProperties().getProperty("showReferenceTree","false"));
	
	// Format names are matched case-insensitively and mapped to output class names, e.g. "DOT"
	// becomes GraphvizOutput; any unknown name such as "xml" becomes NoOutput, and no -f keeps the
	// held value or DebugOutput.
	String formatValue = (String)clParser.getOptionValue(formatOption);
	if (formatValue != null)
	    {
	    if (formatValue.toLowerCase().compareTo("debug")==0)
		{
		OPProjectManager.getProperties().setProperty("format","DebugOutput");
		}
	    else if (formatValue.toLowerCase().compareTo("srf")==0)
		{
		OPProjectManager.getProperties().setProperty("format","SRFOutput");
		}
	    else if (formatValue.toLowerCase().compareTo("sissy")==0)
		{
		OPProjectManager.getProperties().setProperty("format","SissyOutput");
		}
	    else if (formatValue.toLowerCase().compareTo("dot")==0)
		{
		OPProjectManager.getProperties().setProperty("format","GraphvizOutput");
		}
	    else
		{
		OPProjectManager.getProperties().setProperty("format","NoOutput");		
		}
	    }
	else		
	    OPProjectManager.getProperties().setProperty("format",OPProjectManager.getProperties().getProperty("format","DebugOutput"));

	String inc;

	// The include path string is stored as given, separators included, e.g. "path1;path2".
	if ((inc = (String)clParser.getOptionValue(includePathOption)) != null)
	    {
	    System.out.println("Include Paths: "+inc);
	    OPProjectManager.getProperties().setProperty("include_path",inc);
	    }

	if (clParser.getOptionValue(scopeTree)!=null) {
	    OPProjectManager.getProperties().setProperty("showScopeTree","true");
	} else OPProjectManager.getProperties().setProperty("showScopeTree",OPProjectManager.getProperties().getProperty("showScopeTree","false"));
	
	String logFileValue;
	if ((logFileValue = (String)clParser.getOptionValue(logFile)) != null)
	    {
	    OPProjectManager.getProperties().setProperty("logfile",logFileValue);
	    }

        String debugValue;
	// Only the value "tag-idents" is recognised; any other debug value is ignored without a
	// message.
	if ((debugValue = (String)clParser.getOptionValue(debugOption))!=null)
	    {
	    if (debugValue.toLowerCase().compareTo("tag-idents")==0)
		OPProjectManager.getProperties().setProperty("tagIdentsWithLineNumber","true");
	    }

	if (clParser.getOptionValue(noReferenceAnalysis)!=null) {
	    OPProjectManager.getProperties().setProperty("noReferenceAnalysis","true");
	} else OPProjectManager.getProperties().setProperty("noReferenceAnalysis",OPProjectManager.getProperties().getProperty("noReferenceAnalysis","false"));
	
	String unitDependenciesValue;
	// Requesting unit dependencies also forces noReferenceAnalysis to "true", overriding whatever
	// the --noref handling above just stored, so this block must stay after it.
	if ((unitDependenciesValue = (String)clParser.getOptionValue(unitDependencies)) != null)
	    {
            OPProjectManager.getProperties().setProperty("unit-dependencies",unitDependenciesValue);
            OPProjectManager.getProperties().setProperty("noReferenceAnalysis","true");
	    }

        String fileListValue;
	// Backslashes become the platform separator so Windows-style paths work elsewhere, e.g.
	// "proj\files.lst" becomes "proj/files.lst" on Unix.
	if ((fileListValue = (String)clParser.getOptionValue(fileList)) != null)
	    {
             OPProjectManager.getProperties().setProperty("listfile",fileListValue.replace('\\', File.separatorChar));
	    }

        String dprFileValue;	
	if ((dprFileValue = (String)clParser.getOptionValue(dprFile)) != null)
	    {
             OPProjectManager.getProperties().setProperty("dprfile",dprFileValue.replace('\\', File.separatorChar));
	    }
	
	String excludeListValue;
	if ((excludeListValue = (String)clParser.getOptionValue(excludeList)) != null)
	    {
             // Stored unconverted; readFileList later converts separators inside the file, not in
             // this path.
             OPProjectManager.getProperties().setProperty("exclude-list",excludeListValue);
	    }


	/* store the properties file */
	try 
	    {
	    FileOutputStream configStream = new FileOutputStream(".config.properties");
	    OPProjectManager.getProperties().store(configStream,"OPParser configuration file");
	    configStream.close();
	    }
	catch (FileNotFoundException e)
	    {
	    System.err.println("Warning: can't store config file. Exiting.");
	    }
	catch (IOException e)
	    {
	    System.err.println("Warning: can't store config file. Exiting.");
	    }

	String basePath;
	// A list file takes precedence over a dpr file when both are set.
	if (OPProjectManager.getProperties().getProperty("listfile")!=null)
	    {
	    basePath=OPProjectManager.getProperties().getProperty("listfile");
	    }
	else if (OPProjectManager.getProperties().getProperty("dprfile")!=null)
	    {
	    basePath=OPProjectManager.getProperties().getProperty("dprfile");
	    }
	else
	    {
	    basePath = null;
	    }

	System.getProperty("file.separator");

	// The base path is the directory holding the list or dpr file, e.g. "/work/app/app.dpr" gives
	// "/work/app"; a bare name such as "app.dpr" has no parent and falls back to the working
	// directory.
	if (basePath != null) 
	    {
	    File baseFile = new File(basePath);
	    if (baseFile != null && baseFile.getParentFile() != null)
		{
		basePath = baseFile.getParentFile().getAbsolutePath();
                }
	    else
		{
		basePath = System.getProperty("user.dir");
		}
	    }
	else
	    {
	    basePath = System.getProperty("user.dir");
            }
	OPProjectManager.getProperties().setProperty("ProjectBasePath",basePath);

	/* dump properties */
	if (Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1"))>2) OPProjectManager.getProperties().list(System.out);

	/* end properties */

        OPDebug.setVerboseLevel(Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1")));	

	// The format property is always set above, so this lookup is non-null; the SRF writer opens
	// output.srf in the working directory and writes its header at once, exiting with status 1 if
	// the file cannot be created.
	if (OPProjectManager.getProperties().getProperty("format").equalsIgnoreCase("SRFOutput"))
	    {
	    try
		{
		OPProjectManager.setOutput(new SRFOutput(srfStream = new FileOutputStream("output.srf")));
		((SRFOutput)OPProjectManager.getOutput()).writeHeader();
		} 
	    catch (FileNotFoundException e)
		{
		System.err.println("Error: can't create output.srf. Exiting.");
		System.exit(1);
		}
	    }
	else if(OPProjectManager.getProperties().getProperty("format").equalsIgnoreCase("GraphvizOutput"))
	    {
	    OPProjectManager.setOutput(new GraphvizOutput());
	    }
	else if(OPProjectManager.getProperties().getProperty("format").equalsIgnoreCase("SissyOutput"))
            {
            ;
            }
	else if (OPProjectManager.getProperties().getProperty("format").equalsIgnoreCase("DebugOutput"))
	    {
	    OPProjectManager.setOutput(new DebugOutput());
	    }
	else if (OPProjectManager.getProperties().getProperty("format").equalsIgnoreCase("NoOutput"))
	    {
	    OPProjectManager.setOutput(new NoOutput());
	    }

	if (OPProjectManager.getProperties().getProperty("logfile")!=null)
	    {
	    OPDebug.setLogfile(OPProjectManager.getProperties().getProperty("logfile"));
	    }

	// Input sources are tried in order: list file, dpr file, then the non-option arguments.
	if (OPProjectManager.getProperties().getProperty("listfile")!=null)
	    {
	    if (Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1"))>=2) System.out.println("Reading listfile: "+OPProjectManager.getProperties().getProperty("listfile"));
	    files = readFileList(OPProjectManager.getProperties().getProperty("listfile"));
	    if (Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1"))>=2) System.out.println(files);
	    }
	else if (OPProjectManager.getProperties().getProperty("dprfile")!=null)
	    {
	    if (Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1"))>=2) System.out.println("Reading dpr-file: "+OPProjectManager.getProperties().getProperty("dprfile"));
	    files = readDprFile(OPProjectManager.getProperties().getProperty("dprfile"));
	    // Only when SRF output is active, the dpr data is written into the same output.srf stream
	    // after its header.
	    if (srfStream != null) Dpr2Lst.writeSRF(new PrintStream(srfStream));
	    if (Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1"))>=2) System.out.println(files);
	    }
        else if (fileListValue == null && dprFileValue == null) 
	    {
	    String filesFromCommandline[] = null;
	    filesFromCommandline = clParser.getRemainingArgs();
	    files = new Vector();
	    for (int i = 0; i < filesFromCommandline.length; i++)
		{
		files.addElement(filesFromCommandline[i]);
		}
	    }
	    
	// With no files from any source, a modal dialog asks the user for them.
	if (files == null || files.size() == 0)
	    {
	    files = showProjectListDialog();
	    }
					      
	if (files.size() > 0)
	    {
	    for (int i = 0; i < files.size(); i++)
		{
		// Each collected path is registered as a primary project file, with an empty string as the
		// second argument.
		OPProjectManager.addProjectFile((String)files.elementAt(i),"");
		OPDebug.debugPrintln(5,"Adding primary project file: "+files.elementAt(i));
		}
	    }

        // The exclude list uses the same reader as list files, so relative entries are resolved
        // against the exclude list's own directory and comment lines are skipped.
        if (OPProjectManager.getProperties().getProperty("exclude-list")!=null) 
             {
	     if (Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1"))>=2) System.out.println("Reading exclude list: "+OPProjectManager.getProperties().getProperty("exclude-list"));
 	     excludedFiles = readFileList(OPProjectManager.getProperties().getProperty("exclude-list"));
	     if (Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1"))>=2) System.out.println(excludedFiles);
             for (int i = 0; i < excludedFiles.size(); i++)
               {
               OPProjectManager.addExcludeFile((String)excludedFiles.elementAt(i));
               }
            }
        
        
        /* start parsing and resolving */
	OPProjectManager.getProperties().setProperty("dontSpawnSubparsers","false");

	run();

	// The scope tree can only be shown after run has built the project scope.
	if (OPProjectManager.getProperties().get("showScopeTree")!=null && ((String)OPProjectManager.getProperties().get("showScopeTree")).equalsIgnoreCase("true") )
	    {
	    ScopeTree globalScopeTree = new ScopeTree(OPProjectManager.getProjectScope());
	    globalScopeTree.display();
	    }

	// Prints every project list entry once analysis is complete.
	Iterator i = OPProjectManager.getProjectList().values().iterator();
	while(i.hasNext()) System.out.println(i.next().toString());
    }

    /**
     * Performs the phases in a fixed order: declaration reading, symbol resolution,
     * Scope.setDeclarationAnalysisFinished, an optional reference pass, output close and
     * statistics. Each phase restarts the OPProjectManager iteration with reset, and the timer
     * covers all of them.
     */
    public static void run(){

	ProjectListEntry current;
	long timer=0;

        int fileCounter = 0;
        int primaryCount = 0;
        int totalFiles = 0;
        long totalLines = 0;
        int successfulFiles = 0;

        timer = System.currentTimeMillis();

        verbosePrintln(1,OPDebug.getTimeStamp()+" "+"declaration-analysis phase ....");

        // Walks every entry the project manager yields, reading declarations only for entries not
        // yet analysed, so a file is not read twice in this phase.
        while(OPProjectManager.hasNext())
            {
            current=OPProjectManager.next();
            fileCounter++;
            if (current != null && !current.isAnalyzed()) 
                {
                current.readDeclarations();
                }
            }

        /* try to resolve unresolved symbols */
	int nUnresolved = OPProjectManager.getProjectScope().countUnresolvedSymbols();
        OPDebug.debugPrint(1,OPDebug.getTimeStamp()+" "+"Resolving remaining unresolved symbols ("+nUnresolved+") ...");
	if (nUnresolved>0) OPProjectManager.getProjectScope().countUnresolvedSymbols();

	int previousUnresolved = 0;
	int currentUnresolved = 0;
	int count=1;
	// Resolution repeats until one pass leaves the unresolved count unchanged, e.g. counts 40, 12,
	// 12 stop after the third pass, because resolving one symbol can let another resolve on the
	// next pass.
	do {
  	    previousUnresolved=OPProjectManager.getUnresolvedScope().countAllSymbols();
 	    OPDebug.debugPrintln(1,"#"+(count++)+": "+previousUnresolved+" unresolved symbols remaining.");
	    OPProjectManager.getUnresolvedScope().processUnresolvedScope();
	    currentUnresolved=OPProjectManager.getUnresolvedScope().countAllSymbols();
	} while (previousUnresolved-currentUnresolved!=0);

	OPDebug.debugPrint(1," done.");
 	nUnresolved = OPProjectManager.getProjectScope().countUnresolvedSymbols();
	OPDebug.debugPrintln(1,
			     " ("+OPProjectManager.getProjectScope().countAllSymbols()+
			     " total; "+nUnresolved+" symbols unresolved)");


	/* finish declaration analysis */
	Scope.setDeclarationAnalysisFinished();

        /* now, parse again but for references */
        if (!OPProjectManager.getProperties().getProperty("noReferenceAnalysis","false").equalsIgnoreCase("true"))
            {
	    // Rewinds the project iteration so the reference pass starts from the first entry again.
	    OPProjectManager.reset();
	    fileCounter = 0;	    
            primaryCount = 0;
	    // Counts primary files first so the progress line can print "Current file n of total".
	    Enumeration keyEnum = OPProjectManager.getProjectList().keys();
	    while(keyEnum.hasMoreElements()) if (((ProjectListEntry)OPProjectManager.getProjectList().get(keyEnum.nextElement())).isPrimaryProjectFile()) primaryCount++;
            
            verbosePrintln(2,OPDebug.getTimeStamp()+" "+"reference-analysis phase ....");

   	    while(OPProjectManager.hasNext()) 
		{
		current=OPProjectManager.next();
		// Only primary files that are neither excluded nor aborted get their references read;
		// files added as dependencies were used for declarations only.
		if (current != null && 
		    current.isPrimaryProjectFile() &&
                    !current.isExcluded() &&
		    !current.isAborted()) 
		    {
		    System.out.println("Current file "+ (++fileCounter)+" of "+primaryCount+" ...");
		    current.readReferences();
		    }
		}
	    }
	
	verbosePrintln(2,OPDebug.getTimeStamp()+" "+"dumping declarations ....");
	
	if (nUnresolved>0) OPProjectManager.getProjectScope().countUnresolvedSymbols();

	// SRF output additionally receives all entities of the project scope, after the reference
	// pass, and any output present is closed afterwards.
	if (OPProjectManager.getOutput() instanceof SRFOutput)
	    ((SRFOutput)OPProjectManager.getOutput()).printAllScopeEntities(OPProjectManager.getProjectScope());
	if (OPProjectManager.getOutput() != null) OPProjectManager.getOutput().close();
	
        verbosePrintln(2,OPDebug.getTimeStamp()+" "+"finishing ....");

        /* print out file statistics */
        totalFiles = 0;
        totalLines = 0;
        successfulFiles = 0;

        // A third pass over every entry gathers statistics; aborted files count toward the total
        // but add no lines and are not counted as successful.
        OPProjectManager.reset();
        while(OPProjectManager.hasNext())
            {
            current=OPProjectManager.next();
            totalFiles++;
            if (!current.isAborted()) 
                {
                totalLines += current.getTotalLines();
                successfulFiles++;
                }
            }

        /* natural display of stopwatch values in the magnitude of seconds */
        double duration = ((double)(System.currentTimeMillis()-timer))/1000;
        DecimalFormat df = new DecimalFormat("#0.00");

        OPDebug.debugPrintln(1,"");
	OPDebug.debugPrintln(1,"Time: "+df.format(duration)+" s");

        OPDebug.debugPrintln(1,successfulFiles+" of "+totalFiles+" files successfully analyzed.");
        // Speed is printed only when lines were counted, e.g. 5000 lines in 2.5 s prints "2000.00
        // lps".
        if (totalLines > 0)
            {
            OPDebug.debugPrintln(1,"Total: "+totalLines+" lines");
            OPDebug.debugPrintln(1,"Speed: "+df.format(totalLines/duration)+" lps");
            }
    }

    /**
     * Turns each unit name from the dpr file into a .pas path: backslashes are converted, ".pas"
     * is appended when missing (checked case-insensitively), and relative names are resolved
     * against the dpr file's directory, e.g. "Units\Main" beside "/p/app.dpr" gives
     * "/p/Units/Main.pas". Names whose file does not exist are dropped without a message, and each
     * kept path is printed.
     */
    public static Vector readDprFile(String filename) {
	Vector files = new Vector();
	Object current;
	ListIterator li = Dpr2Lst.readDpr(filename).listIterator();

	current = null;

	String prefix;	
	if (new File(filename).getParentFile()!=null)
	    prefix = new File(filename).getParentFile().getAbsolutePath();
	else prefix=System.getProperty("user.dir");


	while(li.hasNext()) 
	    {
	    current = ((String)li.next()).replace('\\', File.separatorChar);

	    if (!((String)current).toLowerCase().endsWith(".pas"))
		current=current+".pas";

	    File file = new File((String)current);
		
	    if (!file.isAbsolute())
		{
		String relativePath=file.getPath();
	        File absoluteFile = new File(prefix,relativePath);

		String absolutePath = absoluteFile.getAbsolutePath();
		if (new File(absolutePath).exists())
		    {
		    System.out.println(absolutePath);
		    files.add(absolutePath);
		    }
		} 
	    else 
		{
		if (new File((String)current).exists())
		    {
		    System.out.println(current);
		    files.add(current);
		    }
		}
	    }
	return files;
    }
    
    /**
     * Reads one path per line, trimmed and with separators converted; lines starting with "//" or
     * "#" and blank lines are skipped. Relative paths are resolved against the list file's
     * directory, and no existence check is made, unlike readDprFile. If the file cannot be opened,
     * the stack trace is printed and an empty list is returned; a read error keeps the lines read
     * so far.
     */
    public static Vector readFileList(String filename)
    {
	BufferedReader in=null;
	String line;
	Vector list=new Vector();
	
	String prefix;	
	if (new File(filename).getParentFile()!=null)
	    prefix = new File(filename).getParentFile().getAbsolutePath();
	else prefix=System.getProperty("user.dir");

	try 
	    {
	    in=new BufferedReader(new FileReader(filename));
	    }
	catch (IOException e)
	    {
	    e.printStackTrace();
	    return list;
	    }

	try  
	    {
	    while((line=in.readLine())!=null)
		{
		line=line.trim().replace('\\', File.separatorChar);
            	if (!line.startsWith("//") && 
		    !line.startsWith("#")  && 
		    line.length()>0)
		    {

		    File file = new File(line);
		    
		    if (!file.isAbsolute())
			{
			String absolutePath=line;
		        File absoluteFile = new File(prefix,line);

			absolutePath = absoluteFile.getAbsolutePath();
			list.add(absolutePath);
			} 
		    else list.add(line);
		    }
		}
	    in.close();
	    }
	catch (IOException e)
	    {
	    e.printStackTrace();
	    }
	
	return list;
    }
    
    /**
     * Prints usage on a single line built with print calls.
     */
    private static void showHelp()
    {
	System.out.println("Usage:");
	System.out.print("OPParser");
	System.out.print(" [--help]");
	System.out.print(" [--verbose <verbose level]");
	System.out.print(" [--parse-tree]");
	System.out.print(" [--transformed-tree]");
	System.out.print(" [--symbol-tree]");
	System.out.print(" [--reference-tree]");
	System.out.print(" [--list file-list]");
	System.out.print(" [--dpr dpr-file]");
	System.out.print(" [--exclude-list file-list]");
	System.out.print(" [--format <debug|srf|dot>]");
	System.out.print(" [--debug <debug-option>]");
	System.out.print(" [--include-path path1;path2]");
	System.out.print(" [--scope-tree]");
	System.out.print(" [--unit-dependencies-only [<filename>]]");
	System.out.print(" [--logfile filename]");
	System.out.print(" [<input file>]");
    }

    /**
     * The modal dialog blocks until it is closed. File entries become absolute paths, String
     * entries are kept as they are, and other types are ignored. The chosen project file name only
     * sets the dprfile or listfile property by its extension, after ProjectBasePath was already
     * derived. The returned files come solely from the dialog's file list.
     */
    private static Vector showProjectListDialog()
    {
	Vector files = new Vector();
	ProjectListDialog pd;

	pd = new ProjectListDialog();
	pd.setModal(true);
	pd.show();
	ListIterator filelistIterator = pd.getFileList().listIterator();
	while (filelistIterator.hasNext()) 
	    {
	    Object current = filelistIterator.next();
	    if (current instanceof File) 
		files.addElement(((File)current).getAbsolutePath());
	    else if (current instanceof String) 
		files.addElement(current);
	    }

	if (pd.getProjectFilename() != null)
	if (pd.getProjectFilename().toLowerCase().endsWith(".dpr"))
	    {
	    verbosePrintln(2,"Reading dpr-file: "+pd.getProjectFilename());
	    OPProjectManager.getProperties().setProperty("dprfile",pd.getProjectFilename());
	    }
	else if (pd.getProjectFilename().toLowerCase().endsWith(".lst")) 
	    {
	    verbosePrintln(2,"Reading listfile: "+pd.getProjectFilename());
	    OPProjectManager.getProperties().setProperty("listfile",pd.getProjectFilename());
	    }

	pd.dispose();
	return files;
    }

    /**
     * Re-reads the configured level on each call and prints when it is at least the requested
     * level, e.g. a configured 1 hides level-2 messages.
     */
    private static void verbosePrintln(int verboseLevel,String message)
    {
	if (Integer.parseInt(OPProjectManager.getProperties().getProperty("verboseLevel","1"))>=verboseLevel) System.out.println(message);
    }

    /**
     * Writes a zip with the single entry "ProjectScope" holding the serialized string table
     * followed by the project scope; a reader must deserialize them in that same order. Errors are
     * only printed.
     */
    private static void dumpScopeToFile(String filename)
    {
	try 
	    {
	    FileOutputStream fos = new FileOutputStream(filename);
	    ZipOutputStream zos = new ZipOutputStream(fos);
	    zos.putNextEntry(new ZipEntry("ProjectScope"));
	    ObjectOutputStream oos = new ObjectOutputStream(zos);
	    oos.writeObject(StringTabelle.getTable());
	    oos.writeObject(OPProjectManager.getProjectScope());
	    oos.close();
	    zos.close();
	    }
	catch (FileNotFoundException e)
	    {
	    e.printStackTrace();
	    }
	catch (IOException e)
	    {
	    e.printStackTrace();
	    }
    }

}
