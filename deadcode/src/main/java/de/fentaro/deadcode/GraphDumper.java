/*
 * Command-line tool that loads a model from a database over JDBC and writes a class graph of it in
 * GML, either to a file or to standard output. run loads the model and builds a filter from
 * --filter, falling back to a plain Filter. It then creates the class graph and its writer, adds
 * inheritance and/or calls according to the flags, and writes the result once at the end. No
 * option is required; with neither flag, the class graph is written without those additions.
 */
package de.fentaro.deadcode;

import de.fentaro.deadcode.graph.io.Filter;
import de.fentaro.deadcode.graph.io.Graph2GMLWriter;
import de.elronia.sissy.metamod.Root;
import de.elronia.sissy.sql.JDBCWrapper;
import de.elronia.sissy.sql.ModelImporter;

import jargs.gnu.CmdLineParser;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class GraphDumper
{
  private String jdbcConfigFileName;
  private String database;
  private boolean inheritance;
  private boolean calls;
  private String filterString;
  private String outfile;
  private Root modelRoot;
  private Filter filter;

  public static void main(String[] args)
  {
    GraphDumper gd = new GraphDumper(args);
    gd.run();
  }

  public void printUsage()
  {
    System.out.println(
      "Usage: dumpgraph [--cfg jdbc_config_file] [--db database]\n" +
                      "                [{-i,--inheritance} ]\n" +
                      "                [{-c,--calls} ]\n" +
                      "                [{-o,--outfile}]\n" +
                      "                [--filter list_of_abstractions]");
  }

  /**
   * Missing flags default to false and a missing outfile means standard output. Only a parse error
   * prints the usage text and exits with status 2.
   */
  public final void parseCmdLineOptions(String[] args)
  {
    CmdLineParser parser = new CmdLineParser();

    // define options
    CmdLineParser.Option jdbcOpt =
      parser.addStringOption('j', "cfg");

    CmdLineParser.Option dbOpt =
      parser.addStringOption('b', "db");

    CmdLineParser.Option inheritanceOpt =
      parser.addBooleanOption('i', "inheritance");

    CmdLineParser.Option callsOpt =
      parser.addBooleanOption('c', "calls");

    CmdLineParser.Option outfileOpt =
      parser.addStringOption('o', "outfile");

    CmdLineParser.Option filterOpt =
      parser.addStringOption("filter");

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
    inheritance = (Boolean) parser.getOptionValue(inheritanceOpt, Boolean.FALSE);
    calls = (Boolean) parser.getOptionValue(callsOpt, Boolean.FALSE);
    outfile = (String) parser.getOptionValue(outfileOpt);
    filterString = (String) parser.getOptionValue(filterOpt);
  }

  public GraphDumper(String[] args)
  {
    parseCmdLineOptions(args);
  }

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
    
    // create classgraph
    ClassGraph classGraph = new ClassGraph(modelRoot);
    // create writer
    Graph2GMLWriter writer = new Graph2GMLWriter(classGraph, new ClassNodeFormatter());

    writer.setFilter(filter);

    // add data to classgraph and write output
    if (inheritance)
    {
      classGraph.addInheritance();
    }

    if (calls)
    {
      // This call graph has only what its constructor builds; none of the extra call kinds or
      // polymorphic calls added by the dead code tool are included.
      CallGraph callGraph = new CallGraph(modelRoot);
      classGraph.addCalls(callGraph);
    }

    // output
    try
    {
      PrintStream out = System.out;

      // An empty --outfile value is treated like an absent one, so output goes to standard output.
      if (outfile != null && !outfile.equals(""))
      {
        out = new PrintStream(new FileOutputStream(outfile));
      }

      writer.write(out);
      // System.out is left open so that later console output still works.
      if (out != System.out)
      {
        out.close();
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace(System.err);
      System.err.println("Error writing graph to file " + outfile);
      System.exit(1);
    }
  }

  public void setupFromDB()
  {
    JDBCWrapper jdbcWrapper = new JDBCWrapper(jdbcConfigFileName, database);
    ModelImporter mi = new ModelImporter(jdbcWrapper);
    this.modelRoot = mi.getRoot();
  }

}
