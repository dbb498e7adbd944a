package cdata.jdbc.amazons3;

import GarlaVia.egc;
import GarlaVia.ngc;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC Statement whose behaviour all comes from ngc.
 */
public class AmazonS3Statement extends ngc implements Statement {
  public AmazonS3Statement(egc connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // Result-set type, concurrency and holdability are forwarded unchanged to ngc.
    super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
