/*
 * Builds SQL query text that searches indexed source entities (types, variables and functions) by
 * name, by putting keywords and numbers into fixed text fragments. A complete query joins each
 * entity to its package and file and computes a score column. Entities in files that have rows in
 * TRelevanceFeedback get their clicks divided by a weight added to that score. Entities in files
 * without feedback get only the initial value minus the malus. The list overloads UNION the
 * per-keyword queries, the crawler variant returns only ids, and the package variant adds a
 * package-name LIKE condition.
 */
package org.miridor.is.backend.kissy;

import java.util.List;
import java.util.regex.Matcher;

public class KissyConstants {

    /**
     * Columns that every complete subselect selects after kind, name and package; the trailing
     * comma leads into the score column.
     */
    private static final String commonCompleter = "fi.Pathname as filepath, se.StartLine, se.EndLine, fi.url as url, fi.projectid, ";

    private static final String funcTrigger = "(SELECT fn.id";

    /**
     * Score template: the ? becomes the per-kind initial value and ;rel; the feedback weight, so
     * funcInit 10 and fbWeight 4 give "10-fn.malus+(fb.clicks/4E0) as score".
     */
    private static final String funcCompleter = ", fn.KindOfFunction as kind, fn.Name as name, pa.FullName as packagename, " + KissyConstants.commonCompleter + "?-fn.malus+(fb.clicks/;rel;) as score ";

    private static final String varTrigger = "(SELECT var.id";

    private static final String varCompleter = ", var.KindOfVariable as kind, var.Name as name, pa.FullName as packagename, " + KissyConstants.commonCompleter + "?-var.malus+(fb.clicks/;rel;) as score ";

    private static final String classTrigger = "(SELECT typ.id";

    private static final String classCompleter = ", typ.KindOfType as kind, typ.Name as name, pa.FullName as packagename, " + KissyConstants.commonCompleter + "?-typ.malus+(fb.clicks/;rel;) as score ";

    /**
     * The name match is a LIKE pattern, so % and _ in the translated keyword act as wildcards;
     * only function kinds 49 to 61 pass, except 53, 54 and 55.
     */
    private static final String funcQuery = "TFunctions fn WHERE lcase(fn.Name) LIKE lcase('?') AND fn.KindOfFunction<62 AND fn.KindOfFunction>48 AND NOT fn.KindOfFunction = 53 AND NOT fn.KindOfFunction = 54 AND NOT fn.KindOfFunction = 55 AND fn.Id = se.Id AND fn.PackageId = pa.Id ";

    /**
     * Only variable kinds 63 to 70 pass.
     */
    private static final String varQuery = "TVariables var WHERE lcase(var.Name) LIKE lcase('?') AND var.KindOfVariable<71 AND var.KindOfVariable>62 AND var.Id = se.Id AND var.PackageId = pa.Id ";

    /**
     * Only type kinds 33 to 42 pass.
     */
    private static final String classQuery = "TTypes typ WHERE lcase(typ.Name) LIKE lcase('?') AND typ.KindOfType<43 AND typ.KindOfType>32 AND typ.Id = se.Id AND typ.PackageId = pa.Id ";

    /**
     * Used only by the crawler query, which reads no file or feedback columns.
     */
    private static final String fromString = "FROM TSourceEntities se, TPackages pa, ";

    /**
     * The no-feedback subselects remove the exact substring "TRelevanceFeedback fb," from this
     * text, so that substring must stay unchanged here.
     */
    private static final String fileFrom = "FROM TSourceEntities se, TRelevanceFeedback fb, TPackages pa, TFiles fi, ";

    /**
     * Joins each entity to its file and to that file's feedback rows, so entities in files without
     * feedback are dropped here and picked up through fileAndSmall instead.
     */
    private static final String fileAnd = "AND se.SourceFileId = fi.Id AND fi.ID=fb.FileID ";
    
    /**
     * Complement of fileAnd: keeps only entities whose file has no feedback row, so no file is
     * matched by both halves of a query.
     */
    private static final String fileAndSmall = "AND se.SourceFileId = fi.Id AND not fi.ID in (select FileID from TRelevanceFeedback) ";

    /**
     * Opens a parenthesis that the caller must close, which is why the package variant ends each
     * subselect with ") )".
     */
    private static final String packageAnd = "AND lcase(pa.FullName) like (lcase('?') ";

    /**
     * Leaves out entities whose source file id is -1.
     */
    private static final String fileExists = "AND NOT se.sourcefileid=-1 ";

