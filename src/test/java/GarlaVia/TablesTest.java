package GarlaVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;

public class TablesTest extends StandIns {
	@Test
	public void bucketsAreCreatedListedAndDeleted() throws Exception {
		// Each INSERT gives an update count of 1, and the lower-case second statement checks that
		// table and column names match in any case.
		assertEquals(List.of("1", "1"), run("INSERT INTO Buckets (Bucket) VALUES ('t-one')", "insert into buckets (bucket) values ('t-two')"));
		try(Connection connection = DriverManager.getConnection(url)) {
			ResultSet rows = connection.createStatement().executeQuery("SELECT * FROM Buckets WHERE Bucket='t-one'");
			assertTrue(rows.next());
			assertTrue(rows.getObject("CreationDate") instanceof Timestamp);
			assertEquals("stand-in-owner", rows.getString("OwnerId"));
		}
		// The SELECT for the deleted t-two gives no row, so the list ends after the 1 from the
		// DELETE and the single t-one row.
		assertEquals(List.of("1", "t-one"), run("DELETE FROM Buckets WHERE Bucket='t-two'", "SELECT Bucket FROM Buckets WHERE Bucket='t-one'", "SELECT Bucket FROM Buckets WHERE Bucket='t-two'"));
	}

	@Test
	public void objectsAreListedFilteredAndDeleted() throws Exception {
		run("INSERT INTO Buckets (Bucket) VALUES ('t-objects')");
		put("/t-objects/a.txt", "hello");
		put("/t-objects/b.txt", "worldwide");
		assertEquals(List.of("a.txt\t5\t\"5d41402abc4b2a76b9719d911017c592\"", "b.txt\t9\t\"663c92cbb27d188f32533fc2ec4c1652\""),
				run("SELECT Object, Size, Etag FROM Objects WHERE Bucket='t-objects'"));
		// Filtering on Size, which is not a key column, must still keep only b.txt.
		assertEquals(List.of("b.txt"), run("SELECT Object FROM Objects WHERE Bucket='t-objects' AND Size=9"));
		// The DELETE names both key columns, removes exactly one object and leaves b.txt as the
		// only one listed.
		assertEquals(List.of("1", "b.txt"), run("DELETE FROM Objects WHERE Bucket='t-objects' AND Object='a.txt'", "SELECT Object FROM Objects WHERE Bucket='t-objects'"));
	}

	@Test
	public void objectInsertIsRefusedByTheScript() throws Exception {
		run("INSERT INTO Buckets (Bucket) VALUES ('t-refused')");
		try {
			// The insert must fail with a message naming UploadObject and SQL state 400. The
			// SELECT afterwards shows that no object was left in the bucket.
			run("INSERT INTO Objects (Bucket, Object) VALUES ('t-refused', 'x')");
			fail();
		} catch(SQLException e) {
			assertTrue(e.getMessage().contains("UploadObject"));
			assertEquals("400", e.getSQLState());
		}
		assertEquals(List.of(), run("SELECT Object FROM Objects WHERE Bucket='t-refused'"));
	}

	@Test
	public void missingRequiredColumnsAndUnknownNamesFail() throws Exception {
		// Each pair holds a statement and a fragment its error must contain. CreationDate alone
		// leaves out the required Bucket, and the last statement stops right after WHERE.
		for(String[] sqlAndMessage : new String[][] { { "INSERT INTO Buckets (CreationDate) VALUES ('2024-01-01')", "Bucket" }, { "SELECT * FROM Nothing", "Unknown table: Nothing" },
				{ "SELECT Nothing FROM Buckets", "Unknown column: Nothing" }, { "EXEC Nothing", "Unknown procedure: Nothing" }, { "SELECT * FROM Buckets WHERE", "ends too early" } }) {
			try {
				run(sqlAndMessage[0]);
				fail(sqlAndMessage[0]);
			} catch(SQLException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(sqlAndMessage[1]));
			}
		}
	}

	@Test
	public void maxRowsCapsTheRowsAndABatchCountsEachUpdate() throws Exception {
		try(Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
			statement.addBatch("INSERT INTO Buckets (Bucket) VALUES ('t-batch1')");
			statement.addBatch("INSERT INTO Buckets (Bucket) VALUES ('t-batch2')");
			// executeBatch gives one count per statement, here 1 for each insert.
			assertArrayEquals(new int[] { 1, 1 }, statement.executeBatch());
			// setMaxRows stays on the statement, so the SELECT must give exactly one row although
			// at least two buckets now exist.
			statement.setMaxRows(1);
			ResultSet rows = statement.executeQuery("SELECT Bucket FROM Buckets");
			assertTrue(rows.next() && !rows.next());
			statement.addBatch("DELETE FROM Buckets WHERE Bucket='t-batch1'");
			// A SELECT in a batch makes executeBatch fail. The BatchUpdateException must carry
			// only the count of the DELETE before it, so the third statement gets no count.
			statement.addBatch("SELECT * FROM Buckets");
			statement.addBatch("DELETE FROM Buckets WHERE Bucket='t-batch2'");
			try {
				statement.executeBatch();
				fail();
			} catch(BatchUpdateException e) {
				assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
			}
		}
	}
}
