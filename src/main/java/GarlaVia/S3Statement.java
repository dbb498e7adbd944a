package GarlaVia;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The java.sql.Statement behind AmazonS3Statement. It reads the SQL, finds the table (.RSD) or
 * procedure (.RSB) script of the catalog through the connection, runs that script, and gives the
 * items that the script pushes back as a CachedRowSet, or else an update count.
 */
public class S3Statement implements Statement {
	private S3Connection connection;
	private int resultSetType;
	private int resultSetConcurrency;
	private int resultSetHoldability;
	private int maxRows;
	private boolean closed;
	private boolean closeOnCompletion;
	private ResultSet resultSet;
	private int updateCount = -1;
	private Vector<String> batch = new Vector<String>();
	
	/**
	 * The tokens of the SQL being read, and the index of the next one. A quoted value keeps its
	 * leading quote, so that it is never taken for a name.
	 */
	private Vector<String> tokens;
	private int position;

	/**
	 * statementKind is kept as the subclass passes it; nothing here depends on it.
	 */
	public S3Statement(S3Connection connection, int statementKind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		this.connection = connection;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.resultSetHoldability = resultSetHoldability;
	}

	public boolean execute(String sql) throws SQLException {
		if(closed)
			throw new CoreException("The statement is closed.");
		getMoreResults();
		tokenize(sql);
		String verb = next().toUpperCase();
		boolean query = false;
		if(verb.equals("SELECT")) {
			Vector<String> names = new Vector<String>();
			do {
				names.add(next());
			} while(accept(","));
			expect("FROM");
			Element script = script(next(), ".RSD", "table");
			Vector<Element> columns = S3Connection.children(S3Connection.info(script), "attr");
			Hashtable<String, String> where = where(columns);
			Vector<Element> chosen = columns;
			if(!names.get(0).equals("*")) {
				chosen = new Vector<Element>();
				for(String name : names)
					chosen.add(find(columns, name, "column"));
			}
			resultSet = result(chosen, select(script, columns, where));
			query = true;
		}
		else if(verb.equals("INSERT")) {
			expect("INTO");
			String table = next();
			Vector<String> names = list(false);
			expect("VALUES");
			Vector<String> values = list(true);
			if(names.size() != values.size())
				throw new CoreException("INSERT names " + names.size() + " columns and gives " + values.size() + " values.");
			Hashtable<String, String> row = new Hashtable<String, String>();
			if(table.toUpperCase().endsWith("#TEMP")) {
				for(int i = 0; i < names.size(); i++)
					row.put(names.get(i), values.get(i));
				connection.addTempRow(table, row);
			}
			else {
				Element script = script(table, ".RSD", "table");
				Vector<Element> columns = S3Connection.children(S3Connection.info(script), "attr");
				for(int i = 0; i < names.size(); i++)
					row.put(find(columns, names.get(i), "column").getAttribute("name"), values.get(i));
				required(columns, row, "column");
				run(script, row, "POST");
			}
			updateCount = 1;
		}
		else if(verb.equals("DELETE")) {
			expect("FROM");
			Element script = script(next(), ".RSD", "table");
			Vector<Element> columns = S3Connection.children(S3Connection.info(script), "attr");
			Vector<Hashtable<String, String>> rows = select(script, columns, where(columns));
			for(Hashtable<String, String> row : rows) {
				Hashtable<String, String> keys = new Hashtable<String, String>();
				for(Element column : columns) {
					String value = row.get(S3Connection.internalname(column));
					if(column.getAttribute("key").equals("true") && value != null)
						keys.put(column.getAttribute("name"), value);
				}
				run(script, keys, "DELETE");
			}
			updateCount = rows.size();
		}
		else if(verb.equals("EXEC") || verb.equals("EXECUTE")) {
			Element script = script(next(), ".RSB", "procedure");
			Vector<Element> inputs = S3Connection.children(S3Connection.info(script), "input");
			Hashtable<String, String> item = new Hashtable<String, String>();
			if(position < tokens.size()) {
				do {
					String name = find(inputs, next(), "input").getAttribute("name");
					expect("=");
					item.put(name, value());
				} while(accept(","));
			}
			for(Element input : inputs)
				if(!item.containsKey(input.getAttribute("name")) && input.hasAttribute("default"))
					item.put(input.getAttribute("name"), input.getAttribute("default"));
			required(inputs, item, "input");
			resultSet = result(S3Connection.children(S3Connection.info(script), "output"), run(script, item, "EXEC"));
			query = true;
		}
		else
			throw new CoreException("Unknown statement: " + verb);
		if(position < tokens.size())
			throw new CoreException("Unexpected '" + tokens.get(position) + "' in: " + sql);
		return query;
	}

