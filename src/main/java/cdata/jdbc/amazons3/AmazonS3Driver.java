package cdata.jdbc.amazons3;

import GarlaVia.S3Connection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The java.sql.Driver that DriverManager finds through META-INF/services. It opens an S3Connection for
 * every jdbc:amazons3: URL.
 */
public class AmazonS3Driver implements Driver {
	static {
		try {
			DriverManager.registerDriver(new AmazonS3Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		return acceptsURL(url) ? new S3Connection(url, info) : null;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.regionMatches(true, 0, S3Connection.URL_PREFIX, 0, S3Connection.URL_PREFIX.length());
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
