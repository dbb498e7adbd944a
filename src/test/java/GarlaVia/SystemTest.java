/*
 * Checks the driver's system tables and procedures through JDBC: the connect check with a working
 * and a dead endpoint, the key columns that sys_indexes reports, queries after each form of
 * SYS_CLEARMETADATACACHE, the two licence procedures and sys_extensionColumns. Most tests go
 * through run from StandIns, and the assertions expect its result as one string per row, with the
 * columns joined by tabs. The others open a connection to url themselves. The tests expect a
 * failing statement to surface as an SQLException, which they catch and match by its message text.
 */
package GarlaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.Test;

public class SystemTest extends StandIns {
	@Test
	public void connectSucceedsOrFailsWithTheEndpoint() throws Exception {
		// An empty list means the connect check gives no rows against the working endpoint from
		// StandIns.
		assertEquals(List.of(), run("SELECT * FROM sys_connect"));
		try {
			// This connection points at port 1 on this machine, so the query must fail, and the
			// message must name that endpoint.
			DriverManager.getConnection("jdbc:amazons3:Endpoint=http://127.0.0.1:1;").createStatement().executeQuery("SELECT * FROM sys_connect");
			fail();
		} catch(SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1:1"));
		}
	}

	@Test
	public void indexesAreTheKeyColumns() throws Exception {
		// The expected list puts Object before Bucket, so this also fixes the order of the two key
		// columns reported for Objects.
		assertEquals(List.of("Object\tObjects\ttrue\ttrue\tstring", "Bucket\tObjects\ttrue\ttrue\tstring"),
				run("SELECT ColumnName, TableName, IsUnique, IsPrimary, Type FROM sys_indexes WHERE TableName='Objects'"));
		// contains only requires Bucket among the rows for Buckets, without fixing how many rows
		// there are.
		assertTrue(run("SELECT ColumnName, TableName FROM sys_indexes").contains("Bucket\tBuckets"));
	}

	@Test
	public void queriesWorkAfterTheCacheIsCleared() throws Exception {
		// The expected list has exactly two entries, one for each SELECT, so the three EXEC calls
		// between them must add nothing to run's result.
		assertEquals(List.of("true", "true"), run("SELECT IsPrimary FROM sys_indexes WHERE TableName='Buckets'", "EXEC SYS_CLEARMETADATACACHE CacheType='Tables'",
				"EXEC SYS_CLEARMETADATACACHE Name='sys_indexes'", "EXEC SYS_CLEARMETADATACACHE", "SELECT IsPrimary FROM sys_indexes WHERE TableName='Buckets'"));
	}

	@Test
	public void licencesAreRefusedAndNothingIsWritten() throws Exception {
		// A fresh temp folder means that, at the end, the missing file can only show that neither
		// procedure wrote it.
		Path file = Files.createTempDirectory("licence").resolve("licence.txt");
		for(String sql : new String[] { "EXEC SYS_ACTIVATELICENSE ProductKey='K', FileLocation='" + file + "'", "EXEC SYS_INSTALLTRIALLICENSE Name='N', Email='n@example.com', FileLocation='" + file + "'" }) {
			try {
				run(sql);
				fail(sql);
			} catch(SQLException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("refuse"));
			}
		}
		assertFalse(Files.exists(file));
		try {
			// Without ProductKey the call must fail with a message naming that argument.
			run("EXEC SYS_ACTIVATELICENSE FileLocation='" + file + "'");
			fail();
		} catch(SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ProductKey"));
		}
	}

	@Test
	public void extensionColumnsHaveOneColumnAndNoRows() throws Exception {
		// Reads the ResultSet directly because the column label and the empty row set are what
		// this test checks.
		ResultSet rows = DriverManager.getConnection(url).createStatement().executeQuery("SELECT * FROM sys_extensionColumns");
		assertEquals("NextPageToken", rows.getMetaData().getColumnLabel(1));
		assertFalse(rows.next());
	}
}