	/**
	 * Splits the SQL into names, numbers, quoted values and the marks ( ) , = *. A @ before an
	 * input name and a closing ; are passed over.
	 */
	private void tokenize(String sql) throws SQLException {
		tokens = new Vector<String>();
		position = 0;
		int i = 0;
		while(i < sql.length()) {
			char c = sql.charAt(i);
			if(Character.isWhitespace(c) || c == '@' || c == ';')
				i++;
			else if(c == '\'') {
				StringBuilder value = new StringBuilder("'");
				for(i++; i < sql.length() && (sql.charAt(i) != '\'' || sql.startsWith("''", i)); i++) {
					value.append(sql.charAt(i));
					if(sql.charAt(i) == '\'')
						i++;
				}
				if(i++ >= sql.length())
					throw new CoreException("Unterminated value in: " + sql);
				tokens.add(value.toString());
			}
			else if("(),=*".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			}
			else {
				int start = i;
				while(i < sql.length() && !Character.isWhitespace(sql.charAt(i)) && "(),=*@;'".indexOf(sql.charAt(i)) < 0)
					i++;
				tokens.add(sql.substring(start, i));
			}
		}
		if(tokens.isEmpty())
			throw new CoreException("No SQL was given.");
	}

	private String next() throws SQLException {
		if(position >= tokens.size())
			throw new CoreException("The SQL ends too early.");
		return tokens.get(position++);
	}

	private boolean accept(String word) {
		if(position < tokens.size() && tokens.get(position).equalsIgnoreCase(word)) {
			position++;
			return true;
		}
		return false;
	}

	private void expect(String word) throws SQLException {
		if(!accept(word))
			throw new CoreException("Expected " + word + (position < tokens.size() ? " before '" + tokens.get(position) + "'." : " at the end."));
	}

	private String value() throws SQLException {
		String token = next();
		return token.startsWith("'") ? token.substring(1) : token;
	}

	/**
	 * Reads ( a, b, ... ): names, or values when values is true.
	 */
	private Vector<String> list(boolean values) throws SQLException {
		Vector<String> list = new Vector<String>();
		expect("(");
		do {
			list.add(values ? value() : next());
		} while(accept(","));
		expect(")");
		return list;
	}

	/**
	 * Reads [WHERE col = value [AND col = value] ...] into an item keyed by the columns' names.
	 */
	private Hashtable<String, String> where(Vector<Element> columns) throws SQLException {
		Hashtable<String, String> where = new Hashtable<String, String>();
		if(accept("WHERE")) {
			do {
				String name = find(columns, next(), "column").getAttribute("name");
				expect("=");
				where.put(name, value());
			} while(accept("AND"));
		}
		return where;
	}

	private Element script(String name, String extension, String kind) throws SQLException {
		Element script = connection.getScript(name + extension);
		if(script == null)
			throw new CoreException("Unknown " + kind + ": " + name);
		return script;
	}

	private static Element find(Vector<Element> list, String name, String kind) throws SQLException {
		for(Element element : list)
			if(element.getAttribute("name").equalsIgnoreCase(name))
				return element;
		throw new CoreException("Unknown " + kind + ": " + name);
	}

