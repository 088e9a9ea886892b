/*
 * Stand-in for the database maker's JDBC result set interface, with the vendor getters the project
 * calls. The stand-in driver hands out proxies implementing it over H2 result sets.
 */
package oracle.jdbc;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;

public interface OracleResultSet extends ResultSet
{
  ROWID getROWID(int columnIndex) throws SQLException;

  NUMBER getNUMBER(int columnIndex) throws SQLException;

  OPAQUE getOPAQUE(int columnIndex) throws SQLException;

  STRUCT getSTRUCT(int columnIndex) throws SQLException;

  Clob getCLOB(int columnIndex) throws SQLException;
}
