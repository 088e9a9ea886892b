/*
 * Stand-in for the database maker's SQL type codes. The codes the project compares with
 * java.sql.Types have the same values; the two time zone codes are the vendor's own.
 */
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes
{
  public static final int ARRAY = Types.ARRAY;
  public static final int BIGINT = Types.BIGINT;
  public static final int DOUBLE = Types.DOUBLE;
  public static final int FLOAT = Types.FLOAT;
  public static final int INTEGER = Types.INTEGER;
  public static final int NUMBER = Types.NUMERIC;
  public static final int TIMESTAMP = Types.TIMESTAMP;
  public static final int TIMESTAMPTZ = -101;
  public static final int TIMESTAMPLTZ = -102;
  public static final int VARCHAR = Types.VARCHAR;
}
