/*
 * Stand-in for the database maker's collection value class: a collection type's descriptor and
 * its elements. The stand-in driver binds it as an H2 array.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ARRAY extends Datum
{
  private final ArrayDescriptor descriptor;
  private final Datum[] elements;

  /** The elements are an array (Datum[], CHAR[], String[], ...) of Datums, Strings, Numbers or nulls. */
  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException
  {
    this.descriptor = descriptor;
    Object[] given = (Object[]) elements;
    this.elements = new Datum[given == null ? 0 : given.length];
    for (int i = 0; i < this.elements.length; i++)
      this.elements[i] = toDatum(given[i]);
  }

  public ArrayDescriptor getDescriptor()
  {
    return descriptor;
  }

  public Datum[] getOracleArray()
  {
    return elements.clone();
  }

  public int length()
  {
    return elements.length;
  }

  /** The constructor call that makes this value, e.g. "MDSYS.STRINGLIST('a', 'b')". */
  public String stringValue()
  {
    StringBuilder sb = new StringBuilder(descriptor.getName()).append('(');
    for (int i = 0; i < elements.length; i++)
      sb.append(i == 0 ? "" : ", ").append(literal(elements[i]));
    return sb.append(')').toString();
  }

  public String toString()
  {
    return stringValue();
  }
}
