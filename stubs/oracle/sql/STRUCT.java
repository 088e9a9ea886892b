/*
 * Stand-in for the database maker's object value class: an object type's descriptor and its
 * attribute values. The stand-in database stores it serialised in a JAVA_OBJECT column (e.g. one
 * of domain MDSYS.SDO_GEOMETRY).
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class STRUCT extends Datum
{
  private final StructDescriptor descriptor;
  private final Datum[] attributes;

  /**
   * Stand-in constructor: the attributes in the descriptor's order, each a Datum, a String, a
   * Number or null.
   */
  public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes) throws SQLException
  {
    if (attributes.length != descriptor.length())
      throw new SQLException(descriptor.getName() + " has " + descriptor.length() + " attributes, not "
          + attributes.length);
    this.descriptor = descriptor;
    this.attributes = new Datum[attributes.length];
    for (int i = 0; i < attributes.length; i++)
      this.attributes[i] = toDatum(attributes[i]);
  }

  public Datum[] getOracleAttributes()
  {
    return attributes.clone();
  }

  public StructDescriptor getDescriptor()
  {
    return descriptor;
  }

  /** The constructor call that makes this value, e.g. "MDSYS.SDO_POINT_TYPE(1, 2, NULL)". */
  public String stringValue()
  {
    StringBuilder sb = new StringBuilder(descriptor.getName()).append('(');
    for (int i = 0; i < attributes.length; i++)
      sb.append(i == 0 ? "" : ", ").append(literal(attributes[i]));
    return sb.append(')').toString();
  }

  public String toString()
  {
    return stringValue();
  }
}
