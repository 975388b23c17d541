/*
 * Runs keyword searches over a code-model database and a Lucene index, and turns the matching rows
 * into scored KissyItem results with source snippets. In executeKeywordQuery, generateFuzzyTerms
 * expands the word into index terms with hit counts. Matching packages are scored recursively by
 * calculatePackageScore and unioned with entity rows from KissyConstants; the hits are counted,
 * then one page is fetched and each row goes through buildKissyItem. getPackageSubItems does a
 * similar build limited to one package, getDependencies walks file imports, and resultClick
 * records per-file click feedback. All methods share one Connection field, reopened when it is
 * null or closed, plus the weights and initial scores the constructor loads.
 */
package org.miridor.is.backend.kissy;

import de.elronia.sissy.sql.ModelExporter;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.DependencyFileNode;
import org.miridor.is.api.data.KissyItem;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.ResultList;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.osgi.KissyIndexManagerService;

public class QueryGenerator {

	private static Logger logger = LoggerFactory.getLogger(QueryGenerator.class);

	private KissyIndexManagerService kissyIndexManagerService;

	/**
	 * Weights for the weighted average in calculatePackageScore; the constructor replaces each one
	 * that KissyConfig.getWeights() supplies.
	 */
	private int class_weight = 4;
	private int package_weight = 5;
	private int method_weight = 3;
	private int variable_weight = 2;

	/**
	 * Relevance-feedback weight passed to the KissyConstants query builders; it is configurable,
	 * and a configured -1 falls back to 4.
	 */
	private int fbWeight = 4;

	/**
	 * Base scores from which each database row's malus is subtracted; each can be overridden from
	 * KissyConfig.getInitScores().
	 */
	private int class_init = 70;
	private int package_init = 80;
	private int method_init = 60;
	private int variable_init = 50;

	/**
	 * Shared by every query method; each method except getNumHits and buildKissyItem reopens it
	 * when it is null or closed.
	 */
	private Connection connection;

	/**
	 * Holds a SELECT that ends inside an open LIKE string literal, so callers must append the word
	 * and then "')". It is static, so the package_init of the most recently constructed instance
	 * applies to all instances.
	 */
	private static String pkgQuery;

	/**
	 * Starts with an empty memo map, so each file id is expanded at most once per call.
	 */
	public DependencyFileNode getDependencies(int id) throws Exception {
		logger.info("Getting Dependencies for the file ID " + id);
		return getDependencies(id, (new HashMap<Integer, DependencyFileNode>()));
	}

	/**
	 * Builds the tree depth-first. The node is put into nodes before its imports are queried, so a
	 * cycle such as A→B→A reuses A's node instead of recursing forever, and a shared dependency
	 * becomes one shared object. A file whose pathname contains "rt.jar" returns the shared
	 * KissyConfig.javaNode and is never stored in nodes. The filename stays "" when no tfiles row
	 * matches.
	 */
	private DependencyFileNode getDependencies(int id, Map<Integer, DependencyFileNode> nodes)
			throws Exception {
		DependencyFileNode node = new DependencyFileNode(id);
		node.setFilename("");
		if (connection == null || connection.isClosed()) {
			connection = KissyConfig.getConnection();
		}
		Statement fileStatement = connection.createStatement();
		ResultSet fileResult = fileStatement.executeQuery("select pathname, url from tfiles where id=" + id);
		while (fileResult.next()) {
			if (fileResult.getString("pathname").contains("rt.jar")) {
				return KissyConfig.javaNode;
			} else {
				node.setFilename(fileResult.getString("url"));
			}
		}
		nodes.put(id, node);
		Statement s = connection.createStatement();
		// Takes both the source-file id and the assembly-file id of every type this file imports;
		// -1 means no such file and is filtered out, and UNION drops duplicate target ids.
		ResultSet rs = s.executeQuery("(select sourcefileid as dateiid from timports,"
				+ " ttypes, tsourceentities where timports.targetid = ttypes.id"
				+ " and ttypes.id = tsourceentities.id and sourcefileid > -1 and fileid = " + id
				+ ") " + "union " + "(select assemblyfileid as dateiid "
				+ "from timports, ttypes, tsourceentities " + "where timports.targetid = ttypes.id "
				+ "and ttypes.id = tsourceentities.id " + "and assemblyfileid > -1 and fileid = "
				+ id + ")");
		while (rs.next()) {
			int targetid = rs.getInt("dateiid");
			if (nodes.get(targetid) == null) {
				node.addDependency(getDependencies(targetid, nodes));
			} else {
				node.addDependency(nodes.get(targetid));
			}
		}
		return node;
	}

