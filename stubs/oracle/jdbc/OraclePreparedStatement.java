/*
 * Stand-in for the database maker's JDBC prepared statement interface, with the vendor setters the
 * project calls. The stand-in driver hands out proxies implementing it over H2 statements.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.NUMBER;
import oracle.sql.ROWID;

public interface OraclePreparedStatement extends PreparedStatement
{
  void setNUMBER(int parameterIndex, NUMBER x) throws SQLException;

  void setROWID(int parameterIndex, ROWID x) throws SQLException;
}
