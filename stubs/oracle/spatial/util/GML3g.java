/*
 * Stand-in for the GML 3 reader of the database maker's spatial Java library
 * (oracle.spatial.util.GML3g). The GML reader (GML.fromNodeToGeometry) reads GML 3.1.1 geometries
 * (pos, posList, exterior/interior, Envelope, MultiCurve, MultiSurface) as well as GML 2.1.2 ones,
 * and takes the connection and srs namespace set through GML.setConnection and GML.setsrsNameSpace.
 */
package oracle.spatial.util;

import java.sql.SQLException;

import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;

import org.w3c.dom.Node;

public class GML3g {

  public static JGeometry fromNodeToGeometry(Node node) throws DataException, SQLException {
    return GML.fromNodeToGeometry(node);
  }
}
