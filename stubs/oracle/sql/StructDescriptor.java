/*
 * Stand-in for the database maker's object type descriptor: the type's name and its attributes'
 * names and types. The only object values the stand-ins make are geometries, so the two geometry
 * types are the ones known.
 */
package oracle.sql;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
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
   * schema).
   */
  public static StructDescriptor createDescriptor(String name, Connection conn) throws SQLException
  {
    // Only the two geometry types are found here; the library's descriptor reads any object type
    // from the database.
    StructDescriptor desc = known.get(ArrayDescriptor.qualify(name, conn));
    if (desc == null)
      throw new SQLException("Invalid name pattern: " + name);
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
            // Any other metadata method throws here, where the library's metadata answers them.
            default:
              throw new SQLException(method.getName() + " is not known for object type attributes");
          }
        });
  }
}