    /**
     * The queries for the individual keywords are joined by " UNION " with none after the last, so
     * keywords A and B give "qA UNION qB"; an empty list gives an empty string.
     */
    public static String makeEntityQueryComplete(List<String> keywords, int classInit, int varInit, int funcInit, int fbWeight) {
        String query = "";
        int i = 1;
        for (String keyword : keywords) {
            query += makeEntityQueryComplete(keyword, classInit, varInit, funcInit, fbWeight);
            if (i < keywords.size()) {
                query += " UNION ";
            }
            i++;
        }
        return query;
    }

    /**
     * Builds six parenthesized subselects joined by UNION: types, variables and functions in files
     * with feedback, then the same three in files without it, each kind with its own initial
     * score.
     */
    public static String makeEntityQueryComplete(String keyword, int classInit, int varInit, int funcInit, int fbWeight) {
        String query = "";

        //TODO: Assuming that there is a valid translation for all keywords: good or bad?
        TranslationObject to = new TranslationObject(keyword);
        // quotes are doubled so the keyword stays inside its SQL literal
        keyword = Matcher.quoteReplacement(to.getTranslatedWord().replace("'", "''"));

        // the weight is a double: HSQLDB divides the clicks by 4.0 as by the integer 4
        query += classTrigger;
        // Only the template's ? is replaced here, so classInit 5 and fbWeight 2 give
        // "5-typ.malus+(fb.clicks/2E0) as score".
        query += classCompleter.replaceAll("\\?", classInit + "").replaceAll(";rel;", fbWeight + "E0");
        query += fileFrom;
        // The keyword went through quoteReplacement, so a $ or backslash in it is inserted
        // literally by replaceAll instead of being read as a group reference.
        query += classQuery.replaceAll("\\?", keyword);
        query += fileAnd;

        query += ") UNION ";

        query += varTrigger;
        query += varCompleter.replaceAll("\\?", varInit + "").replaceAll(";rel;", fbWeight + "E0");
        query += fileFrom;
        query += varQuery.replaceAll("\\?", keyword);
        query += fileAnd;

        query += ") UNION ";

        query += funcTrigger;
        query += funcCompleter.replaceAll("\\?", funcInit + "").replaceAll(";rel;", fbWeight + "E0");
        query += fileFrom;
        query += funcQuery.replaceAll("\\?", keyword);
        query += fileAnd;

        query += ") UNION ";

        query += classTrigger;
        // Removing the feedback term leaves "classInit-typ.malus as score", since these rows have
        // no fb table to read clicks from.
        query += classCompleter.replaceAll("\\?", classInit + "").replaceAll("\\+\\(fb.clicks/;rel;\\)", "");
        // The FROM list without the feedback table must go with fileAndSmall, which never joins
        // fb.
        query += fileFrom.replaceAll("TRelevanceFeedback fb,", "");
        query += classQuery.replaceAll("\\?", keyword);
        query += fileAndSmall;

        query += ") UNION ";

        query += varTrigger;
        query += varCompleter.replaceAll("\\?", varInit + "").replaceAll("\\+\\(fb.clicks/;rel;\\)", "");
        query += fileFrom.replaceAll("TRelevanceFeedback fb,", "");
        query += varQuery.replaceAll("\\?", keyword);
        query += fileAndSmall;

        query += ") UNION ";

        query += funcTrigger;
        query += funcCompleter.replaceAll("\\?", funcInit + "").replaceAll("\\+\\(fb.clicks/;rel;\\)", "");
        query += fileFrom.replaceAll("TRelevanceFeedback fb,", "");
        query += funcQuery.replaceAll("\\?", keyword);
        query += fileAndSmall;

        // Closes the last subselect; no UNION follows it.
        query += ") ";

        return query;
    }

    public static String makeEntityQuery(String keyword) {
        return "";
    }

    /**
     * Returns only the ids of types, variables and functions whose name matches the keyword and
     * whose source file id is not -1, with no score. The exclude text is appended unchanged before
     * each closing parenthesis, so it must be empty or a condition that continues the WHERE
     * clause, such as one starting with AND.
     */
    public static String makeEntityQueryForCrawler(String keyword, String exclude) {
        String query = "";

        TranslationObject to = new TranslationObject(keyword);
        // Doubling the quotes keeps the translated word inside its SQL literal.
        keyword = Matcher.quoteReplacement(to.getTranslatedWord().replace("'", "''"));

        // Unlike the trigger constants, this text already ends in a space, so no separate space is
        // added before FROM.
        query += "(SELECT typ.id ";
        query += fromString;
        query += classQuery.replaceAll("\\?", keyword);
        query += fileExists;
        query += exclude;

        query += ") UNION ";

        query += "(SELECT var.id";
        query += " ";
        query += fromString;
        query += varQuery.replaceAll("\\?", keyword);
        query += fileExists;
        query += exclude;

        query += ") UNION ";

        query += "(SELECT fn.id";
        query += " ";
        query += fromString;
        query += funcQuery.replaceAll("\\?", keyword);
        query += fileExists;
        query += exclude;

        query += ")";

        return query;
    }

