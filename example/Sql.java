// Opens URL through DriverManager and runs each SQL in turn on one connection, printing the column
// labels and then each row, tab-separated, or else the update count.
// Run: java -cp "target/classes:target/dependency/*" example/Sql.java URL SQL [SQL ...]
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class Sql {
	public static void main(String[] args) throws Exception {
		// args[0] is the URL and every later argument is one statement, all run in order on this
		// single Statement; both close when the loop ends or a statement throws, so a failure
		// skips the statements after it.
		try(Connection connection = DriverManager.getConnection(args[0]); Statement statement = connection.createStatement()) {
			for(int i = 1; i < args.length; i++) {
				// execute gives false when the statement yields an update count instead of a
				// result set, so that count is printed alone on its line.
				if(!statement.execute(args[i])) {
					System.out.println(statement.getUpdateCount());
					continue;
				}
				ResultSet rows = statement.getResultSet();
				ResultSetMetaData meta = rows.getMetaData();
				StringBuilder line = new StringBuilder();
				for(int c = 1; c <= meta.getColumnCount(); c++)
					line.append(c > 1 ? "\t" : "").append(meta.getColumnLabel(c));
				System.out.println(line);
				while(rows.next()) {
					// The builder is reused for each row, so it is emptied first; a null column
					// value prints as the text null.
					line.setLength(0);
					for(int c = 1; c <= meta.getColumnCount(); c++)
						line.append(c > 1 ? "\t" : "").append(rows.getObject(c));
					System.out.println(line);
				}
			}
		}
	}
}
