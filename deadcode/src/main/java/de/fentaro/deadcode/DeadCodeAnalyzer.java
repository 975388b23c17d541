/*
 * Command-line tool that loads a model from a database over JDBC, builds a call graph from it and
 * computes which functions are reachable from entry points chosen by a regular expression. It then
 * writes any requested outputs: the graph as GML, and the reachable, dead and uncalled functions
 * as semicolon-separated CSV. The constructor parses the options into fields. run then loads the
 * model and builds the filter and the call graph. It adds the extra call kinds that the flags
 * select, widening the entry expression to match each one's bracketed tag, adds polymorphic calls,
 * and only then computes reachability and writes the outputs.
 */
package de.fentaro.deadcode;

import de.fentaro.deadcode.graph.ListMarker;
import de.fentaro.deadcode.graph.io.Filter;
import de.fentaro.deadcode.graph.io.Graph2GMLWriter;
import de.elronia.sissy.metamod.Function;
import de.elronia.sissy.metamod.NamedModelElement;
import de.elronia.sissy.metamod.Root;
import de.elronia.sissy.metamod.Signature;
import de.elronia.sissy.sql.JDBCWrapper;
import de.elronia.sissy.sql.ModelImporter;

import jargs.gnu.CmdLineParser;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class DeadCodeAnalyzer
{
  private Root modelRoot;
  private CallGraph callGraph;
  /**
   * Regular expression for entry functions; it defaults to "main" and run wraps it in parentheses
   * and appends alternatives before passing it to the call graph.
   */
  private String entrySpec;
  private String callgraphFileName;
  private String deadFunctionsFileName;
  private String reachableFunctionsFileName;
  private String uncalledFunctionsFileName;
  /**
   * Each flag defaults to false; when set, run adds the matching extra calls and appends that
   * kind's tag to the entry expression.
   */
  private boolean initializers;
  private boolean introspectables;
  private boolean classMeths;
  private boolean interfaces;
  /**
   * When non-null, the call graph receives this expression to add calls to API file methods, and
   * the [interface] alternative is appended to the entry expression.
   */
  private String apifiles;
  /**
   * Raw --filter value; when null, run uses a plain Filter instead of an abstraction filter.
   */
  private String filterString;
  private String jdbcConfigFileName;
  private String database;
  /**
   * Set only in run and read by exportAsCSV and the GML writer, so calling exportAsCSV before run
   * throws a NullPointerException.
   */
  private Filter filter;

  public static void main(String[] args)
  {
    DeadCodeAnalyzer dca = new DeadCodeAnalyzer(args);
    dca.run();
  }

  public void printUsage()
  {
    System.out.println(
      "Usage: deadcode [--cfg jdbc_config_file] [--db database]\n" +
                      "                [{-e,--entryspec} regexp]\n" +
                      "                [{-c,--callgraph} gml_file]\n" +
                      "                [{-u,--uncalled} csv_file]\n" +
                      "                [{-d,--dead} csv_file]\n" +
                      "                [{-r,--reachable} csv_file]\n" +
                      "                [--filter list_of_abstractions]\n" +
                      "                [--initializers] [--introspectables] [--classmeths]\n" +
                      "                [--interfaces]\n" +
                      "                [--apifiles regexp]");
  }

  /**
   * Registers every option with the jargs parser, parses args and copies the values into fields. A
   * parse error, or the absence of all four output options, prints the usage text and exits with
   * status 2, so a constructed analyzer always has at least one output to write.
   */
  public final void parseCmdLineOptions(String[] args)
  {
    CmdLineParser parser = new CmdLineParser();

    // define options
    CmdLineParser.Option jdbcOpt =
      parser.addStringOption('j', "cfg");

    CmdLineParser.Option dbOpt =
      parser.addStringOption('b', "db");

    CmdLineParser.Option entryspecOpt =
      parser.addStringOption('e', "entryspec");

    CmdLineParser.Option callgraphOpt =
      parser.addStringOption('c', "callgraph");

    CmdLineParser.Option reachableFunctionsFileOpt =
      parser.addStringOption('r', "reachable");

    CmdLineParser.Option deadFunctionsFileOpt =
      parser.addStringOption('d', "dead");

    CmdLineParser.Option uncalledFunctionsFileOpt =
      parser.addStringOption('u', "uncalled");

    CmdLineParser.Option filterOpt =
      parser.addStringOption("filter");

    CmdLineParser.Option initializersOpt =
      parser.addBooleanOption("initializers");

    CmdLineParser.Option introspectablesOpt =
      parser.addBooleanOption("introspectables");

    CmdLineParser.Option classMethsOpt =
      parser.addBooleanOption("classmeths");

    CmdLineParser.Option interfacesOpt =
      parser.addBooleanOption("interfaces");

    CmdLineParser.Option apifilesOpt =
      parser.addStringOption("apifiles");

    // parse command line
    try
    {
      parser.parse(args);
    }

    catch (CmdLineParser.OptionException e)
    {
      System.err.println(e.getMessage());
      printUsage();
      System.exit(2);
    }

    // extract infos from parsed commandline
    jdbcConfigFileName = (String) parser.getOptionValue(jdbcOpt);
    database = (String) parser.getOptionValue(dbOpt);
    callgraphFileName = (String) parser.getOptionValue(callgraphOpt);
    uncalledFunctionsFileName = (String) parser.getOptionValue(uncalledFunctionsFileOpt);
    reachableFunctionsFileName = (String) parser.getOptionValue(reachableFunctionsFileOpt);
    deadFunctionsFileName = (String) parser.getOptionValue(deadFunctionsFileOpt);
    entrySpec = (String) parser.getOptionValue(entryspecOpt, "main");
    initializers = (Boolean) parser.getOptionValue(initializersOpt, Boolean.FALSE);
    introspectables = (Boolean) parser.getOptionValue(introspectablesOpt, Boolean.FALSE);
    classMeths = (Boolean) parser.getOptionValue(classMethsOpt, Boolean.FALSE);
    interfaces = (Boolean) parser.getOptionValue(interfacesOpt, Boolean.FALSE);
    apifiles = (String) parser.getOptionValue(apifilesOpt);
    filterString = (String) parser.getOptionValue(filterOpt);

    // Without any output target the analysis would run and write nothing, so this case is rejected
    // up front.
    if (callgraphFileName == null &&
        uncalledFunctionsFileName == null &&
        reachableFunctionsFileName == null &&
        deadFunctionsFileName == null)
    {
      printUsage();
      System.exit(2);
    }
  }

  public DeadCodeAnalyzer(String[] args)
  {
    parseCmdLineOptions(args);
  }

  /**
   * The steps run in a fixed order: the filter and call graph need the loaded model, every call is
   * added before reachability is computed, and setEntrySpec receives the entry expression only
   * after all alternatives have been appended.
   */
  public void run()
  {
    System.err.println("Reading model from database...");
    
    // read modelRoot
    setupFromDB();

    // set up filter
    if (filterString != null)
    {
      filter = new AbstractionFilter(filterString, modelRoot);
    }
    else
    {
      filter = new Filter();
    }
    
    // construct callgraph
    System.err.println("Constructing callgraph... Phase 1...");

    callGraph = new CallGraph(modelRoot);

    // fill callgraph with calls
    entrySpec = "(" + entrySpec + ")"; // surround entrySpec with parentheses

    if (initializers)
    {
      callGraph.addCallsToInitializers();
      // The backslashes make the brackets literal, so the alternative matches the text [init]
      // rather than acting as a character class.
      entrySpec += "|(\\[init\\])"; // add [init] to entrySpec
      callGraph.addCallsToFinalizers();
      callGraph.addCallsToDestructors();
      entrySpec += "|(\\[finalize\\])"; // add [finalize] to entrySpec
    }

    if (introspectables)
    {
      callGraph.addCallsToIntrospectables();
      entrySpec += "|(\\[introspect\\])"; // add [introspect] to entrySpec
    }

    if (classMeths)
    {
      callGraph.addCallsToClassMeths();
      entrySpec += "|(\\[classmeth\\])"; // add [classmeth] to entrySpec
    }

    if (interfaces)
    {
      callGraph.addCallsToInterfaceMethods();
    }

    if (apifiles != null)
    {
      callGraph.addCallsToAPIFileMethods(apifiles);
    }
    
    // [interface] is appended at most once, whether --interfaces, --apifiles or both are given.
    if (interfaces || apifiles != null)
    {
      entrySpec += "|(\\[interface\\])"; // add [interface] to entrySpec
    }

    System.err.println("Constructing callgraph... Phase 2: Polymorphic calls...");

    callGraph.addPolymorphicCalls();

    System.err.println("Calculating reachable functions...");

    callGraph.setEntrySpec(entrySpec);
    callGraph.computeReachableFunctions();

    // This one set feeds both the green marker in the GML output and the reachable-functions CSV.
    Set reachableFunctions = callGraph.getReachableFunctions();

    // output results
    if (callgraphFileName != null)
    {
      try
      {
        System.err.println("Dumping callgraph...");
        // Each output block opens its own stream. On an IOException (including a file that cannot
        // be opened) it prints the trace and exits with status 1, so any outputs after the failing
        // one are not written.
        PrintStream out = new PrintStream(new FileOutputStream(callgraphFileName));
        Graph2GMLWriter writer = new Graph2GMLWriter(callGraph, new FunctionNodeFormatter());

        // prepare Marker to mark reachable functions
        ListMarker reachableMarker = new ListMarker(callGraph);
        reachableMarker.addNodes(reachableFunctions);
        writer.addMarker(reachableMarker, null, Color.GREEN);

        // The same filter that selects CSV rows also limits which nodes are written to the graph.
        writer.setFilter(filter);
        writer.write(out);
        out.close();
      }
      catch (IOException e)
      {
        e.printStackTrace(System.err);
        System.err.println("Error writing callgraph to file " + callgraphFileName);
        System.exit(1);
      }
    }

    if (reachableFunctionsFileName != null)
    {
      try
      {
        System.err.println("Dumping reachable functions as CSV file...");
        PrintStream out = new PrintStream(new FileOutputStream(reachableFunctionsFileName));
        exportAsCSV(reachableFunctions, out);
        out.close();
      }
      catch (IOException e)
      {
        e.printStackTrace(System.err);
        System.err.println("Error writing CSV file " + reachableFunctionsFileName);
        System.exit(1);
      }
    }

    if (deadFunctionsFileName != null)
    {
      try
      {
        System.err.println("Dumping dead functions as CSV file...");
        PrintStream out = new PrintStream(new FileOutputStream(deadFunctionsFileName));
        // The dead and uncalled sets are read from the call graph after reachability has been
        // computed, and exportAsCSV filters them the same way as the reachable set.
        exportAsCSV(callGraph.getDeadFunctions(), out);
        out.close();
      }
      catch (IOException e)
      {
        e.printStackTrace(System.err);
        System.err.println("Error writing CSV file " + deadFunctionsFileName);
        System.exit(1);
      }
    }

    if (uncalledFunctionsFileName != null)
    {
      try
      {
        System.err.println("Dumping uncalled functions as CSV file...");
        PrintStream out = new PrintStream(new FileOutputStream(uncalledFunctionsFileName));
        exportAsCSV(callGraph.getUncalledFunctions(), out);
        out.close();
      }
      catch (IOException e)
      {
        e.printStackTrace(System.err);
        System.err.println("Error writing CSV file " + uncalledFunctionsFileName);
        System.exit(1);
      }
    }

  }

  public void setupFromDB()
  {
    // The cfg and db values are passed through as parsed, including null when an option was not
    // given; the imported root replaces modelRoot.
    JDBCWrapper jdbcWrapper = new JDBCWrapper(jdbcConfigFileName, database);
    ModelImporter mi = new ModelImporter(jdbcWrapper);
    this.modelRoot = mi.getRoot();
  }

  /**
   * Writes a create-table statement followed by one insert per element, with the unique id as the
   * primary key and the dotted long name as Name; unlike exportAsCSV, no filter is applied. For
   * example, element 7 named m in class C of package p gives insert into T values (7, 'p.C.m');
   */
  public void exportAsSQLCommands(Collection functions, String table, PrintStream out)
  {
    String dropTableCmd = "drop table " + table + ";";
    String createTableCmd = "create table " + table + " (Id Integer PRIMARY KEY, Name Varchar(256));";
    String insertCmdPrefix = "insert into " + table + " values ";

    out.println(createTableCmd);

    Iterator it = functions.iterator();
    NamedModelElement elem;

    while (it.hasNext())
    {
      elem = (NamedModelElement) it.next();

      out.print(insertCmdPrefix + "(");
      out.print(elem.getUniqueId());
      out.print(", ");
      out.print("'" + Utils.getLongName(elem) + "'");
      out.println(");");
    }
  }

  /**
   * Writes a header row and then one row per element that passes the filter and does not belong to
   * a property. Package and class are empty strings when none is found, so a top-level function
   * yields a row such as 12;;;f;sig.
   */
  public void exportAsCSV(Collection functions, PrintStream out)
  {
    // print header
    out.print("id");
    out.print(";");
    out.print("package");
    out.print(";");
    out.print("class");
    out.print(";");
    out.print("function");
    out.print(";");
    out.print("signature");
    out.println();

    Iterator it = functions.iterator();
    NamedModelElement elem;
    Signature sig;

    while (it.hasNext())
    {
      elem = (NamedModelElement) it.next();

      // ignore internal sissy methods, as well as filtered elements
      if (!Utils.isSISSyInternalElement(elem) && filter.containsNode(elem))
      {
        out.print(elem.getUniqueId());
        out.print(";");
        out.print(Utils.getSurroundingPackageName(elem));
        out.print(";");
        out.print(Utils.getSurroundingClassName(elem));
        out.print(";");
        out.print(elem.getSimpleName());

        // The signature column is added only for functions whose signature is non-null, so data
        // rows have either four or five fields while the header always names five.
        if (elem instanceof Function)
        {
          sig = ((Function) elem).signature();

          if (sig != null)
          {
            out.print(";");
            out.print(sig.toString());
          }
        }

        out.println();
      }
    }
  }

  /**
   * Prints the long name of each dead function to standard output, with no filtering. callGraph is
   * set only by run, so calling this earlier throws a NullPointerException.
   */
  public void printDeadFunctions()
  {
    Iterator it = callGraph.getDeadFunctions().iterator();
    NamedModelElement elem;

    while (it.hasNext())
    {
      elem = (NamedModelElement) it.next();
      System.out.println(Utils.getLongName(elem));
    }
  }

}
