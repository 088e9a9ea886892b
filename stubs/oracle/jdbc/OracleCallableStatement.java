/*
 * Stand-in for the database maker's JDBC callable statement interface, with the vendor members
 * the project calls. The stand-in driver hands out proxies implementing it.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.ARRAY;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement
{
  void setARRAY(int parameterIndex, ARRAY x) throws SQLException;

  ARRAY getARRAY(int parameterIndex) throws SQLException;
}