	private static void required(Vector<Element> list, Hashtable<String, String> item, String kind) throws SQLException {
		for(Element element : list)
			if(element.getAttribute("required").equals("true") && !item.containsKey(element.getAttribute("name")))
				throw new CoreException("The " + kind + " " + element.getAttribute("name") + " is required.");
	}

	/**
	 * Runs the GET script with the WHERE values and keeps the rows equal to every one of them.
	 */
	private Vector<Hashtable<String, String>> select(Element script, Vector<Element> columns, Hashtable<String, String> where) throws SQLException {
		Vector<Hashtable<String, String>> rows = new Vector<Hashtable<String, String>>();
		for(Hashtable<String, String> row : run(script, new Hashtable<String, String>(where), "GET")) {
			boolean keep = true;
			for(Map.Entry<String, String> condition : where.entrySet())
				keep &= condition.getValue().equals(row.get(S3Connection.internalname(find(columns, condition.getKey(), "column"))));
			if(keep)
				rows.add(row);
		}
		return rows;
	}

	/**
	 * Runs a script for the method (GET, POST, DELETE, or EXEC for a procedure) with the item as
	 * its input, and gives back the items that it pushes.
	 */
	private Vector<Hashtable<String, String>> run(Element script, Hashtable<String, String> item, String method) throws SQLException {
		Vector<Hashtable<String, String>> results = new Vector<Hashtable<String, String>>();
		run(script, script, item, method, new Hashtable<String, Hashtable<String, String>>(), results);
		return results;
	}

