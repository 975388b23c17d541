/*
 * Flags packages that contain more than a threshold number of distinct types and gives each such
 * package a fixed malus. Only types that are public, have normal status, have a source file id
 * other than '-1' and a classid of '-1' are counted. The constructor fills param with the malus
 * and the threshold. getMatchingEntities puts both into the query, runs it on the connection from
 * KissyConfig and maps each package id to its malus.
 */
package org.miridor.is.backend.kissy.antipatterns;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.miridor.is.backend.kissy.KissyAntipattern;
import org.miridor.is.backend.kissy.KissyConfig;

/**
 * Class for god class antipattern
 */
public class GodClassAttribute extends KissyAntipattern {

	/**
	 * SQL query for the underlying antipattern
	 */
	String query = "SELECT res.PackageId as id, ;param0; as malus "
			+ "FROM (SELECT pack.id as PackageId, pack.fullName as PackageName, elem.id as ElemId "
			+ "FROM TPackages as pack "
			+ "join TTypes as elem on (pack.id = elem.packageId) "
			+ "join TModelElements mA on (elem.id = mA.id) "
			+ "join TConstants cmA on (cmA.value = mA.status and cmA.name = 'STATUS_NORMAL') "
			+ "join TMembers as member on (elem.id = member.id) "
			+ "join TConstants as con on (member.visibility = con.value) "
			+ "join TSourceEntities as se on (elem.id = se.id) "
			+ "WHERE se.sourcefileid <> '-1' AND elem.classid = '-1' AND con.name = 'VISIBILITY_PUBLIC' ) as res "
			+ "GROUP BY res.PackageId " + "HAVING count(distinct res.ElemId) > ;param1;";

	/**
	 * Constructor that sets the malus and the threshold of this antipattern
	 */
	public GodClassAttribute() {
		param = new int[2];
		// param[0] replaces ;param0; in the select list, so every matching package gets the same
		// malus of 7.
		param[0] = 7;
		// param[1] replaces ;param1; in the HAVING clause, so with 50 a package with exactly 50
		// counted types does not match, and one with 51 does.
		param[1] = 50;
	}

	/**
	 * Returns the ids of the packages matching this antipattern, mapped to
	 * their malus.
	 */
	@Override
	public Map<Integer, Integer> getMatchingEntities() {
		Map<Integer, Integer> resultMap = new HashMap<Integer, Integer>();
		try {
			Connection connection = KissyConfig.getConnection();
			Statement statement = connection.createStatement();
			try {
				// The placeholders hold no regex metacharacters, so replaceAll swaps them
				// literally, giving "7 as malus" and "> 50".
				ResultSet rs = statement.executeQuery(query.replaceAll(";param0;",
						"" + param[0]).replaceAll(";param1;", "" + param[1]));

				while (rs.next()) {
					resultMap.put(rs.getInt("id"), rs.getInt("malus"));
				}
			} finally {
				// The statement is closed in finally even when the query throws.
				statement.close();
			}
			
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null rather than an empty map, so callers must handle null apart
			// from "no matches".
			return null;
		}
	}
}
