/*
 * Stand-in for the database maker's collection type descriptor: the type's name and its element
 * type. H2 has no named collection types, so a descriptor is read from the stand-in database's
 * type dictionary (all_coll_types, see stubs/db/mdsys.sql); the geometry arrays are known without
 * a connection.
 */
package oracle.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArrayDescriptor implements Serializable
{
  private static final Map<String, ArrayDescriptor> known = new ConcurrentHashMap<String, ArrayDescriptor>();

  static
  {
    known.put("MDSYS.SDO_ELEM_INFO_ARRAY", new ArrayDescriptor("MDSYS.SDO_ELEM_INFO_ARRAY", "NUMBER", Types.NUMERIC));
    known.put("MDSYS.SDO_ORDINATE_ARRAY", new ArrayDescriptor("MDSYS.SDO_ORDINATE_ARRAY", "NUMBER", Types.NUMERIC));
  }

  private final String name;
  private final String baseName;
  private final int baseType;

  private ArrayDescriptor(String name, String baseName, int baseType)
  {
    this.name = name;
    this.baseName = baseName;
    this.baseType = baseType;
  }

  /**
   * The descriptor of the collection type of that name ("OWNER.TYPE", or "TYPE" in the
   * connection's schema), read from all_coll_types the first time it is asked for.
   */
  public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException
  {
    String qName = qualify(name, conn);
    ArrayDescriptor desc = known.get(qName);
    if (desc != null)
      return desc;
    PreparedStatement ps = conn.prepareStatement(
        "select ELEM_TYPE_OWNER, ELEM_TYPE_NAME from all_coll_types where owner = ? and type_name = ?");
    try
    {
      ps.setString(1, qName.substring(0, qName.indexOf('.')));
      ps.setString(2, qName.substring(qName.indexOf('.') + 1));
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        throw new SQLException("Invalid name pattern: " + name);
      String base = rs.getString(1) == null ? rs.getString(2) : rs.getString(1) + "." + rs.getString(2);
      rs.close();
      desc = new ArrayDescriptor(qName, base, typeCode(base, conn));
    }
    finally
    {
      ps.close();
    }
    known.put(qName, desc);
    return desc;
  }

  /**
   * Package-private here, where the library's descriptor has a public getName.
   */
  String getName()
  {
    return name;
  }

  /** The element type's name: "VARCHAR2", "NUMBER", ... or "OWNER.TYPE" for object types. */
  public String getBaseName()
  {
    return baseName;
  }

  /** The element type's code in java.sql.Types (XML type elements: 2007, the vendor's OPAQUE). */
  public int getBaseType()
  {
    return baseType;
  }

  /** An upper-case owner-qualified type name; a name without owner is in the connection's schema. */
  static String qualify(String name, Connection conn) throws SQLException
  {
    name = name.trim().toUpperCase();
    return name.indexOf('.') < 0 ? conn.getSchema().toUpperCase() + "." + name : name;
  }

  /** The java.sql.Types code of a type named as the dictionary names it. */
  private static int typeCode(String typeName, Connection conn) throws SQLException
  {
    String t = typeName.toUpperCase();
    if (t.startsWith("VARCHAR") || t.startsWith("NVARCHAR"))
      return Types.VARCHAR;
    if (t.equals("CHAR") || t.equals("NCHAR"))
      return Types.CHAR;
    if (t.equals("NUMBER") || t.equals("INTEGER") || t.equals("FLOAT"))
      return Types.NUMERIC;
    if (t.equals("DATE") || t.startsWith("TIMESTAMP"))
      return Types.TIMESTAMP;
    if (t.equals("CLOB"))
      return Types.CLOB;
    if (t.endsWith("XMLTYPE"))
      return 2007;
    if (known.containsKey(t))
      return Types.ARRAY;
    if (t.indexOf('.') > 0 && conn != null)
    {
      PreparedStatement ps = conn.prepareStatement(
          "select count(*) from all_coll_types where owner = ? and type_name = ?");
      try
      {
        ps.setString(1, t.substring(0, t.indexOf('.')));
        ps.setString(2, t.substring(t.indexOf('.') + 1));
        ResultSet rs = ps.executeQuery();
        rs.next();
        if (rs.getInt(1) > 0)
          return Types.ARRAY;
      }
      finally
      {
        ps.close();
      }
    }
    return Types.STRUCT;
  }
}
