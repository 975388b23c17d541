package org.miridor.is.backend.kissy;

/** The jobs on PostgreSQL (see {@link DatabaseServerJob}). */
class PostgreSQLJobTest extends DatabaseServerJob {

	PostgreSQLJobTest() {
		// Differs from the MySQL job only in the server name and the second argument.
		super("postgresql", 0);
	}
}
