package org.miridor.is.backend.kissy;

/** The jobs on MySQL or MariaDB (see {@link DatabaseServerJob}). */
class MySQLJobTest extends DatabaseServerJob {

	MySQLJobTest() {
		// Differs from the PostgreSQL job only in the server name and the second argument.
		super("mysql", 1);
	}
}
