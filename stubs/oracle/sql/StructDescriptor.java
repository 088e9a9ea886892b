/*
 * Stand-in for the database maker's object type descriptor: the type's name and its attributes'
 * names and types. H2 has no object types, so a descriptor is read from the stand-in database's
 * type dictionary (all_type_attrs, all_coll_types, see stubs/db/mdsys.sql); the geometry types
 * are known without a connection.
 */
package oracle.sql;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StructDescriptor implements Serializable
{
  private static final Map<String, StructDescriptor> known = new ConcurrentHashMap<String, StructDescriptor>();

  static
  {
    known.put("MDSYS.SDO_POINT_TYPE", new StructDescriptor("MDSYS.SDO_POINT_TYPE",
        new String[] {"X", "Y", "Z"}, new String[] {"NUMBER", "NUMBER", "NUMBER"},
        new int[] {Types.NUMERIC, Types.NUMERIC, Types.NUMERIC}));
    known.put("MDSYS.SDO_GEOMETRY", new StructDescriptor("MDSYS.SDO_GEOMETRY",
        new String[] {"SDO_GTYPE", "SDO_SRID", "SDO_POINT", "SDO_ELEM_INFO", "SDO_ORDINATES"},
        new String[] {"NUMBER", "NUMBER", "MDSYS.SDO_POINT_TYPE", "MDSYS.SDO_ELEM_INFO_ARRAY",
            "MDSYS.SDO_ORDINATE_ARRAY"},
        new int[] {Types.NUMERIC, Types.NUMERIC, Types.STRUCT, Types.ARRAY, Types.ARRAY}));
  }

  private final String name;
  private final String[] attrNames;
  private final String[] attrTypeNames;
  private final int[] attrTypes;

  private StructDescriptor(String name, String[] attrNames, String[] attrTypeNames, int[] attrTypes)
  {
    this.name = name;
    this.attrNames = attrNames;
    this.attrTypeNames = attrTypeNames;
    this.attrTypes = attrTypes;
  }

  /**
   * The descriptor of the object type of that name ("OWNER.TYPE", or "TYPE" in the connection's
   * schema), read from all_type_attrs the first time it is asked for.
   */
  public static StructDescriptor createDescriptor(String name, Connection conn) throws SQLException
  {
    String qName = ArrayDescriptor.qualify(name, conn);
    StructDescriptor desc = known.get(qName);
    if (desc != null)
      return desc;
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> typeNames = new ArrayList<String>();
    PreparedStatement ps = conn.prepareStatement("select ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME " +
        "from all_type_attrs where owner = ? and type_name = ? order by ATTR_NO");
    try
    {
      ps.setString(1, qName.substring(0, qName.indexOf('.')));
      ps.setString(2, qName.substring(qName.indexOf('.') + 1));
      ResultSet rs = ps.executeQuery();
      while (rs.next())
      {
        names.add(rs.getString(1));
        typeNames.add(rs.getString(2) == null ? rs.getString(3) : rs.getString(2) + "." + rs.getString(3));
      }
      rs.close();
    }
    finally
    {
      ps.close();
    }
    if (names.isEmpty())
      throw new SQLException("Invalid name pattern: " + name);
    int[] types = new int[names.size()];
    for (int i = 0; i < types.length; i++)
      types[i] = ArrayDescriptor.typeCode(typeNames.get(i), conn);
    desc = new StructDescriptor(qName, names.toArray(new String[0]), typeNames.toArray(new String[0]), types);
    known.put(qName, desc);
    return desc;
  }

  public String getName()
  {
    return name;
  }

  int length()
  {
    return attrNames.length;
  }

  /** The attributes as columns: name, type code and type name of each, in attribute order. */
  public ResultSetMetaData getMetaData()
  {
    return (ResultSetMetaData) Proxy.newProxyInstance(ResultSetMetaData.class.getClassLoader(),
        new Class<?>[] {ResultSetMetaData.class}, (proxy, method, args) -> {
          switch (method.getName())
          {
            case "getColumnCount":
              return attrNames.length;
            case "getColumnName":
            case "getColumnLabel":
              return attrNames[(Integer) args[0] - 1];
            case "getColumnType":
              return attrTypes[(Integer) args[0] - 1];
            case "getColumnTypeName":
              return attrTypeNames[(Integer) args[0] - 1];
            case "toString":
              return "metadata of " + name;
            case "hashCode":
              return System.identityHashCode(proxy);
            case "equals":
              return proxy == args[0];
            default:
              throw new SQLException(method.getName() + " is not known for object type attributes");
          }
        });
  }
}
