package cdata.jdbc.amazons3;

import GarlaVia.S3Connection;
import GarlaVia.S3Statement;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC Statement whose behaviour all comes from S3Statement.
 */
public class AmazonS3Statement extends S3Statement implements Statement {
  public AmazonS3Statement(S3Connection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // Result-set type, concurrency and holdability are forwarded unchanged to S3Statement.
    super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
