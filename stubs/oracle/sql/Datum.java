/*
 * Stand-in for the database maker's SQL value base class: every SQL value the stand-in driver
 * hands out or takes (CHAR, NUMBER, ROWID, OPAQUE, STRUCT, ARRAY) extends it.
 */
package oracle.sql;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class Datum implements Serializable
{
  /** The value as text. */
  public abstract String stringValue();

  /** A value as a Datum: Datums stay, strings become CHARs and numbers NUMBERs. */
  static Datum toDatum(Object value) throws SQLException
  {
    if (value == null || value instanceof Datum)
      return (Datum) value;
    if (value instanceof String)
      return new CHAR((String) value, CHAR.DEFAULT_CHARSET);
    if (value instanceof BigDecimal)
      return new NUMBER(((BigDecimal) value).toPlainString());
    if (value instanceof Number)
      return new NUMBER(value.toString());
    throw new SQLException("Cannot hold a " + value.getClass().getName() + " as an SQL value");
  }

  /** A value as SQL literal text, for messages. */
  static String literal(Datum value)
  {
    if (value == null)
      return "NULL";
    if (value instanceof CHAR || value instanceof ROWID || value instanceof OPAQUE)
      return "'" + value.stringValue().replace("'", "''") + "'";
    return value.stringValue();
  }
}