    /**
     * Joins the queries in the same way as the plain list overload, applying the same package
     * pattern to every keyword.
     */
    public static String makeEntityQueryCompleteWithPackageFullName(List<String> keywords, int classInit, int varInit, int funcInit, int fbWeight, String packagefullname) {
        String query = "";
        int i = 1;
        for (String keyword : keywords) {
            query += makeEntityQueryCompleteWithPackageFullName(keyword, classInit, varInit, funcInit, fbWeight, packagefullname);
            if (i < keywords.size()) {
                query += " UNION ";
            }
            i++;
        }
        return query;
    }

    /**
     * Builds the same six subselects as makeEntityQueryComplete, each narrowed by a
     * case-insensitive LIKE on the package full name.
     */
    public static String makeEntityQueryCompleteWithPackageFullName(String keyword, int classInit, int varInit, int funcInit, int fbWeight, String packagefullname) {
        String query = "";

        //TODO: Assuming that there is a valid translation for all keywords: good or bad?
        TranslationObject to = new TranslationObject(keyword);
        keyword = Matcher.quoteReplacement(to.getTranslatedWord().replace("'", "''"));
        // The package name is also a LIKE pattern, so % in it matches any run of characters; its
        // quotes are doubled and it is prepared for replaceAll in the same way as the keyword.
        packagefullname = Matcher.quoteReplacement(packagefullname.replace("'", "''"));

        query += classTrigger;
        query += classCompleter.replaceAll("\\?", classInit + "").replaceAll(";rel;", fbWeight + "E0");
        query += fileFrom;

        query += classQuery.replaceAll("\\?", keyword);
        query += fileAnd;
        query += packageAnd.replaceAll("\\?", packagefullname);

        // The first parenthesis closes the one opened by packageAnd, and the second closes the
        // subselect.
        query += ") ) UNION ";

        query += varTrigger;
        query += varCompleter.replaceAll("\\?", varInit + "").replaceAll(";rel;", fbWeight + "E0");
        query += fileFrom;
        query += varQuery.replaceAll("\\?", keyword);
        query += fileAnd;
        query += packageAnd.replaceAll("\\?", packagefullname);

        query += ") ) UNION ";

        query += funcTrigger;
        query += funcCompleter.replaceAll("\\?", funcInit + "").replaceAll(";rel;", fbWeight + "E0");
        query += fileFrom;
        query += funcQuery.replaceAll("\\?", keyword);
        query += fileAnd;
        query += packageAnd.replaceAll("\\?", packagefullname);

        query += ") ) UNION ";

        query += classTrigger;
        query += classCompleter.replaceAll("\\?", classInit + "").replaceAll("\\+\\(fb.clicks/;rel;\\)", "");
        query += fileFrom.replaceAll("TRelevanceFeedback fb,", "");
        query += classQuery.replaceAll("\\?", keyword);
        query += fileAndSmall;
        query += packageAnd.replaceAll("\\?", packagefullname);

        query += ") ) UNION ";

        query += varTrigger;
        query += varCompleter.replaceAll("\\?", varInit + "").replaceAll("\\+\\(fb.clicks/;rel;\\)", "");
        query += fileFrom.replaceAll("TRelevanceFeedback fb,", "");
        query += varQuery.replaceAll("\\?", keyword);
        query += fileAndSmall;
        query += packageAnd.replaceAll("\\?", packagefullname);

        query += ") ) UNION ";

        query += funcTrigger;
        query += funcCompleter.replaceAll("\\?", funcInit + "").replaceAll("\\+\\(fb.clicks/;rel;\\)", "");
        query += fileFrom.replaceAll("TRelevanceFeedback fb,", "");
        query += funcQuery.replaceAll("\\?", keyword);
        query += fileAndSmall;
        query += packageAnd.replaceAll("\\?", packagefullname);

        // The last subselect closes both parentheses, with no UNION after it.
        query += ") ) ";

        return query;
    }
}
