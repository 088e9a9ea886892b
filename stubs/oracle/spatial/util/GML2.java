/*
 * Stand-in for the GML 2 writer of the database maker's spatial Java library
 * (oracle.spatial.util.GML2): an SDO_GEOMETRY STRUCT as GML 2.1.2 text (see GML.write).
 */
package oracle.spatial.util;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.spatial.geometry.DataException;
import oracle.sql.STRUCT;

public class GML2 {

  static Connection connection;

  /** The connection that the SRID's legacy flag is read through. */
  public static void setConnection(Connection conn) {
    connection = conn;
  }

  public static String to_GMLGeometry(STRUCT geom) throws SQLException, DataException {
    return GML.write(geom, connection, null, null, false);
  }

  /** srsNS is the srs namespace and srsName the prefix bound to it in the srsName written. */
  public static String to_GMLGeometry(STRUCT geom, String srsNS, String srsName)
    throws SQLException, DataException {
    return GML.write(geom, connection, srsNS, srsName, false);
  }
}
