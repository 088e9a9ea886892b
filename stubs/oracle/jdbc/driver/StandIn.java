/*
 * Part of the stand-in for the database maker's JDBC driver: the proxies it hands out over H2's
 * connections, statements and result sets. Standard calls pass through unchanged; the vendor
 * members of the oracle.jdbc interfaces, and getObject/setObject, convert between H2's values and
 * the oracle.sql ones. The XMLType member call doc.extract(xpath, namespaces).getStringVal(),
 * which H2 cannot parse, becomes the function extractValue(doc, xpath, namespaces) of
 * stubs/db/mdsys.sql. A prepared anonymous PL/SQL block (which is how the project calls the
 * server-side packages) is not run: it is printed with its binds to standard error and its OUT
 * parameters read SQL NULL.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;

import oracle.xdb.XMLType;

class StandIn implements InvocationHandler
{
  private static final Pattern BLOCK = Pattern.compile("^\\s*(begin|declare)\\b", Pattern.CASE_INSENSITIVE);

  private static final String LITERAL = "('(?:[^']|'')*')";

  /**
   * Only the two-argument form with quoted literals is rewritten. extract with one XPath, or with
   * binds, reaches H2 unchanged and fails there, though the vendor's database accepts both.
   */
  private static final Pattern EXTRACT = Pattern.compile("([\\w$#]+(?:\\.[\\w$#]+)*)\\.extract\\(\\s*" + LITERAL
      + "\\s*,\\s*" + LITERAL + "\\s*\\)\\.getStringVal\\(\\)", Pattern.CASE_INSENSITIVE);

  /** The type code the vendor's driver gives XML type columns (its OPAQUE). */
  private static final int OPAQUE_TYPE = 2007;

  private final Object target;          // the H2 object, null for a statement not run
  private final Connection h2Conn;      // the H2 connection
  private Connection connProxy;         // the proxy handed out for h2Conn
  private final String sql;             // a statement not run: its text
  private final Map<Integer, String> binds = new TreeMap<Integer, String>();
  private String[] domains;             // a result set: the domain of each column, or null

  private StandIn(Object target, Connection h2Conn, Connection connProxy, String sql)
  {
    this.target = target;
    this.h2Conn = h2Conn;
    this.connProxy = connProxy;
    this.sql = sql;
  }

  /** A proxy implementing OracleConnection over the H2 connection. */
  static Connection wrap(Connection h2Conn)
  {
    StandIn h = new StandIn(h2Conn, h2Conn, null, null);
    h.connProxy = (Connection) proxy(h, OracleConnection.class);
    return h.connProxy;
  }

  private static Object proxy(StandIn handler, Class<?> iface)
  {
    return Proxy.newProxyInstance(StandIn.class.getClassLoader(), new Class<?>[] {iface}, handler);
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    if (name.equals("equals"))
      return proxy == args[0];
    if (name.equals("hashCode"))
      return System.identityHashCode(proxy);
    if (target == null)
      return notRun(method, args);
    if (target instanceof Connection)
      return connection(method, args);
    if (target instanceof Statement)
      return statement(method, args);
    if (target instanceof ResultSet)
      return resultSet(method, args);
    return call(method, args);
  }

  private Object call(Method method, Object[] args) throws Throwable
  {
    try
    {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  // ---- connections

  private Object connection(Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    if (name.equals("prepareStatement") || name.equals("prepareCall"))
    {
      String text = (String) args[0];
      if (BLOCK.matcher(text).find())
        return proxy(new StandIn(null, h2Conn, connProxy, text), OracleCallableStatement.class);
      args[0] = EXTRACT.matcher(text).replaceAll("extractValue($1, $2, $3)");
      return proxy(new StandIn(call(method, args), h2Conn, connProxy, null),
          name.equals("prepareCall") ? OracleCallableStatement.class : OraclePreparedStatement.class);
    }
    if (name.equals("createStatement"))
      return proxy(new StandIn(call(method, args), h2Conn, connProxy, null), Statement.class);
    return call(method, args);
  }

  // ---- statements run by H2

  private Object statement(Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    if (name.equals("setNUMBER") || name.equals("setROWID") || name.equals("setObject"))
    {
      Object value = toJdbc(args[1]);
      if (value == null && !name.equals("setObject"))
      {
        ((PreparedStatement) target).setNull((Integer) args[0],
            name.equals("setNUMBER") ? Types.NUMERIC : Types.VARCHAR);
        return null;
      }
      if (args[1] instanceof Datum || !name.equals("setObject"))
      {
        ((PreparedStatement) target).setObject((Integer) args[0], value);
        return null;
      }
    }
    Object result = call(method, args);
    if (result instanceof ResultSet)
      return proxy(new StandIn(result, h2Conn, connProxy, null), OracleResultSet.class);
    return result;
  }

  // ---- statements not run

  private Object notRun(Method method, Object[] args) throws SQLException
  {
    String name = method.getName();
    if (name.startsWith("execute"))
    {
      print(sql, binds);
      if (name.equals("executeQuery"))
        throw new SQLException("A PL/SQL block gives no result set (not run by the stand-in database)");
      return defaultValue(method);
    }
    if (name.equals("registerOutParameter"))
      binds.put((Integer) args[0], "OUT" + (binds.containsKey(args[0]) ? " " + binds.get(args[0]) : ""));
    else if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer)
      binds.put((Integer) args[0], (binds.getOrDefault(args[0], "").startsWith("OUT") ? "OUT " : "")
          + (name.equals("setNull") ? "NULL" : describe(args[1])));
    else if (name.equals("toString"))
      return "not run: " + sql;
    // OUT parameters read as null, 0 or false here, and wasNull answers false, whereas the
    // vendor's driver reports true after reading a NULL.
    return defaultValue(method);
  }

  private static void print(String text, Map<Integer, String> binds)
  {
    StringBuilder sb = new StringBuilder("Stand-in database, not run: ").append(text.trim());
    for (Map.Entry<Integer, String> e : binds.entrySet())
      sb.append(System.lineSeparator()).append("  bind ").append(e.getKey()).append(": ").append(e.getValue());
    System.err.println(sb);
  }

  private static String describe(Object value)
  {
    if (value == null)
      return "NULL";
    if (value instanceof String || value instanceof CHAR || value instanceof ROWID || value instanceof OPAQUE)
    {
      String s = value instanceof Datum ? ((Datum) value).stringValue() : (String) value;
      return "'" + s.replace("'", "''") + "'";
    }
    if (value instanceof Datum)
      return ((Datum) value).stringValue();
    return String.valueOf(value);
  }

  private static Object defaultValue(Method method)
  {
    Class<?> t = method.getReturnType();
    if (!t.isPrimitive() || t == void.class)
      return null;
    if (t == boolean.class)
      return false;
    if (t == long.class)
      return 0L;
    if (t == double.class)
      return 0.0;
    if (t == float.class)
      return 0.0f;
    if (t == short.class)
      return (short) 0;
    if (t == byte.class)
      return (byte) 0;
    return 0;
  }

  // ---- result sets

  private Object resultSet(Method method, Object[] args) throws Throwable
  {
    ResultSet rs = (ResultSet) target;
    String name = method.getName();
    switch (name)
    {
      case "getROWID":
      {
        String s = rs.getString((Integer) args[0]);
        return s == null ? null : new ROWID(s);
      }
      case "getNUMBER":
      {
        BigDecimal d = rs.getBigDecimal((Integer) args[0]);
        return d == null ? null : new NUMBER(d.toPlainString());
      }
      case "getOPAQUE":
      {
        String s = rs.getString((Integer) args[0]);
        return s == null ? null : new OPAQUE(s);
      }
      case "getSTRUCT":
        return (STRUCT) rs.getObject((Integer) args[0]);
      case "getCLOB":
        return rs.getClob((Integer) args[0]);
      case "getObject":
        if (args.length == 1)
        {
          int column = args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0]);
          return toVendor(rs.getObject(column), domain(column));
        }
        break;
      case "getMetaData":
        return metaData(rs.getMetaData());
      default:
        break;
    }
    return call(method, args);
  }

  /**
   * The owner-qualified type of a result column of a domain: that of the table column, or of a
   * column of that name in a table a view reads. A JAVA_OBJECT column of no known domain (an
   * expression, a renamed view column) holds a geometry. Null for other columns.
   */
  private String domain(int column) throws SQLException
  {
    if (domains == null)
    {
      ResultSetMetaData md = ((ResultSet) target).getMetaData();
      domains = new String[md.getColumnCount() + 1];
      PreparedStatement ps = h2Conn.prepareStatement("select domain_schema, domain_name from "
          + "information_schema.columns where table_schema = ? and table_name = ? and column_name = ? "
          + "and domain_name is not null union all select c.domain_schema, c.domain_name from "
          + "information_schema.views v, information_schema.columns c where v.table_schema = ? and "
          + "v.table_name = ? and c.column_name = ? and c.domain_name is not null and "
          + "locate('\"' || c.table_name || '\"', v.view_definition) > 0");
      try
      {
        for (int i = 1; i < domains.length; i++)
        {
          if (md.getTableName(i) != null && md.getTableName(i).length() > 0)
          {
            for (int j = 0; j < 2; j++)
            {
              ps.setString(3 * j + 1, md.getSchemaName(i));
              ps.setString(3 * j + 2, md.getTableName(i));
              ps.setString(3 * j + 3, md.getColumnName(i));
            }
            ResultSet rs = ps.executeQuery();
            if (rs.next())
              domains[i] = rs.getString(2).equals("XMLTYPE") ? "SYS.XMLTYPE" : rs.getString(1) + "." + rs.getString(2);
            rs.close();
          }
          if (domains[i] == null && md.getColumnType(i) == Types.JAVA_OBJECT)
            domains[i] = "MDSYS.SDO_GEOMETRY";
        }
      }
      finally
      {
        ps.close();
      }
    }
    return domains[column];
  }

  /**
   * Metadata as the vendor's driver gives it for columns of object types: a column of a domain
   * is of the domain's type name, and of type STRUCT (object domains) or OPAQUE (the XML type).
   */
  private ResultSetMetaData metaData(ResultSetMetaData md)
  {
    return (ResultSetMetaData) Proxy.newProxyInstance(StandIn.class.getClassLoader(),
        new Class<?>[] {ResultSetMetaData.class}, (proxy, method, args) -> {
          String name = method.getName();
          if ((name.equals("getColumnTypeName") || name.equals("getColumnType")) && domain((Integer) args[0]) != null)
          {
            String domain = domain((Integer) args[0]);
            if (name.equals("getColumnTypeName"))
              return domain;
            int type = md.getColumnType((Integer) args[0]);
            return domain.equals("SYS.XMLTYPE") ? OPAQUE_TYPE : type == Types.JAVA_OBJECT ? Types.STRUCT : type;
          }
          try
          {
            return method.invoke(md, args);
          }
          catch (InvocationTargetException e)
          {
            throw e.getCause();
          }
        });
  }

  // ---- values

  /** A value read from H2 as the vendor's driver gives it: arrays as ARRAY, XML type as XMLType. */
  private Object toVendor(Object value, String typeName) throws SQLException
  {
    if (value instanceof Array)
      return toARRAY(value, typeName);
    if ("SYS.XMLTYPE".equals(typeName) && value != null)
      return new XMLType(connProxy, value instanceof Clob ? ((Clob) value).getSubString(1, (int) ((Clob) value).length())
          : value.toString());
    return value;
  }

  /** An H2 array as an ARRAY of the collection type named (by default MDSYS.STRINGLIST). */
  private ARRAY toARRAY(Object value, String typeName) throws SQLException
  {
    if (value == null)
      return null;
    Object[] elements = value instanceof Array ? (Object[]) ((Array) value).getArray() : (Object[]) value;
    ArrayDescriptor desc = ArrayDescriptor.createDescriptor(typeName == null ? "MDSYS.STRINGLIST" : typeName,
        connProxy);
    Object[] converted = new Object[elements.length];
    for (int i = 0; i < elements.length; i++)
      converted[i] = elements[i] instanceof Object[] || elements[i] instanceof Array
          ? toARRAY(elements[i], desc.getBaseName()) : elements[i];
    return new ARRAY(desc, connProxy, converted);
  }

  /** A value to bind as H2 takes it: text for CHAR, ROWID and XML, numbers, Object[] for ARRAY. */
  private static Object toJdbc(Object value)
  {
    if (value instanceof ARRAY)
    {
      Datum[] elements = ((ARRAY) value).getOracleArray();
      Object[] converted = new Object[elements.length];
      for (int i = 0; i < elements.length; i++)
        converted[i] = toJdbc(elements[i]);
      return converted;
    }
    if (value instanceof NUMBER)
      return new BigDecimal(((NUMBER) value).stringValue());
    if (value instanceof STRUCT)
      return value;
    if (value instanceof Datum)
      return ((Datum) value).stringValue();
    return value;
  }
}
