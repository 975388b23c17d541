package org.miridor.is.backend.kissy.testclasses;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.miridor.is.backend.kissy.KissyConfig;

/**
 * Class for testing the implementation of the antipatterns.
 */
public class AntipatternTester extends TestCase {

	Map<String, String> queryList;
	Connection connection;
	Statement statement;

	/**
	 * This method tests all queries that will be executed to include
	 * antipatterns in the graph.
	 */
	public void testSql() {
		try {
			queryList = KissyConfig.getAntipatterns();

			connection = DriverManager.getConnection(
					KissyConfig.getDatabaseURL(),
					KissyConfig.getUsername(),
					KissyConfig.getPassword());

			statement = connection.createStatement();

			for (String s : queryList.keySet()) {
				// The key is printed before running, so the last name shown marks the failing
				// query.
				System.out.println(s);
				statement.execute(queryList.get(s));
			}

		} catch (Exception e) {
			// Any exception fails the test; the trace is printed first because fail() gives no
			// message.
			e.printStackTrace();
			Assert.fail();
		}
	}

}
