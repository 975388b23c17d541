/*
 * Stores each click and each feedback as a row stamped with the current time in milliseconds, and
 * counts rows over a time window. Every database use goes through connection, which gets the
 * connection from KissyConfig and first makes sure both tables exist. insert binds the time as the
 * first parameter and the caller's values after it. It logs failures instead of throwing.
 * getStatistic turns a window in seconds into a lower bound on Time and reads totals and top lists
 * with it.
 */
package org.miridor.is.backend.search;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.StatisticService;
import org.miridor.is.api.UpdateService;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.Statistic;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.backend.kissy.KissyConfig;

/**
 * Keeps the clicks on search results and the users' feedback in the KISSy
 * database (tables TClicks and TFeedback, made when missing; a crawl leaves
 * them), and counts them.
 */
public class UpdateServiceImpl implements UpdateService, StatisticService {

	private static Logger logger = LoggerFactory.getLogger(UpdateServiceImpl.class);

	/**
	 * Runs the CREATE TABLE IF NOT EXISTS statements on every call, so each table exists before
	 * its first insert or count.
	 */
	private Connection connection() throws SQLException {
		Connection connection = KissyConfig.getConnection();
		if (connection == null) {
			throw new SQLException("No connection to the KISSy database");
		}
		Statement s = connection.createStatement();
		s.execute("CREATE TABLE IF NOT EXISTS TClicks (Time BIGINT, Position INTEGER, Url VARCHAR(2048),"
				+ " Query VARCHAR(1024))");
		s.execute("CREATE TABLE IF NOT EXISTS TFeedback (Time BIGINT, Name VARCHAR(256), Email VARCHAR(256),"
				+ " Text VARCHAR(4096))");
		s.close();
		return connection;
	}

	/**
	 * The INSERT has no column list, so values must follow table order after Time: position, url,
	 * query for TClicks, and name, email, text for TFeedback.
	 */
	private void insert(String sql, Object... values) {
		try (PreparedStatement s = connection().prepareStatement(sql)) {
			s.setLong(1, System.currentTimeMillis());
			for (int i = 0; i < values.length; i++) {
				s.setObject(i + 2, values[i]);
			}
			s.execute();
		} catch (SQLException e) {
			logger.error("Cannot store: " + e.getMessage());
		}
	}

	public void addClick(ClientInfo clientInfo, int position, String url, String query) {
		insert("INSERT INTO TClicks VALUES (?, ?, ?, ?)", position, url, query);
	}

	public void addFeedback(ClientInfo clientInfo, String name, String email, String text) {
		insert("INSERT INTO TFeedback VALUES (?, ?, ?, ?)", name, email, text);
	}

	/**
	 * The clicks and feedbacks of the last seconds (all if 0) and the num
	 * most clicked addresses and queries.
	 */
	public Statistic getStatistic(long seconds, int num) {
		// Example: seconds 3600 gives now minus 3,600,000 ms. Seconds 0 gives 0, so Time >= 0
		// counts every row stamped by insert.
		long since = seconds == 0 ? 0 : System.currentTimeMillis() - seconds * 1000;
		try {
			Connection c = connection();
			return new Statistic(total(c, "TClicks", since), total(c, "TFeedback", since), top(c, "Url", since, num),
					top(c, "Query", since, num));
		} catch (SQLException e) {
			logger.error("Cannot count: " + e.getMessage());
			return new Statistic(0, 0, new ArrayList<TermFreq>(), new ArrayList<TermFreq>());
		}
	}

	/**
	 * The table name is joined into the SQL text, so only the fixed names TClicks and TFeedback
	 * are passed in. COUNT(*) always yields exactly one row.
	 */
	private static int total(Connection c, String table, long since) throws SQLException {
		PreparedStatement s = c.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE Time >= ?");
		s.setLong(1, since);
		ResultSet rs = s.executeQuery();
		rs.next();
		int total = rs.getInt(1);
		s.close();
		return total;
	}

	/** The num values of a column of TClicks with the most clicks, with their clicks. */
	private static List<TermFreq> top(Connection c, String column, long since, int num) throws SQLException {
		// Groups clicks by the column value and orders by count, then by value, so equal counts
		// come out in alphabetical order. setMaxRows cuts the list to num; with num 3 and five
		// distinct URLs only the three most clicked are returned.
		PreparedStatement s = c.prepareStatement("SELECT " + column + ", COUNT(*) AS n FROM TClicks WHERE Time >= ?"
				+ " GROUP BY " + column + " ORDER BY n DESC, " + column);
		s.setLong(1, since);
		s.setMaxRows(num);
		ResultSet rs = s.executeQuery();
		List<TermFreq> top = new ArrayList<TermFreq>();
		while (rs.next()) {
			top.add(new TermFreq(rs.getString(1), rs.getInt(2)));
		}
		s.close();
		return top;
	}
}