	/**
	 * Records one click for a (url, keyword) pair and returns true only when the url resolves to a
	 * file id. Both inputs first go through TranslationObject, then the url is trimmed and its
	 * spaces become '+' before the lookup.
	 */
	public boolean resultClick(String url, String keyword) {
		logger.info("Processing result click...");
		try {
			if (connection == null || connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			keyword = new TranslationObject(keyword).getTranslatedWord();
			url = new TranslationObject(url).getTranslatedWord();
			url = url.trim();
			url = url.replaceAll(" ", "+");
			logger.info("Working with URL: " + url);
			int id = -1;
			int numhits = 0;
			String generalPurposeQuery;
			generalPurposeQuery = "SELECT id from tfiles where url=?";
			PreparedStatement s = connection.prepareStatement(generalPurposeQuery);
			s.setString(1, url);
			ResultSet rs = s.executeQuery();
			// If several files share the url, the last id read wins; id stays -1 when none match.
			while (rs.next()) {
				id = rs.getInt("id");
			}
			generalPurposeQuery = "SELECT clicks FROM trelevancefeedback WHERE fileid=?"
					+ " AND lcase(keyword) LIKE lcase(?)";
			s = connection.prepareStatement(generalPurposeQuery);
			s.setInt(1, id);
			s.setString(2, keyword);
			rs = s.executeQuery();
			// The keyword is matched case-insensitively with LIKE, so '%' or '_' in it act as
			// wildcards.
			while (rs.next()) {
				numhits = rs.getInt("clicks");
			}
			// numhits is still 0 when no feedback row matched, which selects an insert with a
			// count of 1; otherwise the stored count is raised by one, e.g. 3 becomes 4.
			if (numhits == 0) {
				generalPurposeQuery = "INSERT INTO trelevancefeedback VALUES (?, ?, " + 1 + ")";
				s = connection.prepareStatement(generalPurposeQuery);
				s.setInt(1, id);
				s.setString(2, keyword);
			} else {
				generalPurposeQuery = "UPDATE trelevancefeedback SET clicks=?"
						+ " WHERE fileid=? AND lcase(keyword) LIKE lcase(?)";
				s = connection.prepareStatement(generalPurposeQuery);
				s.setInt(1, numhits + 1);
				s.setInt(2, id);
				s.setString(3, keyword);
			}
			// The statement is prepared either way but only runs for a known file, so an unknown
			// url writes nothing.
			if (id != -1) {
				s.execute();
			}
			return id != -1;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Returns the entities inside packageFullName that match queryWord, followed by its direct
	 * sub-packages. A fuzzy word is first replaced by the index terms generateFuzzyTerms finds. An
	 * empty entity query from KissyConstants returns an empty list before any row is read.
	 */
	public List<KissyItem> getPackageSubItems(String packageFullName, String queryWord)
			throws Exception {
		logger.info("Getting sub items for package: " + packageFullName + " and query word: "
				+ queryWord);
		List<KissyItem> itemlist = new ArrayList<KissyItem>();
		// Each sub-package starts at package_init minus its malus, which calculatePackageScore
		// then averages with its contents.
		String subPackageQuery = "select fullname, id, ( " + package_init
				+ " - tpackages.malus ) as score " + "from tpackages "
				+ "where lcase(fullname) like lcase(?)"
				+ "and lcase(fullname) not like lcase(?)";
		String entityQuery = "";
		if (new TranslationObject(queryWord).isFuzzySearch()) {
			List<TermFreq> termlist = generateFuzzyTerms(queryWord);
			List<String> wordlist = new ArrayList<String>();
			for (TermFreq t : termlist) {
				wordlist.add((String) t.getEntity());
			}
			entityQuery = KissyConstants.makeEntityQueryCompleteWithPackageFullName(wordlist,
					class_init, variable_init, method_init, fbWeight, packageFullName);
		} else {
			entityQuery = KissyConstants.makeEntityQueryCompleteWithPackageFullName(queryWord,
					class_init, variable_init, method_init, fbWeight, packageFullName);
		}

		if (connection == null || connection.isClosed()) {
			connection = KissyConfig.getConnection();
		}
		Statement s = connection.createStatement();
		KissyItem ki;
		if (entityQuery.isEmpty()) {
			logger.info("No result has been found.");
			return new ArrayList<KissyItem>();
		}

		// Maps each project id to its file count and its referenced-project count, which
		// buildKissyItem copies onto items that carry a positive project id.
		Map<Integer, Integer> sizes = new HashMap<Integer, Integer>();
		Map<Integer, Integer> refs = new HashMap<Integer, Integer>();
		ResultSet projectInfo = s.executeQuery("SELECT * FROM TProjects");
		while (projectInfo.next()) {
			sizes.put(projectInfo.getInt("id"), projectInfo.getInt("numberOfFiles"));
			refs.put(projectInfo.getInt("id"), projectInfo.getInt("refProjects"));
		}

		// get file and class-results
		ResultSet rs = s.executeQuery(entityQuery);
		// build list of KissyItems
		while (rs.next()) {
			ki = buildKissyItem(rs, queryWord, sizes, refs);
			itemlist.add(ki);
		}

		// get Package-results

		PreparedStatement ps = connection.prepareStatement(subPackageQuery);
		// The two patterns keep only direct children: for "a.b", "a.b.c" matches "a.b.%" but
		// "a.b.c.d" also matches "a.b.%.%" and is excluded.
		ps.setString(1, packageFullName + ".%");
		ps.setString(2, packageFullName + ".%.%");
		ResultSet subPackages = ps.executeQuery();
		while (subPackages.next()) {
			// Sub-package items carry no file, snippet or line range; their relevance is the
			// recursive package score.
			ki = new KissyItem(true);
			ki.setKind(ModelExporter.KIND_PACKAGE);
			ki.setPackageName(subPackages.getString("fullname"));
			ki.setHighlightWord(queryWord);
			ki.setSnippet(new ArrayList<String>());
			ki.setRelevance(calculatePackageScore(subPackages.getInt("id"), subPackages.getFloat("score")));
			ki.setFilepath("");
			ki.setStartline(0);
			ki.setEndline(0);
			itemlist.add(ki);
		}
		return itemlist;
	}

	/**
	 * Reads a variable's declared type from its source file by scanning to the entity's start
	 * line. Paths without the "FILE:" prefix return "Unknown". Any failure, including no matching
	 * row, is logged and gives "" after tabTrim.
	 */
	private String getTypeOfSourceEntity(int sourceEntityID) {
		String query = "SELECT startLine, startchar, endchar, Pathname FROM TSourceEntities, TFiles "
				+ "WHERE TSourceEntities.SourceFileId = TFiles.Id " + "AND TSourceEntities.Id="
				+ sourceEntityID;
		String type = "";
		try {
			if (connection == null || connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			Statement s = connection.createStatement();
			ResultSet rs = s.executeQuery(query);
			// The result of next() is not checked; with no row, the following getInt throws and
			// the catch returns "".
			rs.next();
			int startline = rs.getInt("startLine");
			String filepath = rs.getString("Pathname");
			if (!filepath.startsWith("FILE:")) {
				return "Unknown";
			}
			filepath = filepath.substring(5);
			LineNumberReader reader = new LineNumberReader(new FileReader(filepath));
			try {
				int i = 0;
				String line;
				String[] splitarray;
				do {
					line = reader.readLine();
					// i counts lines from 1 so it can be compared with startLine.
					if (++i == startline) {
						// Tabs become eight spaces before the line is cut at startchar.
						line = line.replaceAll("\t", "        ");
						if ("delphi".equals(KissyConfig.getKissyLanguage())) {
							// Delphi names the type after the name: "FRadius: Double;"
							type = line.replaceFirst("^[^:]*:([^;=]*).*$", "$1");
							break;
						}
						// For the line "    int count;" with startchar 9, the cut is substring(0,
						// 7) = "    int", whose last space-separated token is "int".
						int startchar = rs.getInt("startchar") - 2;
						splitarray = line.substring(0, startchar).split(" ");
						type = splitarray[splitarray.length - 1];
					}
				} while (i < startline);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return KissyUtilities.tabTrim(type);
	}

	/**
	 * Builds the snippet lines shown for a class item, one per member variable and function of
	 * classID, with visibility taken from TMembers. On error it returns the entries gathered so
	 * far.
	 */
	private List<String> getEntitiesInClass(int classID) {
		List<String> entityList = new ArrayList<String>();
		try {
			// The literal 1 or 2 in each union branch tags the row as a variable or a function,
			// which selects the lookup in the switch below.
			String entities = "SELECT type, asdf.id, name, visibility FROM (";
			entities += "(select 1 as type, id, name from tvariables where classid=" + classID
					+ " and kindofvariable=65 and not name='<self>' )";
			entities += " union ";
			entities += "(select 2 as type, id, name from tfunctions where not KindOfFunction=55"
					+ " and classid=" + classID + " )) asdf";
			entities += " JOIN (SELECT id, visibility FROM TMembers) memb ON (asdf.id = memb.id) ";
			if (connection == null || connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			Statement s = connection.createStatement();
			ResultSet fileResults = s.executeQuery(entities);
			while (fileResults.next()) {
				int type = fileResults.getInt("type");
				int vis = fileResults.getInt("visibility");
				String visStr = "";
				// Visibility values that match none of these four give an empty marker.
				if (vis == ModelExporter.VISIBILITY_PUBLIC) {
					visStr = "+";
				} else if (vis == ModelExporter.VISIBILITY_PROTECTED) {
					visStr = "#";
				} else if (vis == ModelExporter.VISIBILITY_PUBLISHED) {
					visStr = "##";
				} else if (vis == ModelExporter.VISIBILITY_PRIVATE) {
					visStr = "-";
				}
				String toBeAdded = "";
				String declaration = "";
				switch (type) {
				case 1:
					declaration = getTypeOfSourceEntity(fileResults.getInt("id"));
					if (!declaration.equals("")) {
						toBeAdded = "global: " + visStr + " " + fileResults.getString("name")
								+ " : " + declaration;
					}
					break;
				case 2:
					declaration = getFunctionDefinition(fileResults.getInt("id"));
					if (!declaration.equals("")) {
						toBeAdded = "method: " + visStr + " " + fileResults.getString("name") + declaration;
					}
					break;
				}
				// An entry whose type or signature came back empty is still added, as an empty
				// string; otherwise it reads like "global: - count : int".
				entityList.add(toBeAdded);
			}
			return entityList;
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return entityList;
	}

	/**
	 * Returns the signature from the first TSignatures row, or "" when there is none or the query
	 * fails.
	 */
	private String getFunctionDefinition(int functionID) {
		String query = "SELECT signature FROM TSignatures WHERE FunctionId = " + functionID;
		String signature = "";
		try {
			if (connection == null || connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			Statement s = connection.createStatement();
			ResultSet rs = s.executeQuery(query);
			if (!rs.next()) {
				return "";
			}
			signature = rs.getString("signature");
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return signature;
	}

	/**
	 * Builds a one-row SELECT on TDummyTable with the same columns as the entity queries, so
	 * package rows can be UNIONed with them. The name is the text after the first dot, e.g.
	 * "org.foo.bar" gives "foo.bar". The score is computed in Java first and embedded as a
	 * literal. Kind 18 falls in the 16–19 range that buildKissyItem treats as a package, and
	 * projectid 0 makes it skip project sizes.
	 */
	private String createPackageScoreString(int id, String fullName, int initialScore)
			throws SQLException {
		int index = fullName.indexOf('.');
		String name = fullName.substring(index + 1);
		return "SELECT " + id + " as id, 18 as kind, "
				+ "'" + name + "' as name, " + "'" + fullName + "' as packagename, "
				+ "'" + fullName + "' as filepath, 0 as StartLine, " + "0 as EndLine, " + "'"
				+ fullName + "' as url, 0 as projectid, " + calculatePackageScore(id, initialScore)
				+ " as score from TDummyTable ";
	}

	/**
	 * Computes a weighted average. The package's own score counts with package_weight, each type,
	 * function and variable row adds (init − malus) with its weight, and each direct sub-package
	 * adds its own recursive score with package_weight. Example: initial 80 and weight 5 plus one
	 * class at 70 with weight 4 gives (400 + 280) / 9 ≈ 75.6. UNION merges rows that are equal in
	 * both score and weight.
	 */
	private float calculatePackageScore(int id, float initialScore) throws SQLException {
		float totalscore = initialScore * package_weight;
		int totalweight = package_weight;
		try {
			if (connection == null || connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			Statement s = connection.createStatement();
			String regularQuery = "(SELECT " + class_init + "-malus as score, " + class_weight
					+ " as weight " + "from TTypes where packageid = " + id + " ) UNION "
					+ "(SELECT " + method_init + "-malus as score, " + method_weight + " as weight "
					+ "from TFunctions where packageid = " + id + " AND NOT KindOfFunction=53 AND NOT KindOfFunction=54 ) UNION "
					+ "(SELECT " + variable_init + "-malus as score, " + variable_weight + " as weight "
					+ "from TVariables where packageid = " + id + " ) ";
			ResultSet rs = s.executeQuery(regularQuery);
			while (rs.next()) {
				totalscore += rs.getInt("score") * rs.getInt("weight");
				totalweight += rs.getInt("weight");
			}
			String subpackageQuery = "SELECT id, " + package_init
					+ "-malus as score from tpackages WHERE parentpackageid=" + id;
			// Running a new query on the same Statement closes rs, whose loop has already
			// finished; the recursive calls create their own statements.
			ResultSet packages = s.executeQuery(subpackageQuery);
			while (packages.next()) {
				totalscore += calculatePackageScore(packages.getInt("id"), packages.getInt("score"))
						* package_weight;
				totalweight += package_weight;
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return totalscore / totalweight;
	}

	public ResultList getAutoComplete(String query) {
		return null;
	}

	/**
	 * Fetches hit counts from TResultLengths with one case-insensitive LIKE per term, joined by
	 * OR. The trailing "false" keeps the SQL valid, so an empty term set returns no rows. On error
	 * it returns what was collected.
	 */
	private List<TermFreq> generateKeywordList(Set<Term> fuzzyTerms) {
		List<TermFreq> liste = new ArrayList<TermFreq>();
		ResultSet cnt;
		try {
			StringBuffer whereClause = new StringBuffer(
					"SELECT name, hits FROM TResultLengths WHERE ");
			for (Term t : fuzzyTerms) {
				whereClause
						.append("lcase(name) like lcase('" + t.text() + "') OR ");
			}
			whereClause.append("false");
			if (connection == null || connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			Statement s = connection.createStatement();
			cnt = s.executeQuery(whereClause.toString());
			while (cnt.next()) {
				liste.add(new TermFreq(cnt.getString(1), cnt.getInt(2)));
			}
			return liste;
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return liste;
	}

	/**
	 * Maps the current row of an entity or package query to a KissyItem. Kinds 16–19 count as
	 * packages and 33–42 as classes. Classes get their member list as the snippet. Any other kind
	 * gets source lines read from disk, with the window widened for two kind ranges. Packages are
	 * labelled with packagename and everything else with url.
	 */
	private KissyItem buildKissyItem(ResultSet rs, String queryWord, Map<Integer, Integer> sizes,
			Map<Integer, Integer> refs) throws Exception {
		int startline = rs.getInt("startline");
		int endline = rs.getInt("endline");
		int type = rs.getInt("kind");
		boolean isPackage = type < 20 && type > 15;
		boolean isClass = type < 43 && type > 32;
		boolean isPackageOrClass = isPackage || isClass;
		KissyItem ki = new KissyItem(isPackageOrClass);
		ki.setKind(type);
		ki.setRelevance(rs.getFloat("score"));
		ki.setUri(rs.getString("url"));
		String filePath = rs.getString("filepath");
		int i = 0;
		if (filePath.startsWith("FILE:")) {
			i = 5;
		}
		// The "FILE:" prefix is removed only for reading the file; the file-id lookup below uses
		// the raw filepath column.
		filePath = filePath.substring(i);
		ki.setFilepath(filePath);
		ki.setLanguage(KissyConfig.getKissyLanguage());
		ki.setPackageName(rs.getString("packagename"));
		ki.setHighlightWord(rs.getString("name"));
		if (!isPackage && !isClass) {
			if (type < 71 && type > 62) {
				// Widens the window by 10 lines each way, capped at 20 lines from the new start:
				// start 30 and end 35 give 20..min(40, 45) = 20..40.
				startline = Math.max(1, rs.getInt("startline") - 10);
				endline = Math.min(startline + 20, rs.getInt("endline") + 10);
			} else if (type < 62 && type > 48) {
				// The same widening with a 50-line cap; other kinds keep their stored range.
				startline = Math.max(1, rs.getInt("startline") - 10);
				endline = Math.min(startline + 50, rs.getInt("endline") + 10);
			}
			String idQuery = "SELECT id FROM tfiles WHERE Pathname = ?";
			// Uses the connection field directly, so the caller must have opened it already.
			PreparedStatement s = connection.prepareStatement(idQuery);
			s.setString(1, rs.getString("filepath"));
			ResultSet idset = s.executeQuery();
			while (idset.next())
				ki.setFileId(idset.getInt("id"));
			ki.setSnippet(contentBuilderArray(type, filePath, startline, endline,
					rs.getString("name")));
		} else if (isClass) {
			ki.setSnippet(getEntitiesInClass(rs.getInt("id")));
		}
		ki.setStartline(startline);
		ki.setEndline(endline);
		if (isPackage) {
			ki.setLabel(rs.getString("packagename"));
		} else {
			ki.setLabel(rs.getString("url"));
		}
		int projid = rs.getInt("projectid");
		// Package rows carry projectid 0, so they get no project size or reference count.
		if (projid > 0) {
			ki.setProjectSize(sizes.get(projid));
			ki.setReferencedProjects(refs.get(projid));
		}
		// Called only after every field has been set.
		ki.makeHash();
		return ki;
	}

	/**
	 * Returns lines startline through endline of the file, counting from 1; at end of file it
	 * stops early and returns fewer lines.
	 */
	private List<String> contentBuilderArray(int type, String filePath, int startline, int endline,
			String name) throws FileNotFoundException, IOException {
		String[] content = new String[endline - startline + 1];
		List<String> snippet = new ArrayList<String>();
		LineNumberReader r = new LineNumberReader(new FileReader(filePath));
		try {
			String readline = "";
			int k = 1, i = 0; // SISSy's lines count from 1
			while (k < startline) {
				r.readLine();
				k++;
			}
			do {
				readline = r.readLine();
				if (readline != null) {
					snippet.add(readline);
					content[i] = readline + "\r\n";
				}
				i++;
			} while (++k <= endline && readline != null);
		} finally {
			r.close();
		}

		return snippet;

	}

	/**
	 * Gives the total hit count used for paging. Meta and fuzzy searches count the rows of the
	 * full query with COUNT(*). Other searches add up the precomputed TResultLengths hits for the
	 * translated word. It uses the connection field without reopening it.
	 */
	private int getNumHits(String query, String fullQueryString) throws SQLException {
		TranslationObject to = new TranslationObject(query);
		int numHits = 0;
		if (to.isMetaSearch() || to.isFuzzySearch()) {
			String numHitsQuery = "SELECT COUNT(*) as hits FROM (" + fullQueryString
					+ ") AS tabelle";
			Statement statement = connection.createStatement();
			ResultSet cnt = statement.executeQuery(numHitsQuery);
			while (cnt.next()) {
				numHits += cnt.getInt("hits");
			}
			return numHits;
		} else {
			String numHitsQuery = "SELECT name, hits from TResultLengths where lcase(name) like lcase(?)";
			PreparedStatement statement = connection.prepareStatement(numHitsQuery);
			statement.setString(1, to.getTranslatedWord());
			ResultSet cnt = statement.executeQuery();
			while (cnt.next()) {
				numHits += cnt.getInt("hits");
			}
			return numHits;
		}
	}

	/**
	 * Runs a keyword search and returns one page of results, plus the fuzzy terms and the total
	 * hit count. Failures are logged, and the report then holds whatever was collected, possibly
	 * with numHits 0.
	 */
	public KissyReport executeKeywordQuery(ClientInfo ci, String query, int count, int start) {
		List<KissyItem> results = new ArrayList<KissyItem>();
		List<TermFreq> termFreqs = new ArrayList<TermFreq>();
		TranslationObject to = new TranslationObject(query.toLowerCase());
		int numHits = 0;
		try {
			String partialQuery = "";
			String packageword = "";
			logger.info("Finding fuzzy terms...");
			// Fuzzy terms are computed for every query, fuzzy or not, so the report always carries
			// them.
			termFreqs = generateFuzzyTerms(query);
			if (to.isFuzzySearch()) {
				List<String> keywords = new ArrayList<String>();
				int i = 1;
				// A fuzzy search with no expanded terms returns an empty report before any SQL
				// runs.
				if (termFreqs.size() == 0) {
					logger.warn("The fuzzy search didn't return any results!!!");
					return new KissyReport(results, termFreqs, 0, start, count, query);
				}
				// For terms foo and bar this builds "foo') OR lcase(pa.name) LIKE lcase('bar".
				// With the pkgQuery prefix and the "')" suffix, this forms two LIKE conditions.
				for (TermFreq t : termFreqs) {
					if (i < termFreqs.size()) {
						packageword += (t.getEntity() + "') OR lcase(pa.name) LIKE lcase('");
					} else {
						packageword += t.getEntity();
					}
					i++;
					keywords.add((String) t.getEntity());
				}
				partialQuery = KissyConstants.makeEntityQueryComplete(keywords, class_init,
						variable_init, method_init, fbWeight);
			} else {
				// A non-fuzzy word goes to the entity query in its original form, but the package
				// match uses the translated word.
				partialQuery = KissyConstants.makeEntityQueryComplete(to.getOriginalWord(),
						class_init, variable_init, method_init, fbWeight);
				packageword = to.getTranslatedWord();
			}
			logger.info("Starting with SQL things...");
			if (connection == null) {
				logger.warn("connection is null!!!");
			}
			if (connection == null || connection.isClosed()) {
				connection = KissyConfig.getConnection();
			}
			Statement statement = connection.createStatement();
			List<String> matchedPackages = new ArrayList<String>();
			String fullQuery = "";
			String packageQuery = pkgQuery + packageword + "')";
			logger.info("Executing package query...");
			ResultSet packages = statement.executeQuery(packageQuery);
			while (packages.next()) {
				matchedPackages.add(packages.getString("fullname"));
				// Each package row is followed by " UNION ", so fullQuery always ends ready for
				// the entity subquery that is appended below.
				fullQuery += ("("
						+ createPackageScoreString(packages.getInt("id"),
								packages.getString("fullname"), packages.getInt("score")) + ") UNION ");
			}
			logger.info("Making the full query...");
			// entities inside packages that already matched are left out
			partialQuery = "(SELECT * FROM ( " + partialQuery + " ) as abcdefgh";
			partialQuery += " WHERE ";
			for (String fullname : matchedPackages) {
				partialQuery += "NOT lcase(packagename) LIKE lcase('" + fullname + "%') AND ";
			}
			// "1=1" closes the AND chain, so the WHERE clause stays valid when no package matched.
			partialQuery += "1=1)";
			fullQuery += partialQuery;
			// Counted before ORDER BY and LIMIT are added, so the total covers every page.
			numHits = getNumHits(query, fullQuery);
			// Returns count rows starting at offset start, highest score first.
			fullQuery += (" ORDER BY score DESC LIMIT " + count + " OFFSET " + start);
			Map<Integer, Integer> sizes = new HashMap<Integer, Integer>();
			Map<Integer, Integer> refs = new HashMap<Integer, Integer>();
			ResultSet projectInfo = statement.executeQuery("SELECT * FROM TProjects");
			while (projectInfo.next()) {
				sizes.put(projectInfo.getInt("id"), projectInfo.getInt("numberOfFiles"));
				refs.put(projectInfo.getInt("id"), projectInfo.getInt("refProjects"));
			}
			ResultSet fullResultSet = statement.executeQuery(fullQuery);
			logger.info("Building KISSy result objects...");
			while (fullResultSet.next()) {
				results.add(buildKissyItem(fullResultSet, to.getTranslatedWord(), sizes, refs));
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return new KissyReport(results, termFreqs, numHits, start, count, query);
	}

	/**
	 * Lowercases the query, strips '~' and builds a FuzzyQuery on the "content" field. Rewriting
	 * it against the index reader expands it into the concrete similar terms in the index, which
	 * are then extracted and looked up for hit counts. If no index manager was set, one is created
	 * by reflection first.
	 */
	private List<TermFreq> generateFuzzyTerms(String query) throws FileException, IndexException,
			ParseException, IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		List<String> defaultFields = new ArrayList<String>();
		defaultFields.add("content");
		String fuzzyString = query.toLowerCase().replace("~", "");
		Query qFuzzy = new FuzzyQuery(new Term("content", fuzzyString));
		if (kissyIndexManagerService == null) {
			logger.warn("KISSy index manager was null, setting the value now...");
			kissyIndexManagerService = (KissyIndexManagerService) Class.forName(
					"org.miridor.is.backend.index.KissyIndexManager").newInstance();
		}
		qFuzzy = qFuzzy.rewrite(kissyIndexManagerService.getIndexReader());
		Set<Term> fuzzyTerms = new HashSet<Term>();
		qFuzzy.extractTerms(fuzzyTerms);
		return generateKeywordList(fuzzyTerms);
	}

	/**
	 * Opens the connection, creates the index manager by reflection and applies the configured
	 * weights and initial scores over the field defaults. A failure at any step keeps the defaults
	 * for the rest.
	 */
	public QueryGenerator() {
		try {
			logger.info("Creating the query generator...");
			connection = KissyConfig.getConnection();
			setKissyIndexManagerService((KissyIndexManagerService) Class.forName(
					"org.miridor.is.backend.index.KissyIndexManager").newInstance());
			Map<String, Integer> workmap = KissyConfig.getWeights();
			if (workmap.get("package") != null) {
				package_weight = workmap.get("package");
			}
			if (workmap.get("class") != null) {
				class_weight = workmap.get("class");
			}
			if (workmap.get("method") != null) {
				method_weight = workmap.get("method");
			}
			if (workmap.get("variable") != null) {
				variable_weight = workmap.get("variable");
			}
			fbWeight = KissyConfig.getRelevanceFeedbackWeight();
			// -1 from the configuration means unset and restores the default of 4.
			if (fbWeight == -1) {
				fbWeight = 4;
			}
			workmap = KissyConfig.getInitScores();
			if (workmap.get("package") != null) {
				package_init = workmap.get("package");
			}
			if (workmap.get("class") != null) {
				class_init = workmap.get("class");
			}
			if (workmap.get("method") != null) {
				method_init = workmap.get("method");
			}
			if (workmap.get("variable") != null) {
				variable_init = workmap.get("variable");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs even after a failure, so pkgQuery is always built with whatever package_init
			// holds at that point.
			pkgQuery = "SELECT DISTINCT pa.id, pa.FullName, " + package_init
					+ "-pa.malus as score " + "FROM TPackages pa WHERE lcase(pa.Name) LIKE lcase('";
		}
	}

	/**
	 * Replaces the index manager the constructor created by reflection; generateFuzzyTerms then
	 * uses this one.
	 */
	public void setKissyIndexManagerService(KissyIndexManagerService kissyIndexManagerService) {
		logger.info("Setting KissyIndexManagerService in QueryGenerator");
		this.kissyIndexManagerService = kissyIndexManagerService;
	}

}