	private void run(Element script, Element parent, Hashtable<String, String> item, String method, Hashtable<String, Hashtable<String, String>> items, Vector<Hashtable<String, String>> results) throws SQLException {
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if(!(node instanceof Element))
				continue;
			Element element = (Element)node;
			String tag = element.getTagName();
			if(tag.equals("rsb:set"))
				item.put(element.getAttribute("attr"), element.getAttribute("value"));
			else if(tag.equals("rsb:script")) {
				if(element.getAttribute("method").equals(method))
					run(script, element, item, method, items, results);
			}
			else if(tag.equals("rsb:call")) {
				for(Hashtable<String, String> out : connection.call(element.getAttribute("op"), item, script)) {
					items.put(element.getAttribute("out"), out);
					run(script, element, item, method, items, results);
				}
			}
			else if(tag.equals("rsb:push")) {
				if(element.hasAttribute("op"))
					results.addAll(connection.call(element.getAttribute("op"), item, script));
				else
					results.add(items.get(element.getAttribute("item")));
			}
			else if(tag.equals("api:throw"))
				throw new CoreException(element.getAttribute("desc"), element.getAttribute("code"), 0);
		}
	}

	/**
	 * A column per attr or output, typed by its xs:type and valued from the item's internalname,
	 * else its name. setMaxRows caps the rows.
	 */
	private ResultSet result(Vector<Element> columns, Vector<Hashtable<String, String>> rows) throws SQLException {
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		int[] types = new int[columns.size()];
		if(columns.size() > 0)
			meta.setColumnCount(columns.size());
		for(int i = 0; i < types.length; i++) {
			String type = columns.get(i).getAttribute("xs:type");
			types[i] = type.equals("boolean") ? Types.BOOLEAN : type.equals("integer") ? Types.INTEGER : type.equals("long") ? Types.BIGINT
					: type.equals("timestamp") || type.equals("datetime") ? Types.TIMESTAMP : Types.VARCHAR;
			meta.setColumnName(i + 1, columns.get(i).getAttribute("name"));
			meta.setColumnLabel(i + 1, columns.get(i).getAttribute("name"));
			meta.setColumnType(i + 1, types[i]);
			meta.setNullable(i + 1, ResultSetMetaData.columnNullable);
		}
		CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
		rowSet.setMetaData(meta);
		for(int r = 0; r < rows.size() && (maxRows == 0 || r < maxRows) && types.length > 0; r++) {
			rowSet.moveToInsertRow();
			for(int i = 0; i < types.length; i++) {
				String value = rows.get(r).get(S3Connection.internalname(columns.get(i)));
				if(value == null || value.isEmpty() && types[i] != Types.VARCHAR)
					rowSet.updateNull(i + 1);
				else
					rowSet.updateObject(i + 1, types[i] == Types.BOOLEAN ? Boolean.valueOf(value) : types[i] == Types.INTEGER ? Integer.valueOf(value)
							: types[i] == Types.BIGINT ? Long.valueOf(value) : types[i] == Types.TIMESTAMP ? S3Connection.timestamp(value) : value);
			}
			rowSet.insertRow();
		}
		rowSet.moveToCurrentRow();
		rowSet.beforeFirst();
		return rowSet;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		if(!execute(sql))
			throw new CoreException("The statement gives no result set: " + sql);
		return resultSet;
	}

	public int executeUpdate(String sql) throws SQLException {
		if(execute(sql))
			throw new CoreException("The statement gives a result set: " + sql);
		return updateCount;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public boolean getMoreResults() throws SQLException {
		return getMoreResults(CLOSE_CURRENT_RESULT);
	}

	public boolean getMoreResults(int current) throws SQLException {
		if(resultSet != null && current != KEEP_CURRENT_RESULT)
			resultSet.close();
		resultSet = null;
		updateCount = -1;
		return false;
	}

	public void addBatch(String sql) {
		batch.add(sql);
	}

	public void clearBatch() {
		batch.clear();
	}

	public int[] executeBatch() throws SQLException {
		int[] counts = new int[batch.size()];
		int i = 0;
		try {
			for(; i < counts.length; i++)
				counts[i] = executeUpdate(batch.get(i));
			return counts;
		} catch(SQLException e) {
			throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), Arrays.copyOf(counts, i), e);
		} finally {
			batch.clear();
		}
	}

	public void close() throws SQLException {
		getMoreResults();
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int max) throws SQLException {
		if(max < 0)
			throw new CoreException("setMaxRows takes 0 or more.");
		maxRows = max;
	}

	public Connection getConnection() {
		return connection;
	}

	public int getResultSetType() {
		return resultSetType;
	}

	public int getResultSetConcurrency() {
		return resultSetConcurrency;
	}

	public int getResultSetHoldability() {
		return resultSetHoldability;
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return execute(sql);
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return executeUpdate(sql);
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return result(new Vector<Element>(), new Vector<Hashtable<String, String>>());
	}

	public int getMaxFieldSize() {
		return 0;
	}

	public void setMaxFieldSize(int max) {
	}

	public void setEscapeProcessing(boolean enable) {
	}

	public int getQueryTimeout() {
		return 0;
	}

	public void setQueryTimeout(int seconds) {
	}

	public void cancel() {
	}

	public SQLWarning getWarnings() {
		return null;
	}

	public void clearWarnings() {
	}

	public void setCursorName(String name) {
	}

	public void setFetchDirection(int direction) {
	}

	public int getFetchDirection() {
		return ResultSet.FETCH_FORWARD;
	}

	public void setFetchSize(int rows) {
	}

	public int getFetchSize() {
		return 0;
	}

	public void setPoolable(boolean poolable) {
	}

	public boolean isPoolable() {
		return false;
	}

	public void closeOnCompletion() {
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() {
		return closeOnCompletion;
	}

	public <T> T unwrap(Class<T> type) throws SQLException {
		if(type.isInstance(this))
			return type.cast(this);
		throw new CoreException("Not a wrapper of " + type.getName());
	}

	public boolean isWrapperFor(Class<?> type) {
		return type.isInstance(this);
	}
}
